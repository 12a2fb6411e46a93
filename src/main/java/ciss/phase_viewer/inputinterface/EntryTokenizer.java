/*
 * Turns one line of input text into token arrays, choosing the rule from tokenKind: table header
 * and row lines, plain name = value entries, a defaults line and a units line. getResults passes
 * the line to one private tokenizer and returns a Vector of String arrays. Only table rows depend
 * on earlier calls: the header call stores the column count in numCols for the rows that follow on
 * the same instance. Value text is broken on whitespace while double-quoted runs stay whole,
 * through the shared static tokenizeSpaceOrDoubleQuote.
 */
package ciss.phase_viewer.inputinterface;

import java.io.Serializable;
import java.util.Vector;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * EntryTokenizer - do the smart tokenizing within entries. <br>
 * <br>
 * i.e. "ESTTHETA = 5.5 !comment1" <br>
 * ESTTHETA would be a token <br>
 * 5.5 would be a token <br>
 * "=" would be a delimiter <br>
 * "!comment1" would be a token <br>
 */

class EntryTokenizer implements Serializable {
	
	// the logger
	private static Logger logger = Logger.getLogger( EntryTokenizer.class.getName( ) );
	
    private boolean table = false;

    /**
     * Text to tokenize; the table header, units and defaults paths overwrite it with the part cut
     * after the HASH marker.
     */
    private String token = new String( );

    /**
     * Selects the tokenizer in getResults; it must equal one of the DataManager kind constants, or
     * getResults returns null.
     */
    private String tokenKind = DataManager.entry;

    /**
     * Column count from the last table header seen; it stays 0 until a header is tokenized, so a
     * row handled before any header yields an empty array.
     */
    private int numCols;

    /**
     * When true, plain entry values are split on whitespace and quotes; when false, the whole text
     * after '=' stays one value.
     */
    private boolean wid = true;

    public EntryTokenizer(String token, String tokenKind) {
        this.token = token;
        this.tokenKind = tokenKind;
    }

    public EntryTokenizer() {
    }

    /**
     * Reusing one instance through setTokens keeps numCols, which is how rows learn the header's
     * width, so the header must be tokenized first.
     */
    public void setTokens( String token, String tokenKind ) {
        this.token = token;
        this.tokenKind = tokenKind;
    }

    public void setWSisDelimiter( boolean wid ) {
        this.wid = wid;
    }

    /**
     * Returns a Vector of String arrays: one array per comma-separated part for plain entries, a
     * single array for the other kinds, or null for an unknown kind.
     */
    public Vector getResults() {
        Vector returnVector = new Vector( );

        if ( tokenKind.equals( DataManager.tableStart )
                || tokenKind.equals( DataManager.tableEntry ) ) {
            returnVector = tokenizeTable( );
        } else {
            if ( tokenKind.equals( DataManager.entry ) ) {
                returnVector = tokenizePrimitive( );
            } else if ( tokenKind.equals( DataManager.DEFAULT ) ) {
                returnVector = tokenizeDefaults( );
            } else if ( tokenKind.equals( DataManager.UNITS ) ) {
                returnVector = tokenizeUnits( );
            } else {
                returnVector = null;
            }
        }
        return returnVector;
    }

    private Vector tokenizeTable( ) {
        Vector tokens = new Vector( );

        if ( tokenKind.equals( DataManager.tableStart ) ) {
            // Keeps the text from four characters past the first HASH marker, trimmed, and splits
            // it into the column names.
            int hashStart = token.indexOf( DataManager.HASH );
            token = token.substring( hashStart + 4, token.length( ) ).trim( );
            Vector vec = tokenizeSpaceOrDoubleQuote( token );
            String[] st = new String[vec.size( )];

            for (int i = 0; i < vec.size( ); i++) {
                st[i] = (String) vec.get( i );
            }
            tokens.addElement( st );
            // Stores the header width so later row calls pad or truncate to it.
            numCols = st.length;
        } else if ( tokenKind.equals( DataManager.tableEntry ) ) {
            String[] ret = new String[numCols];
            Vector vec = tokenizeSpaceOrDoubleQuote( token );
            String[] st = new String[vec.size( )];

            for (int i = 0; i < vec.size( ); i++) {
                st[i] = (String) vec.get( i );
            }

            // Copies at most numCols tokens and pads the rest with DataManager.AST; with numCols
            // 3, the row 1 2 gives [1, 2, AST] and the row 1 2 3 4 gives [1, 2, 3].
            int count = numCols;
            if ( st.length < numCols ) {
                count = st.length;
            }

            for (int i = 0; i < count; i++) {
                ret[i] = st[i].toString( );
            }

            for (int i = count; i < numCols; i++) {
                ret[i] = DataManager.AST;
            }

            tokens.addElement( ret );
        }

        return tokens;
    }

