package ciss.phase_viewer.common;

import java.util.StringTokenizer;

/**
 *
 * It is a file parser for '_data_000' and '_data_full' files. 
 *
 * Since some of the data is not used, these data from the file is not 
 * stored into a buffer.
 *
 */

public class Output000Parser extends OldOutputParser{
  /**
   * Starts at 2 for the iter_ionic and iter_electronic columns the constructor adds for
   * TYPE_ENERGY. calculateNumColumns adds one per selected quantity, so calling it twice would
   * count and name those columns twice.
   */
  private int     numColumns = 2;  // the number of columns that would be added to the 
                                   // data buffer depends on what kind of data the user
                                   // has selected. Therefore, this value is obtained
                                   // during the run time of the program
  private int     numRows;
  private boolean totalEnergy= false;
  private boolean ki= false;
  private boolean ha= false;
  private boolean xc= false;
  private boolean lo= false;
  private boolean nl= false;
  private boolean ew= false;
  private boolean pc= false;
  private boolean edeltb=false;
  private int     iter_elec = 0;  // electronic iteration step
  /**
   * Starts at 1, so blocks before the first "! iteration_ionic" line belong to ionic step 1.
   */
  private int     iter_ionic= 1;  // ionic iteration step
  public static final int TYPE_ENERGY = 0; // indicates how to parse the file
  public static final int TYPE_CPU    = 1; // indicates how to parse the file
  public static final int TYPE_CHARGE = 2; // indicates how to parse the file
  private int type;

  // String used for identification 
  private String  identTOTAL = "TOTAL ENERGY FOR";
  private String  identKI    = "KI=";
  private String  identHA    = "HA=";
  private String  identXC    = "XC=";
  private String  identLO    = "LO=";
  private String  identNL    = "NL=";
  private String  identEW    = "EW=";
  private String  identPC    = "PC=";
  private String  identIter  = "ITER=";
  private String  identIterIon = "! iteration_ionic";
  private String  identEdeltb = "! edeltb =";
  private String  identCPU = "<< CPU Time Consumption";
  // indicates which block it is currently parsing 
  private int readingBlock = 0;
  private int readingCPU   = 0;
  // variables for CPU statics
  private String cpuIterCount;
  // variables for charge statics
  private int    chargeIterCount;
  private int    readingCharge     = 0;
  private String identCharge       = "!NEW total charge";
  
  /**
   * Constructor
   *
   * @param filename name of the file to be parsed
   * @param type     type of the file to be parsed: energy, CPU stats or charge data
   */
  public Output000Parser (String filename, int type){
    super(filename);
    this.type = type;
    String cr = OldOutputParser.CR;
    if (type == Output000Parser.TYPE_ENERGY){
      addHeader("# energy_stdout" + cr);
      addColumnName("iter_ionic");
      addColumnName("iter_electronic");
    } else if (type == Output000Parser.TYPE_CPU){
      addHeader("# CPU_statistics_stdout" + cr);
    } else if (type == Output000Parser.TYPE_CHARGE){
      addHeader("# charge_data_stdout" + cr);
    }
  }
  
  public void setTotalEnergy(boolean totalEnergy){
    this.totalEnergy = totalEnergy;
  }

  public boolean getTotalEnergy(){
    return totalEnergy;
  }

  public void setKI(boolean ki){
    this.ki = ki;
  }

  public boolean getKI(){
    return ki;
  }

  public void setHA(boolean ha){
    this.ha = ha;
  }

  public boolean getHA(){
    return ha;
  }

  public void setXC(boolean xc){
    this.xc = xc;
  }

  public boolean getXC(){
    return xc;
  }

  public void setLO(boolean lo){
    this.lo = lo;
  }

  public boolean getLO(){
    return lo;
  }

  public void setNL(boolean nl){
    this.nl = nl;
  }

  public boolean getNL(){
    return nl;
  }

  public void setEW(boolean ew){
    this.ew = ew;
  }

  public boolean getEW(){
    return ew;
  }

  public void setPC(boolean pc){
    this.pc = pc;
  }

  public boolean getPC(){
    return pc;
  }
  
  public void setEdeltb(boolean edeltb){
    this.edeltb = edeltb;
  }

  public boolean getEdeltb(){
    return edeltb;
  }

