/*
 * Parses a crystallographic information file in two passes. read first collects the trimmed,
 * non-comment lines of one chosen data block, skipping semicolon-delimited text fields, and then
 * walks that list, dispatching on the first token of each line. Single-value tags set the
 * space-group number, crystal system, Hermann-Mauguin symbol and cell lengths and angles. Each
 * loop_ block is classified and handed to an expander, which consumes the block's header names and
 * rows, fills the shared atom or operator list, and returns the index of its last consumed line.
 * check then rejects results with no atoms or with a zero cell length or angle, and main runs this
 * sequence from the command line.
 */
package ciss.phase_viewer.atomcoord.pmodel;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Cif {
    /**
     * Token separators for every StringTokenizer here; because '#' is included, a trailing comment
     * such as "5.43#note" splits so that the value token "5.43" comes first.
     */
    private static final String DELIMITER = " \t\n\r#";
    private final static boolean DEBUG = false;

    //enum
    enum CrystalSystem {
        TRICLINIC, MONOCLINIC, ORTHORHOMBIC, TETRAGONAL,
        TRIGONAL, RHOMBOHEDRAL, HEXAGONAL, CUBIC, UNDEFINED
    }

    private enum LoopType {
        ATOM, OPERATOR, UNDEFINED
    }

    private static final String[] tag_cell_length = {
        "length_a", "length_b", "length_c"
    };
    private static final String[] tag_cell_angle = {
        "angle_alpha", "angle_beta", "angle_gamma"
    };
    /**
     * Index order matters: positions 0 to 2 are the fractional coordinate columns and 3 and 4 the
     * label and element columns, matching the switch in loopExpanderAtom and the 3-to-5 scan in
     * loopExpanderGetType.
     */
    private static final String[] tag_atom_site = {
        "fract_x", "fract_y", "fract_z",
        "label", "type_symbol"
    };
    private static final String[] tag_ignore_loop = {
        "_publ_author_name", "_atom_site_aniso_label"
    };

    //CIF data
    private int sgn = -1;
    private CrystalSystem crystalSystem = CrystalSystem.UNDEFINED;
    private String HM = "UNDEFINED";
    /**
     * Cell values start at 0.0, so a tag missing from the file leaves a zero that check reports.
     */
    private double[] cellLength = new double[3];
    private double[] cellAngle = new double[3];

    /**
     * Filled by the loop expanders and only ever appended to, so a second read on the same
     * instance adds to the earlier contents.
     */
    ArrayList<Atom> atomList = new ArrayList<Atom>();
    ArrayList<String> symmetryEquivPos = new ArrayList<String>();

    Cif() {
    }

    /**
     * Stays -1 when neither space-group number tag appears in the selected block.
     */
    int getIntTablesNum() {
        return sgn;
    }

    /**
     * Stays "UNDEFINED" when no Hermann-Mauguin tag is read.
     */
    String getHermannMauguin() {
        return HM;
    }

    /**
     * Returns a copy, so callers cannot change the stored lengths; getCellAngle does the same for
     * the angles.
     */
    double[] getCellLength() {
        double[] length = new double[3];
        for (int i = 0; i < 3; ++i) {
            length[i] = cellLength[i];
        }
        return length;
    }

    double[] getCellAngle() {
        double[] angle = new double[3];
        for (int i = 0; i < 3; ++i) {
            angle[i] = cellAngle[i];
        }
        return angle;
    }

    int getNumberOfAtom() {
        return atomList.size();
    }

    Atom getAtom(int n) {
        return atomList.get(n);
    }

    /**
     * Takes one file name, picks a data block, reads and checks it, and prints every parsed value;
     * any parse or I/O failure prints a stack trace and exits with status 1.
     */
    public static void main(String[] args) {
        if (args.length != 1) {
            System.out.println(
                    "Usage: java CIF CIF_file_name");
            System.exit(1);
        }
        Cif pCIF = new Cif();
        int ndb = -999;
        String fileName = args[0];
        System.out.println("CIF file name: " + fileName);
        try {
            ndb = getMultiplicity(fileName);
            // With no data_ header, passing 0 to read keeps every line, because no header line
            // ever decrements the counter away from zero.
            if (ndb == 0) {
                System.out.println("Warning : No 'data_' tag found.");
                System.out.println("Read the CIF file forcibly.");
            } else if (ndb != 1) {
                System.out.println("Number of data block in the CIF: " + ndb);
                BufferedReader br = new BufferedReader(
                        new InputStreamReader(System.in));
                // With several blocks the user types a 1-based block number on standard input; a
                // non-numeric entry makes parseInt throw NumberFormatException, which is not
                // caught here.
                String input = br.readLine();
                ndb = Integer.parseInt(input);
                System.out.println("Selected: " + ndb);
            }
            pCIF.read(fileName, ndb);
            // check only inspects what read stored, so it must run after read.
            pCIF.check();
        } catch (PmodelException ex) {
            System.out.println("ERROR!!!");
            ex.printStackTrace();
            System.exit(1);
        } catch (IOException ex) {
            System.out.println("ERROR!!!");
            ex.printStackTrace();
            System.exit(1);
        }

        System.out.println("Summary:");
        System.out.println("Data Block: " + ndb);
        System.out.println("Cell System: " + pCIF.crystalSystem);
        System.out.println("Symmetry info.");
        System.out.println(pCIF.HM + "\t" + pCIF.sgn);
        System.out.println("Length:");
        for (int i = 0; i < 3; ++i) {
            System.out.println(pCIF.cellLength[i]);
        }
        System.out.println("Angle:");
        for (int i = 0; i < 3; ++i) {
            System.out.println(pCIF.cellAngle[i]);
        }

        System.out.println("Atom(s): " + pCIF.atomList.size());
        for (int i = 0; i < pCIF.atomList.size(); ++i) {
            System.out.println(pCIF.atomList.get(i));
        }

        System.out.println(
                "Symmetry operation(s): " + pCIF.symmetryEquivPos.size());
        for (int i = 0; i < pCIF.symmetryEquivPos.size(); ++i) {
            System.out.println(pCIF.symmetryEquivPos.get(i));
        }
    }

    /**
     * check the number of data block in the given CIF
     */
    static int getMultiplicity(String fileName) throws PmodelException {
        // The count is the number of data_ header lines found by getDataBlockTitle.
        return getDataBlockTitle(fileName).length;
    }

    public static String[] getDataBlockTitle(String fileName)
            throws PmodelException {
        ArrayList<String> titles = new ArrayList<String>(1);
        try {
            BufferedReader br = new BufferedReader(new FileReader(fileName));
            String line;

            while ((line = br.readLine()) != null) {
                line = line.trim();
                // A line counts as a header when, after trimming, its first five characters equal
                // data_ ignoring case, e.g. "DATA_quartz"; the whole trimmed line is kept as the
                // title.
                if (line.length() < 5 ||
                    !line.substring(0, 5).equalsIgnoreCase("data_")) {
                    continue;
                }
                titles.add(line);
            }

            br.close();
        } catch (IOException e) {
            PmodelException ex = new PmodelException();
            ex.message = "Cannot read the CIF file.";
            throw ex;
        }

        // Titles come back in file order, and the array is empty when the file has no header.
        return titles.toArray(new String[]{});
    }

    /**
     * read the CIF file
     */
    void read(String fileName) throws PmodelException {
        read(fileName, 1);
    }

    void read(String fileName, int ndb) throws PmodelException {
        // A block number larger than the header count is rejected with a PmodelException whose
        // message is not set.
        if (getMultiplicity(fileName) < ndb) {
            throw new PmodelException();
        }

        int count;
        String line, token;
        ArrayList<String> al = new ArrayList<String>(512);
        try {
            BufferedReader br = new BufferedReader(new FileReader(fileName));
            boolean insideText = false;

            while ((line = br.readLine()) != null) {
                line = line.trim();
                // ndb counts down at each data_ header, and lines are kept only while it is
                // exactly zero. For ndb 2, the first header makes it 1, the second makes it 0, so
                // that header and its block are kept, and a third header makes it -1 and ends
                // collection. The header test runs before the comment and text checks, so a data_
                // line inside a text field still counts.
                if (line.length() >= 5
                    && line.substring(0, 5).equalsIgnoreCase("data_")) {
                    --ndb;
                }
                StringBuffer sb = new StringBuffer(line);
                if (sb.length() == 0 || sb.charAt(0) == '#') {
                    continue;
                }

                // The toggle happens in every block, and the delimiter lines and everything
                // between them are dropped.
                if (sb.charAt(0) == ';') {
                    //multi-line item is surrounded by ; (line 1) and ; (last line)
                    insideText = !insideText;
                    continue;
                }
                if (insideText || ndb != 0) {
                    continue;
                }
                al.add(line);
            }
            br.close();
            // Starts at -1 so the first increment in the dispatch loop lands on index 0.
            count = -1;
        } catch (IOException e) {
            PmodelException ex = new PmodelException();
            ex.message = "Cannot read the CIF file.";
            throw ex;
        }

        // Every collected line is non-empty and does not start with '#', so nextToken always finds
        // a first token here.
        nextLine:
        while (true) {
            ++count;
            if (count >= al.size()) {
                break;
            }

            line = al.get(count);
            StringTokenizer st = new StringTokenizer(line, DELIMITER);
            token = st.nextToken();
            //check the beginneing of the loop
            if (token.equalsIgnoreCase("loop_")) {
                // The expander returns the index of the last line it consumed, and the increment
                // at the loop top then moves to the first line after the loop block.
                count = loopExpanderDriver(al, count);
                continue;
            } else if (token.equalsIgnoreCase("_symmetry_int_tables_number") ||
                       token.equalsIgnoreCase("_space_group_IT_number")) {
                token = st.nextToken();
                sgn = Integer.parseInt(token);
                continue;
            } else if (token.equalsIgnoreCase("_symmetry_cell_setting")) {
                token = st.nextToken();
                setCrystalSystem(token);
                continue;
            } else if (token.equalsIgnoreCase("_symmetry_space_group_name_H-M")) {
                // The whole line is passed because the symbol may contain spaces inside quotes and
                // must be cut out by quote position, not by the whitespace tokenizer.
                setHermannMauguin(line);
                continue;
            }
            //cell parameters
            for (int i = 0; i < 3; ++i) {
                if (token.equalsIgnoreCase("_cell_" + tag_cell_length[i])) {
                    token = st.nextToken();
                    cellLength[i] = toDoubleIgnoreESD(token);
                    continue nextLine;
                }
            }
            // This break only ends the scan, after which the outer loop moves to the next line
            // just as continue would; tags matching none of these checks are ignored.
            for (int i = 0; i < 3; ++i) {
                if (token.equalsIgnoreCase("_cell_" + tag_cell_angle[i])) {
                    token = st.nextToken();
                    cellAngle[i] = toDoubleIgnoreESD(token);
                    break;
                }
            }
        }
    }

    /**
     * driver
     */
    @SuppressWarnings("unchecked")
    private int loopExpanderDriver(ArrayList al, int count)
            throws PmodelException {
        // The type is decided from the loop's header names alone, and each case returns the index
        // of the last line it consumed so that read can resume after the block.
        switch (loopExpanderGetType(al, count)) {
            case ATOM:
                count = loopExpanderAtom(al, count);
                break;
            case OPERATOR:
                count = loopExpanderSymOpe(al, count);
                break;
            case UNDEFINED:
                count = loopExpanderUnDef(al, count);
                break;
            default:
                throw new PmodelRuntimeException();
        }
        return count;
    }

    /**
     * loopExpanderGetType
     */
    @SuppressWarnings("unchecked")
    private LoopType loopExpanderGetType(ArrayList al, int count) {
        // Walks the header names after loop_ in order and returns on the first deciding one, so a
        // loop whose first recognised name is _atom_site_label or _atom_site_type_symbol is an
        // atom loop even if operator names follow.
        while (true) {
            ++count;
            if (count >= al.size()) {
                return LoopType.UNDEFINED;
            }
            String line = (String) al.get(count);
            StringTokenizer st = new StringTokenizer(line, DELIMITER);
            String token = st.nextToken();

            // the first character must be "_" , else return UNDEFINED
            if (token.charAt(0) != '_') {
                return LoopType.UNDEFINED;
            }

            // Only the label and element names (indices 3 and 4) mark an atom loop; a loop with
            // coordinate names alone keeps scanning and ends as UNDEFINED when the names run out.
            for (int i = 3; i < 5; ++i) {
                if (token.equalsIgnoreCase("_atom_site_" + tag_atom_site[i])) {
                    return LoopType.ATOM;
                }
            }

            if (token.equalsIgnoreCase("_symmetry_equiv_pos_as_xyz")
                || token.equalsIgnoreCase("_space_group_symop_operation_xyz")) {
                return LoopType.OPERATOR;
            }

            // These names end the scan early as UNDEFINED; any other unrecognised name is passed
            // over.
            if (token.equalsIgnoreCase("_publ_author_name") ||
                token.equalsIgnoreCase("_atom_site_aniso_label")) {
                return LoopType.UNDEFINED;
            }
        }
    }

    /**
     * loop_Expander for atom
     */
    @SuppressWarnings("unchecked")
    private int loopExpanderAtom(ArrayList al, int count)
            throws PmodelException {
        String line, token;
        // Each array holds the column index of a header name, or -1 when that name is absent;
        // atomSymbol holds label first and type_symbol second.
        int[] atomSymbol = {
            -1, -1
        };
        int[] atomFract = {
            -1, -1, -1
        };
        int numDataName = 0;

        while (true) {
            ++count;
            if (count >= al.size()) {
                break;
            }
            line = (String) al.get(count);
            StringTokenizer st = new StringTokenizer(line, DELIMITER);
            token = st.nextToken();
            if (token.charAt(0) != '_') {
                break;
            }

            int i;
            // When no name matches, i ends at tag_atom_site.length and falls through the switch
            // untouched, but the column is still counted.
            for (i = 0; i < tag_atom_site.length; ++i) {
                if (token.equalsIgnoreCase("_atom_site_" + tag_atom_site[i])) {
                    break;
                }
            }

            switch (i) {
                case 0:
                case 1:
                case 2:
                    atomFract[i] = numDataName;
                    break;
                case 3:
                case 4:
                    atomSymbol[i - 3] = numDataName;
                    break;
            }
            ++numDataName;
        }
        // Steps back so that count points at the last header name and the row loop's first
        // increment lands on the first data row.
        --count;

        // A missing label or element column borrows the other's index, so symbol and alias then
        // come from the same column. At least one of them is set, because loopExpanderGetType
        // reports ATOM only after finding one of them among these same header names.
        if (atomSymbol[0] == -1) {
            atomSymbol[0] = atomSymbol[1];
        } else {
            if (atomSymbol[1] == -1) {
                atomSymbol[1] = atomSymbol[0];
            }
        }

        //suitable format ?
        if (atomFract[0] == -1) {
            PmodelException ex = new PmodelException();
            ex.message = "Element symbol is not specified.";
            throw ex;
        }

        String[] data = new String[numDataName];
        // Each pass reads one atom; rows end at a line that is "loop_" or that starts with '_'.
        while (true) {
            ++count;
            if (count >= al.size()) {
                break;
            }
            line = (String) al.get(count);

            if (line.equalsIgnoreCase("loop_") || (line.charAt(0) == '_')) {
                break;
            }

            StringTokenizer st = new StringTokenizer(line, DELIMITER);
            // Values are taken token by token, so one atom may span several lines. With 5 columns
            // and the lines "Si Si 0.1" and "0.2 0.3", three tokens come from the first line and
            // the remaining two from the next. Tokens left on a line after the last column are
            // discarded.
            for (int i = 0; i < numDataName; ++i) {
                while (!st.hasMoreTokens()) {
                    ++count;
                    // The list ending in the middle of a row throws PmodelException.
                    if (count >= al.size()) {
                        PmodelException ex = new PmodelException();
                        ex.message = "unsupported format (atomic position).";
                        throw ex;
                    }
                    line = (String) al.get(count);
                    st = new StringTokenizer(line, DELIMITER);
                }
                data[i] = st.nextToken();
            }
            String symbol = data[atomSymbol[0]];
            String alias = data[atomSymbol[1]];
            double[] position = new double[3];
            for (int i = 0; i < 3; ++i) {
                // Coordinates drop their uncertainty in parentheses, so "0.4697(3)" becomes
                // 0.4697.
                position[i] = toDoubleIgnoreESD(data[atomFract[i]]);
            }
            atomList.add(new Atom(symbol, alias, position));
        }
        // Steps back so that the caller's increment lands on the line that ended the rows.
        --count;
        return count;
    }

    /**
     * loop_Expander for symmetry operation
     */
    @SuppressWarnings("unchecked")
    private int loopExpanderSymOpe(ArrayList al, int count)
            throws PmodelException {
        String line, token;
        // Column index of the operator name among the loop's header names; loopExpanderGetType
        // selects this expander only after seeing that name, so it is set by the time rows are
        // read.
        int symOpe = -1;
        int numDataName = 0;
        while (true) {
            ++count;
            if (count >= al.size()) {
                break;
            }
            line = (String) al.get(count);
            StringTokenizer st = new StringTokenizer(line, DELIMITER);
            token = st.nextToken();
            if (token.charAt(0) != '_') {
                break;
            }

            if (token.equalsIgnoreCase("_symmetry_equiv_pos_as_xyz")
                || token.equalsIgnoreCase("_space_group_symop_operation_xyz")) {
                symOpe = numDataName;
            }
            ++numDataName;
        }
        --count;
        String[] data = new String[numDataName];
        while (true) {
            ++count;
            if (count >= al.size()) {
                break;
            }
            line = (String) al.get(count);
            if (line.equalsIgnoreCase("loop_") || (line.charAt(0) == '_')) {
                break;
            }
            // A quoted operator is everything between the first and last single quote, e.g. "1 'x,
            // -y, z+1/2'" yields "x, -y, z+1/2", spaces included.
            int start = line.indexOf("\'");
            int end = line.lastIndexOf("\'");
            String value;
            if (start != -1) {
                value = line.substring(start + 1, end);
            } else if (symOpe == 0 && numDataName == 1) {
                value = line;
            } else {
                if (numDataName <= 1) {
                    //though some CIF files, lack postional number of symmetry operation
                    //such as 1_555, this code cannot take them
                    PmodelException ex = new PmodelException();
                    ex.message = "unsupported symmetry format.";
                    throw ex;
                }
                // With several columns, an unquoted row is split on whitespace and the operator
                // column is picked. For columns id and operator, the row "2 -x,-y,z" gives
                // "-x,-y,z"; the operator itself must then contain no spaces.
                StringTokenizer st = new StringTokenizer(line, DELIMITER);
                for (int i = 0; i < numDataName; ++i) {
                    data[i] = st.nextToken();
                }
                value = data[symOpe];
            }
            symmetryEquivPos.add(value);
        }
        --count;
        return count;
    }

    /**
     * loop_Expander for undefined data
     */
    @SuppressWarnings("unchecked")
    private int loopExpanderUnDef(ArrayList al, int count) {
        String line;

        //skip remanent lines
        while (true) {
            // Moves past the header names; the loop stops on the first line not starting with '_',
            // which is the first data row, or at the end of the list.
            ++count;
            if (count >= al.size()) {
                break;
            }
            line = (String) al.get(count);

            if (line.charAt(0) != '_') {
                break;
            }
        }

        // Skips the remaining data rows up to the next "loop_" or tag line; the step back that
        // follows lets read resume on that line.
        while (true) {
            ++count;
            if (count >= al.size()) {
                break;
            }
            line = (String) al.get(count);

            if (line.equalsIgnoreCase("loop_") || (line.charAt(0) == '_')) {
                break;
            }
        }
        --count;
        return count;
    }

    //set Crystal System
    private void setCrystalSystem(String system) {
        // A value wrapped in single quotes, such as 'cubic', is unwrapped with a warning before
        // matching.
        Pattern p = Pattern.compile("'(.*)'");
        Matcher m = p.matcher(system);
        if (m.find()) {
            System.out.println(
                    "Warning : _symmetry_cell_setting is surrouned by \"'\".");
            system = m.group(1);
        }
        // Names are matched ignoring case; an unknown name prints a message and leaves the
        // previous crystalSystem unchanged.
        if (system.equalsIgnoreCase("triclinic")) {
            crystalSystem = CrystalSystem.TRICLINIC;
        } else if (system.equalsIgnoreCase("monoclinic")) {
            crystalSystem = CrystalSystem.MONOCLINIC;
        } else if (system.equalsIgnoreCase("orthorhombic")) {
            crystalSystem = CrystalSystem.ORTHORHOMBIC;
        } else if (system.equalsIgnoreCase("tetragonal")) {
            crystalSystem = CrystalSystem.TETRAGONAL;
        } else if (system.equalsIgnoreCase("rhombohedral")) {
            crystalSystem = CrystalSystem.RHOMBOHEDRAL;
        } else if (system.equalsIgnoreCase("trigonal")) {
            crystalSystem = CrystalSystem.TRIGONAL;
        } else if (system.equalsIgnoreCase("hexagonal")) {
            crystalSystem = CrystalSystem.HEXAGONAL;
        } else if (system.equalsIgnoreCase("cubic")) {
            crystalSystem = CrystalSystem.CUBIC;
        } else {
            System.out.println("Unknown crystal system: " + system + "\n" +
                               "Ignore '_system_cell_setting' tag.");
        }
    }

    private void setHermannMauguin(String line) {
        // Two tokenizers run over the same line: st1 splits on whitespace as a fallback, and st2
        // splits on single quotes; both first skip the tag itself.
        StringTokenizer st1 = new StringTokenizer(line, DELIMITER);
        st1.nextToken(); //_symmetry_space_group_name_H-M
        StringTokenizer st2 = new StringTokenizer(line, "'");
        st2.nextToken(); //_symmetry_space_group_name_H-M
        // For "_symmetry_space_group_name_H-M 'P 21/c'", the second quote-split token is "P 21/c".
        // Without quotes st2 has only one token and the second whitespace token is used instead,
        // so an unquoted P 21/c gives just "P".
        if (st2.hasMoreTokens()) {
            HM = st2.nextToken();
        } else {
            System.out.println(
                    "Warning : The element of _symmetry_space_group_name_H-M is not surrounded by \"'\".");
            HM = st1.nextToken();
        }
    }

    CrystalSystem getCrystalSystem() {
        return crystalSystem;
    }

    private void check() throws PmodelException {
        // Fails when no atom rows were parsed from the selected block.
        if (atomList.size() == 0) {
            PmodelException ex = new PmodelException();
            ex.message = "No Atom exist.";
            throw ex;
        }
        // The product is zero when any factor is zero, so a single missing or zero length fails
        // the check, e.g. 5.0 × 0.0 × 7.0 = 0.0.
        double temp = 1.0;
        int i;
        for (i = 0; i < 3; ++i) {
            temp *= cellLength[i];
        }
        if (temp == 0.0) {
            PmodelException ex = new PmodelException();
            ex.message = "Bad Cell Length.";
            throw ex;
        }
        // Angles get the same product test, so a missing angle tag fails here even when all
        // lengths passed.
        temp = 1.0;
        for (i = 0; i < 3; ++i) {
            temp *= cellAngle[i];
        }
        if (temp == 0.0) {
            PmodelException ex = new PmodelException();
            ex.message = "Bad Cell Angle.";
            throw ex;
        }
    }

    private double toDoubleIgnoreESD(String text) throws PmodelException {
        // Strips each parenthesised run of digits, the standard uncertainty, e.g. "5.4310(2)"
        // becomes "5.4310". Any other non-numeric value, such as "?", makes parseDouble throw
        // NumberFormatException.
        text = text.replaceAll("\\(\\d+\\)", "");
        return Double.parseDouble(text);
    }
}