    private Vector tokenizePrimitive( ) {
        Vector tokens = new Vector( );

        // Each comma-separated part becomes one three-slot array: the name, the first value token
        // and the second value token, with empty strings for missing slots.
        String[] first = token.split( "," );
        for (int i = 0; i < first.length; i++) {
            String[] tokenString = new String[3];
            // Example: ESTTHETA = 5.5 !c splits on '=' into a name and ' 5.5 !c', which tokenizes
            // to 5.5 and !c, giving [ESTTHETA , 5.5, !c]; the name keeps its untrimmed spacing,
            // and any text after a second '=' is ignored.
            String[] second = first[i].trim( ).split( "=" );

            boolean isCellVec = false;
            if ( second.length >= 2 ) {
                tokenString[0] = second[0];
                // Names listed in DataManager.CELL_VECTORS keep their whole value text as one
                // token, whatever wid is set to.
                for (int cell = 0; cell < DataManager.CELL_VECTORS.length; cell++) {
                    if ( second[0].trim( ).equals( DataManager.CELL_VECTORS[cell] ) ) {
                        isCellVec = true;
                    }
                }
                Vector vector = new Vector( );
                if ( isCellVec ) {
                    vector.addElement( second[1] );
                } else {
                    if ( !wid ) {
                        vector.addElement( second[1] );
                    } else {
                        vector = tokenizeSpaceOrDoubleQuote( second[1] );
                    }
                }
                for (int ii = 0; ii < vector.size( ); ii++) {
                	logger.debug("tokenized: " + vector.get(ii));
                }
                if ( vector.size( ) == 1 ) {
                    tokenString[1] = (String) vector.get( 0 );
                    tokenString[2] = "";
                } else if ( vector.size( ) > 1 ) {
                    tokenString[1] = (String) vector.get( 0 );
                    tokenString[2] = (String) vector.get( 1 );
                } else {
                    tokenString[1] = "";
                    tokenString[2] = "";
                }
            } else if ( second.length == 1 ) {
                tokenString[0] = second[0];
                tokenString[1] = "";
                tokenString[2] = "";
            } else {
                tokenString[0] = "";
                tokenString[1] = "";
                tokenString[2] = "";
            }

            tokens.addElement( tokenString );
        }

        return tokens;
    }

    private Vector tokenizeUnits( ) {
        Vector tokens = new Vector( );

        int hashStart = token.indexOf( DataManager.HASH );

        // Keeps the text from six characters past the first HASH marker and splits it on
        // whitespace into a single array.
        token = token.substring( hashStart + 6, token.length( ) ).trim( );

        String[] st = token.split( "\\s+" );

        tokens.addElement( st );

        return tokens;
    }

    private Vector tokenizeDefaults( ) {
        Vector tokens = new Vector( );

        int hashStart = token.indexOf( DataManager.HASH );
        // Keeps the text from nine characters past the first HASH marker; each comma-separated
        // value is trimmed, so a, b ,c gives [a, b, c].
        token = token.substring( hashStart + 9, token.length( ) ).trim( );
        String[] st = token.split( "," );
        String[] st2 = new String[st.length];
        for (int i = 0; i < st.length; i++) {
            st2[i] = st[i].trim( );
        }

        tokens.addElement( st2 );
        return tokens;
    }