  /**
   * Call this after the setters and before parsing. For TYPE_ENERGY the names are added in the
   * order extractEnergy appends values: total, KI, HA, XC, LO, NL, EW, PC, edeltb. With only
   * totalEnergy and edeltb set, numColumns becomes 2 + 2 = 4.
   */
  public void calculateNumColumns(){
    if (type == TYPE_ENERGY){
      if (totalEnergy == true){
	numColumns++;
	addColumnName("total_enery");
      }
      if (ki == true){
	numColumns++;
	addColumnName("KI_energy");
      }
      if (ha == true){
	numColumns++;
	addColumnName("HA_energy");
      }
      if (xc == true){
	numColumns++;
	addColumnName("XC_energy");
      }
      if (lo == true){
	numColumns++;
	addColumnName("LO_energy");
      }
      if (nl == true){
	numColumns++;
	addColumnName("NL_energy");
      }
      if (ew == true){
	numColumns++;
	addColumnName("EW_energy");
      }
      if (pc == true){
	numColumns++;
	addColumnName("PC_energy");
      }
      if (edeltb == true){
        numColumns++;
        addColumnName("edeltb");
      }
      setNumColumns(numColumns);
    } else if (type == TYPE_CPU) {
      addColumnName("iteration");
      addColumnName("rank");
      addColumnName("name_of_subroutine");
      addColumnName("time(sec)");
      addColumnName("percentage(%)");
      setNumColumns(5);
    } else if (type == TYPE_CHARGE) {
      addColumnName("iteration");
      addColumnName("up");
      addColumnName("down");
      addColumnName("sum");
      setNumColumns(4);
    }else { 
      System.out.println("invalid specification for argument 'type'");
    }
  }
  
  public void parseString(String str){
    if (type == TYPE_ENERGY){
      extractEnergy(str);
    } else if (type == TYPE_CPU){
      extractCPUStats(str);
    } else if (type == TYPE_CHARGE){
      extractChargeData(str);
    } else {
      System.out.println("invalid type");
    }
  }

   /**
    * One energy row spans several lines. A "TOTAL ENERGY FOR" line opens it (readingBlock 1) and
    * KI/NL lines count only while it is open. The edeltb line sets readingBlock to 2, and the row
    * is flushed in the same call. A row is emitted only when an edeltb line follows.
    */
   private void extractEnergy (String str){
    StringTokenizer st = new StringTokenizer(str);
    String strdata = new String();
    if (str.trim().startsWith(identTOTAL)){
      // increment electronic iteration counter
      // store iteration counters into buffer
      iter_elec++;
      addDataColumn(Integer.toString(iter_ionic));
      addDataColumn(Integer.toString(iter_elec));
      readingBlock = 1;
      while (st.hasMoreTokens()){
	strdata = st.nextToken();
	  // The token after "ITER=" is stored as the total-energy column. If "ITER=" is the last
	  // token, nextToken throws NoSuchElementException.
	  if (strdata.equals(identIter) && totalEnergy== true){
	  strdata = st.nextToken(); 
	  addDataColumn(strdata);
	} 
      }
    } else if(str.trim().startsWith(identKI) && (readingBlock == 1)){
      while (st.hasMoreTokens()) { 
        strdata = st.nextToken(); 
	if (strdata.equals(identKI) && ki == true){
	  strdata = st.nextToken(); 
	  addDataColumn(strdata);
	} else if (strdata.equals(identHA) && ha == true){
	  strdata = st.nextToken(); 
	  addDataColumn(strdata);
	} else if(strdata.equals(identXC) && xc == true){
	  strdata = st.nextToken(); 
	  addDataColumn(strdata);
	} else if (strdata.equals(identLO) && lo == true){
	  strdata = st.nextToken(); 
	  addDataColumn(strdata);
	}
      } 
    } else if(str.trim().startsWith(identNL)&& (readingBlock == 1)){
      while (st.hasMoreTokens()){
	strdata = st.nextToken();
	if (strdata.equals(identNL) && nl == true){
	  strdata = st.nextToken();
	  addDataColumn(strdata);
	} else if (strdata.equals(identEW) && ew == true){
	  strdata = st.nextToken();
	  addDataColumn(strdata);
	} else if (strdata.equals(identPC) && pc == true){
	  strdata = st.nextToken();
	  addDataColumn(strdata);
	}
      }
    } else if (str.trim().startsWith(identEdeltb) && (readingBlock == 1)){
      while (st.hasMoreTokens()){
        strdata = st.nextToken(); 
        // The value follows the "(=" token. Fortran exponents are rewritten so Java number parsing
        // accepts them, e.g. "1.5D-03" becomes "1.5E-03".
        if (strdata.startsWith("(=") && edeltb == true){
            // convert Fortran exponent notation
            strdata = st.nextToken();
            strdata = strdata.replace('D','E');
	    strdata = strdata.replace('d','E');
            addDataColumn(strdata);
            break;
        }

      }
      readingBlock = 2;
        
    } else if (str.trim().startsWith(identIterIon)){
      iter_ionic ++;
    } 
    // Checked after the branches so the edeltb line appends its value and then completes the row.
    if (readingBlock == 2) {
      addDataRow();
      readingBlock = 0;
    }
    
    // EFermi lines are copied into the header as comments whatever the block state.
    if (str.trim().startsWith("EFermi")){
	addHeader("#" + str + OldOutputParser.CR);
	 }
  }

