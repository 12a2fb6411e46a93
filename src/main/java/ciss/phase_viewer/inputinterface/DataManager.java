/*
 * Reads a brace-structured input file into an InputInterface and reads it again when the file
 * observer reports a change. parse first reads every line. tokenize then turns each line into
 * block starts, entries and block ends, which parse passes to startBlock, endBlock and
 * registerEntry. These steps share parse state held in fields: the open-block depth, the dotted
 * name of the current block, and the table flag, header and rows. A #tag line starts a table, and
 * the next block end turns it into one table entry.
 */
package ciss.phase_viewer.inputinterface;

import ciss.phase_viewer.inputinterface.filestate.FileStateChangeEvent;
import ciss.phase_viewer.inputinterface.filestate.FileStateListener;
import ciss.phase_viewer.inputinterface.filestate.FileStateObserver;
import ciss.phase_viewer.inputinterface.inputinterfacetable.InputInterfaceTable;
import ciss.phase_viewer.inputinterface.inputinterfacetable.InputInterfaceTableSpecManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.net.URL;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class DataManager implements Serializable, FileStateListener {

	private static final long serialVersionUID = 1L;

	private InputInterface input;
	private InputInterfaceBlock rootBlock;
	private String fileName;

	public static String RBRACE = "\\}";
	/**
	 * Matches a run of word characters, whitespace, quotes, slashes, backslashes or the listed
	 * punctuation, followed by one final character that is not #. That final character can be { or
	 * }, which tokenize then drops or strips.
	 */
	public static String ENTRY = "[\\w[*][(][)][=][+][-][.][,][<][>][\\s][\\\\][:][/][\"]]+[^#]";

	/**
	 * Block header: word characters, backslash, hyphen, dot or whitespace directly before {.
	 */
	public static String LBRACE = "[\\w[\\\\][-][.][\\s]]+\\{";
	public static String LBRACE_NO_IDENT = "\\{";
	public static String SPACE = "\\s";
	/**
	 * Comment markers are ! or a run of two or more slashes. tokenize keeps only the text before
	 * the first one.
	 */
	public static String [] COMMENT = new String[] {"[!]", "/{2,}"};
	/**
	 * !# is turned into # before comments are stripped, so the ! marker does not cut off #tag,
	 * #default or #units lines.
	 */
	public static String BIKKURIHASH = "!#";
	public static String HASH = "#";
	public static String AST = "*";
	
	/**
	 * Token kinds stored in token[1]. TAG, DEFAULT and UNITS are also the words checked directly
	 * after a #.
	 */
	public static String blockStart = "blockStart";
	public static String blockEnd = "blockEnd";
	public static String entry = "entry";
	public static String comment = "comment";
	public static String tableStart = "tableStart";
	public static String tableEntry = "tableEntry";
	public static String tableEnd = "tableEnd";
	public static String TAG = "tag";
	public static String DEFAULT = "default";
	public static String UNITS = "units";
		
	public static String [] CELL_VECTORS = new String []{"a_vector", "b_vector", "c_vector"};	
	
	/**
	 * Table state: a #tag line sets inTable and starts a fresh tableData. Later entries become
	 * rows, and the next block end builds the table and clears the flag.
	 */
	private boolean inTable = false;
	private String [] tableIdentifiers;
	private Vector tableData = new Vector();
	
	private EntryTokenizer tokenizer = new EntryTokenizer();
	private Logger logger;
	
	/**
	 * When true, lines keep their case, so a directive written as #TAG is read as a plain comment.
	 */
	private boolean caseSensitive = true;
	
	private InputInterfaceTableSpecManager manager;
	
	private String fullName = "";
	private URL url;

	public DataManager( String fileName ) {
		this.fileName = fileName;
		input = new InputInterface();
		rootBlock = new InputInterfaceBlock();
		rootBlock.setName( "filename comes here" );
		logger = Logger.getLogger( getClass() );
		url = DataManager.class.getResource( "/ciss/phase_viewer/inputinterface/inputinterfacetable/DefaultInputInterfaceTableSpec.xml");
		manager = new InputInterfaceTableSpecManager(url, input);
	}
	
	public DataManager( String fileName, URL url ) {
		this.fileName = fileName;
		this.url = url;
		input = new InputInterface();
		manager = new InputInterfaceTableSpecManager(url, input);
		rootBlock = new InputInterfaceBlock();
		rootBlock.setName( "filename comes here" );
		logger = Logger.getLogger( getClass() );
		registerToFileStateObserver();
	}
	
	private FileStateObserver obs;
	
    public void unregisterFromFileStateObserver() {
        if( obs==null ) { return; }
        
        obs.removeFileStateListener(this);
    }
    
	/**
	 * Creates the observer at most once and watches only this file's name in its parent directory.
	 * If that directory is missing, nothing is created and a later call tries again.
	 */
	public void registerToFileStateObserver() {
		if( obs!=null ) { return; }
		
		logger.debug("registering to FileStateObserver");
		
		File parentDir = new File( fileName ).getParentFile();
		if(parentDir==null || !parentDir.exists() || !parentDir.isDirectory() ) {
			return;
		}
		obs = new FileStateObserver( new File(fileName).getParent(),  
			        new String[]{ new File(fileName).getName() }, 10L);
		obs.addFileStateListener( this );
	}
	
	public DataManager( String fileName, URL url, boolean initObserver ) {
		this.fileName = fileName;
		this.url = url;
		input = new InputInterface();
		manager = new InputInterfaceTableSpecManager(url, input);
		rootBlock = new InputInterfaceBlock();
		rootBlock.setName( "filename comes here" );
		logger = Logger.getLogger( getClass() );
		if( !initObserver) { return; }
		
		registerToFileStateObserver();
	}
	
	/**
	 * Sets no spec manager, URL or observer. Without a URL, fileStateChanged never parses the file
	 * again.
	 */
	public DataManager( String fileName, boolean caseSensitive ) {
		this.fileName = fileName;
		this.caseSensitive = caseSensitive;
		input = new InputInterface();
		rootBlock = new InputInterfaceBlock();
		rootBlock.setName( "filename comes here" );
		logger = Logger.getLogger( getClass() );
		
	}
	
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
	public void setWSisDelimiter( boolean wid ) {
		tokenizer.setWSisDelimiter(wid);
	}
	
	// depth of the blocks currently open while parsing
	private int blcount = 0;
	private int numBlocks = 0;
	/**
	 * Returns false if the file is missing (checked before the input is initialized), if reading
	 * fails, or if numBlocks is still zero. All lines are read before any token is handled.
	 */
	public boolean parse() {
		
		if( manager!=null && input.getInputInterfaceTableSpecManager()==null ) {
			input.setInputInterfaceTableSpecManager(manager);
		}
		input.setFileName(fileName);
		if( !(new File(fileName)).exists() ) { return false; }
		
		input.initialize();
		rootBlock = input.getRootList();
    	input.setUpdateUndoStack( false );
    	
		BufferedReader br = null;
		boolean valtoks = true;
		Vector temp = new Vector();
		try {
			br = new BufferedReader( new FileReader( fileName ) );
			String line;
			
			while( ( line = br.readLine() ) != null ) {
				temp.add(line);
			}
			
		} catch(Exception exc ) {
			if(valtoks) { 
				logger.error( "failed to parse: " + fileName );
				exc.printStackTrace();
				input.clearUndoRedo();
				input.setUpdateUndoStack( true );
			}
			return false;
		} finally {
			if( br!=null ) {
				try { br.close(); } catch( IOException ioe ) {
					logger.error( "failed to close file: " + fileName );
				}
			}
		}

		for( int it=0; it<temp.size(); it++ ) {
		    
		    String line = (String)temp.get(it);
		    
			Vector tokens = tokenize(line);
			for (int i=0; i<tokens.size(); i++) {
				String[] token = (String[]) tokens.get(i);
				String tokenKind = token[1];
				logger.debug("token: " + token[0]);
				logger.debug("tokenKind: " + token[1]);
				if ( tokenKind.equals( blockStart) ) {
					startBlock(token[0]);
				} else if ( tokenKind.equals( blockEnd ) ) {
					// The table is registered before endBlock so that it takes the name of the
					// block that is still current.
					if( inTable ) {
						registerTableData();
						inTable = false;
					}
					endBlock();
				} else {
					registerEntry( token[0], token[1]);
				}
				
			}
		}
		if( numBlocks==0 ) { return false; }
		// The finishing steps run only when every opened block has been closed. Otherwise the
		// method still returns true, but without them.
		if( valtoks && blcount==0 ){
		    logger.debug( "calling InputInterface.replaceAst()" );
		    input.replaceAst();
		    input.clearUndoRedo();
		    input.initialized();
		    input.setUpdateUndoStack( true );
		}
		return true;
	}
	
	public InputInterface getInputInterface() {
		return input;
	}
	
	/**
	 * Strips the brace, so "ppm {" gives ppm, then appends that name to the dotted full name.
	 */
	private void startBlock(String token) {
		logger.debug("starting block: " + token);
		String blockName = token.replaceAll(LBRACE_NO_IDENT, "").trim();
		if( fullName.trim().length()==0 ) {
			fullName = blockName;
		} else {
			fullName = fullName + "." + blockName;
		}
		InputInterfaceBlock block = 
			new InputInterfaceBlock( blockName, new String( fullName ));
		input.addBlock( block );		
		blcount ++;
		numBlocks++;
 	}

	/**
	 * Drops the last dotted segment: control.ppm becomes control, and control becomes empty.
	 */
	private void endBlock() {
		int ind = fullName.lastIndexOf(".");
		if( ind<0 ) { ind=0; }
		fullName = fullName.substring(0, ind);
		input.selectParentBlock();
	   	blcount --;
  	}

	private void registerTableData() {
		InputInterfaceTable tableEntry =
			new InputInterfaceTable(
					input.getCurrentBlock().getName(),
					tableIdentifiers, tableData
				);
		input.replaceEntry( tableEntry, null, false );
		logger.debug( "registered table data" );
		logger.debug( "name of table: " + input.getCurrentBlock().getName() );
	}

	/**
	 * Handles each tokenizer result by its kind. A tableStart result becomes the header, table
	 * entries become rows, and entries, defaults and units are added to the current block. Comment
	 * tokens match no branch and are dropped.
	 */
	private void registerEntry( String token, String tokenKind ) {
		
		tokenizer.setTokens( token, tokenKind );
		
		Vector results = tokenizer.getResults();
		if( results==null ) { return; }
		String [] res;
		for (int i=0; i<results.size(); i++) {
			res = (String []) results.get(i);
			
			if (tokenKind.equals(tableStart)) {
				tableIdentifiers = res;				
			} else if ( tokenKind.equals( tableEntry ) ) {
				tableData.addElement(res);
			} else if ( tokenKind.equals( DataManager.entry )) {

				// Uses the first three result elements with double quotes stripped. The full name
				// joins the current block's full name and the entry name, so control.ppm and num
				// give control.ppm.num.
				InputInterfacePrimitiveEntry entry = new InputInterfacePrimitiveEntry(
			          Utils.stripDQ( res[0] ), Utils.stripDQ( res[1] ), Utils.stripDQ( res[2] ) );
				
				entry.setDoubleQuoted(Utils.isDoubleQuoted( res[1] ));
				entry.setFullName( input.getCurrentBlock().getFullName() + "." + Utils.stripDQ( res[0] ) );
				input.replaceEntry(entry, null, false);
				
			} else if( tokenKind.equals(DEFAULT) ) {
				InputInterfaceDefaults defs = new InputInterfaceDefaults(
				        input.getCurrentBlock().getName(), res);
			        defs.setFullName( input.getCurrentBlock().getFullName() );
			        input.replaceEntry( defs, null, false );
				    
			} else if ( tokenKind.equals(UNITS) ) {
			    InputInterfaceUnits units = new InputInterfaceUnits(
				        input.getCurrentBlock().getName(), res);
			        units.setFullName( input.getCurrentBlock().getFullName() );
			        input.replaceEntry( units, null, false );
			}
		}		
	} 
	
	/**
	 * Returns {text, kind} pairs grouped by kind rather than by position: block starts first, then
	 * either one # token or the entries, then block ends.
	 */
	private Vector tokenize( String line) {
		Vector tokens = new Vector();
		if( !caseSensitive ){ 
			line = line.toLowerCase().trim();
		} else {
			line =line.trim();
		}
		
		String line_new = line.replaceAll(BIKKURIHASH, HASH);
		if( !line_new.equals(line) ) {
			logger.debug( "replaced !# to #" );
			line = line_new;
		}
		// For example, "a = 1 // note" becomes "a = 1 ". A line made only of marker characters
		// splits to an empty array and yields no tokens.
		for( int j=0; j<COMMENT.length; j++ ) {
			String [] comments = line.split( COMMENT[j] );
			if( comments.length<1 ) { return tokens; }
			line = comments[0];
		}
		Pattern pattern = Pattern.compile(LBRACE);
		Matcher matcher = pattern.matcher(line);
		while (matcher.find()) {
			String[] token = new String[2];
			token[0] = matcher.group();
			token[1] = blockStart;
			tokens.addElement(token);
			logger.debug("found lbrace: " + token[0]);
		}

		
		// Entries and closing braces on a # line are not searched for; only the block starts found
		// above are kept.
		if( line.indexOf( HASH ) >= 0 ) {
			String [] token = parseLinesWithHash(line);
			tokens.addElement( token );
			return tokens;
		}
		pattern = Pattern.compile(ENTRY);
		matcher = pattern.matcher(line);
		
		String entryName = new String();
		String notify = new String();
		
		if( inTable ) {
			entryName = tableEntry;
			notify = "found table entry: ";	
		} else {
			entryName = entry;
			notify = "found primitive entry: ";	
		}
		// entries are only taken inside a block, or one that this line opens
		while (matcher.find() && (blcount != 0 || !tokens.isEmpty())) {
			String[] token = new String[2];
			String matchString = matcher.group();
			// A match that ends in { is the header already tokenized. A trailing } is removed, so
			// "num = 3}" gives "num = 3".
			if( !matchString.trim().endsWith("{")) {
		        token[0] = matchString.replaceAll("}", "");
			    token[1] = entryName;
			    tokens.addElement(token);
			    logger.debug( notify + matchString);
			}
		}
		
		pattern = Pattern.compile(RBRACE);
		matcher = pattern.matcher(line);
		while (matcher.find()) {
			String[] token = new String[2];
			token[0] = matcher.group();
			token[1] = blockEnd;
			tokens.addElement(token);
			logger.debug("found rbrace: " + token[0]);
		}
		
		return tokens;
		
	}
	
	/**
	 * Classifies the line by the text after the first #: a tag, default or units prefix, or else a
	 * comment. The token keeps the whole line, and a #tag line also starts a new table.
	 */
	private String [] parseLinesWithHash( String line ) {
		String [] token = new String[2];
		int hashStart = line.indexOf( HASH );
		String parseString = line.substring( hashStart+1, line.length() );
		
		if( parseString.startsWith( TAG ) ) {
			token[0] = line;
			token[1] = tableStart;
			inTable = true;
			tableData = new Vector();
		} else if( parseString.startsWith( DEFAULT ) ) {
			token[0] = line;
			token[1] = DEFAULT;
		} else if( parseString.startsWith( UNITS ) ) {
			token[0] = line;
			token[1] = UNITS;
		} else {
			token[0] = line;
			token[1] = comment;
		}
		
		return token;
		
	}

	
	/**
	 * Parses the file named by the first argument, scans the result and saves it to the second
	 * argument if one is given. With no argument it prints a message and exits with status 0.
	 */
	public static void main( String [] args ) {
		DataManager datamanager = null;
		if( args.length != 0 ) {
			datamanager = new DataManager( args[0] );
			datamanager.parse();
		} else {
			System.err.println(  "must specify file name!"  );
			System.exit(0);
		}

		InputInterface input = datamanager.getInputInterface();
		input.scanList();
		if( args.length>=2 ) {
		    input.saveTo( new File( args[1] ) );
		}
	}

	private boolean iDidIt = false;
	/**
	 * Parses the file again only if the input is not blocked, the file exists, a URL was given and
	 * the change did not come from the input's own save. A change from its own save just clears
	 * iSavedIt.
	 */
	public void fileStateChanged(FileStateChangeEvent fe) {
	    logger.debug( "at fileStateChanged" );
	    
	    if(input.block) { return; }
		
	    if( !(new File(fileName)).exists() ) { return; }
	    
		if( !input.iSavedIt && url!=null ) {
		    input.selectRoot();
			parse();
			input.setState(false);
		} else {
			input.iSavedIt = false;
		}
	}
}