    /**
     * Utility method to tokenize by spaces and double quotes.
     * 
     * @param string
     *            String to tokenize
     */
    static Vector tokenizeSpaceOrDoubleQuote( String string ) {
        // Quoted runs stay single tokens with their quote marks, and other text is split on
        // whitespace; for example, a b "c d" e gives a, b, "c d", e.
        string = string.trim( );
        final String SPACE = "[\\s]+";
        final char QUOTE = '\"';
        final String IN_QUOTE = "\".+\"";

        boolean inQuote = false;
        boolean inToken = true;
        String token = "";
        Vector tokenVector = new Vector( );

        // A string that Utils.isDoubleQuoted accepts is returned whole as one token.
        if ( Utils.isDoubleQuoted( string ) ) {
            tokenVector.addElement( new String( string ) );
            logger.debug( "entry is double quoted." );
            return tokenVector;
        }

        String separator = SPACE;

        Vector quoteVector = new Vector( ), normalVector = new Vector( );

        Pattern pattern = Pattern.compile( IN_QUOTE );
        pattern.matcher( string );

        // Span boundaries are kept as decimal strings and parsed back where they are used; each
        // span is a half-open [start, end) pair.
        String quoteStart = "0";
        String normalStart = "0";
        String quoteEnd = "0";
        String normalEnd = "0";
        for (int i = 0; i < string.length( ); i++) {
            // Each quote toggles inQuote: an opening quote closes the unquoted span before it, and
            // a closing one records the quoted span including both marks; for a b "c d" e this
            // records unquoted [0,4) and quoted [4,9).
            if ( string.charAt( i ) == QUOTE ) {

                if ( !inQuote ) {
                    quoteStart = String.valueOf( i );
                    normalEnd = String.valueOf( i );
                    if ( Integer.parseInt( normalEnd )
                            - Integer.parseInt( normalStart ) > 0 ) {
                        String[] normal = { normalStart, normalEnd };
                        normalVector.addElement( normal );
                    }
                } else if ( inQuote ) {
                    quoteEnd = String.valueOf( i + 1 );
                    normalStart = String.valueOf( i + 1 );
                    String[] quote = { quoteStart, quoteEnd };
                    quoteVector.addElement( quote );
                }
                inQuote = !inQuote;
            }
        }

        // The tail after the last closing quote, or from an unmatched last quote, is always added
        // as an unquoted run; an empty one is dropped below.
        normalEnd = String.valueOf( string.length( ) );
        // With an unmatched quote, the tail starts at that quote, so its text is treated as
        // unquoted; in the example the tail is [9,11), giving e.
        String[] normal = { inQuote ? quoteStart : normalStart, normalEnd };
        normalVector.addElement( normal );

        Vector map = new Vector( );
        Vector substringVector = new Vector( );
        Vector isQuote = new Vector( );
        String[] indeces;

        // Spans that trim to empty are dropped, so a blank string returns no tokens; map records
        // each span's start for the sort below.
        for (int i = 0; i < normalVector.size( ); i++) {
            indeces = (String[]) normalVector.get( i );
            String substring = string.substring( Integer.parseInt( indeces[0] ),
                    Integer.parseInt( indeces[1] ) ).trim( );

            if ( substring.length( ) > 0 ) {
                substringVector.addElement( substring );
                map.addElement( indeces[0] );
                isQuote.addElement( new Boolean( false ) );
            }
        }

        for (int i = 0; i < quoteVector.size( ); i++) {
            indeces = (String[]) quoteVector.get( i );
            String substring = string.substring( Integer.parseInt( indeces[0] ),
                    Integer.parseInt( indeces[1] ) ).trim( );

            if ( substring.length( ) > 0 ) {
                substringVector.addElement( substring );
                map.addElement( indeces[0] );
                isQuote.addElement( new Boolean( true ) );
            }
        }

        String[] retString = new String[substringVector.size( )];
        String[] mapString = new String[map.size( )];
        Boolean[] isQuoteBoolean = new Boolean[isQuote.size( )];

        for (int i = 0; i < retString.length; i++) {
            retString[i] = (String) substringVector.get( i );
            mapString[i] = (String) map.get( i );
            isQuoteBoolean[i] = (Boolean) isQuote.get( i );
        }

        // An exchange sort on start index restores left-to-right order, since unquoted spans were
        // collected before quoted ones; the three arrays are swapped together so they stay
        // aligned.
        for (int i = 0; i < mapString.length - 1; i++) {
            for (int j = i + 1; j < mapString.length; j++) {
                int ii = Integer.parseInt( mapString[i] );
                int jj = Integer.parseInt( mapString[j] );

                if ( jj < ii ) {
                    String tmpi = mapString[i];
                    String tmpj = mapString[j];
                    mapString[i] = tmpj;
                    mapString[j] = tmpi;
                    tmpi = retString[i];
                    tmpj = retString[j];
                    retString[i] = tmpj;
                    retString[j] = tmpi;
                    Boolean bi = isQuoteBoolean[i], bj = isQuoteBoolean[j];
                    isQuoteBoolean[i] = bj;
                    isQuoteBoolean[j] = bi;
                }
            }
        }

        // Quoted spans are emitted whole; unquoted spans are split on whitespace into separate
        // tokens.
        for (int i = 0; i < retString.length; i++) {
            if ( isQuoteBoolean[i] ) {
                tokenVector.addElement( retString[i] );
            } else {
                String split[] = retString[i].split( "\\s+" );
                for (int j = 0; j < split.length; j++) {
                    tokenVector.addElement( split[j] );
                }
            }
        }

        return tokenVector;
    }
}