    /**
     * A "<< CPU Time Consumption" line sets readingCPU to 1 and records the iteration. Each of the
     * next 10 lines yields one row, and at 11 the counter resets. The data test comes before the
     * header test, so the header line itself is never read as data.
     */
    private void extractCPUStats (String str){
	// A "Total cpu time" line ends any open CPU block.
	if(!str.trim().startsWith("Total cpu time")){
	StringTokenizer st = new StringTokenizer(str);
	String strdata = new String();
	String strdata1 = new String();
	String strdata2 = new String();
	// Even an empty line counts toward the 10 and yields a row holding only the iteration.
	if (readingCPU >=1 && readingCPU <=10){
	    addDataColumn(cpuIterCount);
	    if (st.hasMoreTokens()){
		addDataColumn(st.nextToken());
		st.nextToken();
		strdata = st.nextToken();
		strdata1 = st.nextToken();
		// An "xc_pot" name spans two tokens and is joined with "_", which moves time and
		// percentage one token to the right.
		if (strdata1.startsWith("xc_pot")){
		    addDataColumn(strdata+"_"+strdata1);
		    strdata = st.nextToken();
		    char[] ch = strdata.toCharArray();
		    // Drops the last 6 characters of the time token and the last 3 of the percentage
		    // token. A shorter token makes the String constructor throw.
		    strdata = new String(ch,0,ch.length-6);
		    strdata1 = st.nextToken();
		    char[] ch0 = strdata1.toCharArray();
		    strdata1 = new String(ch0,0,ch0.length-3);
		    addDataColumn(strdata);
		    addDataColumn(strdata1);
		}
		else {
		    addDataColumn(strdata);
		    char[] ch0 = strdata1.toCharArray();
		    strdata1 = new String(ch0,0,ch0.length-6);
		    strdata2 = st.nextToken();
		    char[] ch = strdata2.toCharArray();
		    strdata2 = new String(ch,0,ch.length-3);
		    addDataColumn(strdata1);
		    addDataColumn(strdata2);
		}
    	    }
	    getDataColumn();
	    readingCPU ++;
	    addDataRow();
	} 
	if (str.trim().startsWith(identCPU)){
	    readingCPU ++;
	    while (st.hasMoreTokens()){
		strdata = st.nextToken();
		if (strdata.equals("Subroutines")){
		    // skip one token
		    st.nextToken();
		    String cpuIterCount_wk= st.nextToken();
		    char[] ch = cpuIterCount_wk.toCharArray();
		    // Keeps the token two places after "Subroutines", minus its final character.
		    cpuIterCount = new String (ch, 0, ch.length-1);
		}
	    }
	} 
	if (readingCPU == 11){
	    // when parsing is finished, set readingCPU to 0, so the 
	    // next CPU block can be picked up.
	    readingCPU = 0;
	}
      } else {
	  // if it comes to "Total cpu time", set readingCPU to 0, so it won't resume parsing.
	  readingCPU = 0;
	  }
    }
    
    /**
     * Each "!NEW total charge" line yields one complete row. It holds chargeIterCount, then the
     * three tokens at odd offsets after "=" (up, down, sum).
     */
    private void extractChargeData (String str){
	StringTokenizer st = new StringTokenizer(str);
	String strdata = new String();
	if (str.trim().startsWith(identCharge)){
	    // set readingCharge flag
	    readingCharge = 1;
	}
	if (readingCharge == 1){
	    // if the identifier('!NEW total charge') existed on the line, put 
	    // iteration counter into the data buffer.
	    addDataColumn(Integer.toString(chargeIterCount));
	    while (st.hasMoreTokens()){
		strdata = st.nextToken();
		if (strdata.startsWith("=")){
		    addDataColumn(st.nextToken());
		    st.nextToken();
		    addDataColumn(st.nextToken());
		    st.nextToken();
		    addDataColumn(st.nextToken());
		}
	    }
	}
	// Incremented after the charge line is handled, so charge rows before the first "TOTAL ENERGY
	// FOR" line get iteration 0.
	if (str.trim().startsWith(identTOTAL)){
	    // increment iteration counter
	    chargeIterCount ++;
	}
	// if parsing is finished, add it to the buffer
	if (readingCharge == 1){
	    addDataRow();
	    // reset readingCharge flag
	    readingCharge = 0;
	}
    }
}
