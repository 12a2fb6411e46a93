/*
 * Holds pseudopotential fields as five parallel String arrays, one slot per potential, plus one
 * boolean flag. The constructor sizes every array to NumPot. Setters swap in whole arrays with no
 * length check, and getters hand back the stored array itself, so edits through either side are
 * shared.
 */
package ciss.phase_viewer.common;

/**
 * This class stores information regarding pp(pseudopotential) Information.
 */
public class PPInfo {
    /**
     * Read only by the constructor to size the arrays, so later setters may leave arrays of
     * another length.
     */
    private int NumPot;
    private String[] natomn;
    private String[] ival;
    private String[] iloc;
    private String[] itpcc;
    private String[] pptype;
    private boolean bpptype;
    /**
     * Array entries stay null until filled, and bpptype stays false until setbPPtype is called.
     */
    public PPInfo(int NumPot){
	this.NumPot = NumPot;
	natomn = new String[NumPot];
	ival = new String[NumPot];
	iloc = new String[NumPot];
	itpcc = new String[NumPot];
	pptype = new String[NumPot];

    }

    public void setNatomn(String[] natomn){
	this.natomn = natomn;
    }
    public void setIval(String[] ival){
	this.ival = ival;
    }
    public void setIloc(String[] iloc){
	this.iloc = iloc;
    }
    public void setItpcc(String[] itpcc){
	this.itpcc = itpcc;
    }
    public void setPPtype(String[] pptype){
	this.pptype = pptype;
    }
    public void setbPPtype(boolean bpptype){
	this.bpptype = bpptype;
    }
  
    public String[] getNatomn(){
	return natomn;
    }
    public String[] getIval(){
	return ival;
    }
    public String[] getIloc(){
	return iloc;
    }
    public String[] getItpcc(){
	return itpcc;
    }
    public String[] getPPtype(){
	return pptype;
    }
    public boolean getbPPtype(){
	return bpptype;
    }
}
