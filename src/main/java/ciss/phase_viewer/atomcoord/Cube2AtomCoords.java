package ciss.phase_viewer.atomcoord;

import ciss.phase_viewer.common.ElementInfo;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * cube file to atomcoord converter
 *
 */
public class Cube2AtomCoords
{
    /** logger */
    private Logger logger = Logger.getLogger(Cube2AtomCoords.class.getName());
    /** filename of this file */
    private String fileName;
    /** AtomCoords instance reflecting data from the cube file */
    private AtomCoords coords;

    /** constructor */
    public Cube2AtomCoords(String fileName)
    {
        // Nothing is read until getAtomCoords is called.
        this.fileName = fileName;
    }

    /** line number currently parsing */
    private int lineCount;
    /** atom parse end flag */
    private boolean atomParseEnd;
    /** molecular orbital parse end flag */
    private boolean molecularOrbitalParseEnd;
    /** molecular orbital indices */
    private Vector molinds;
    /** count the number of data for one set of charge density */
    private int numdensitydata;
    /** initialize */
    {
        // molecularOrbitalParseEnd starts true so ordinary files go straight from the atoms to
        // density values; parseFirstRow clears it for a negative atom count. numdensitydata starts
        // at 1 because parseCell multiplies the three grid counts into it.
        atomParseEnd = false;
        molecularOrbitalParseEnd = true;
        coords = null;
        lineCount = 0;
        numdensitydata = 1;
    }
    /** a vector collecting density data string. it may serve
     * multiple orbitals so you may need to split it into 
     * pieces according to the data numbers per point! */
    private Vector densityVector = new Vector();
    /** a matrix containing charge density.
     * the first subscription corresponds to
     * the data set (orbital), second corresponds
     * to point index */
    private float[][] chargeDensity;
    /** first title */
    private String title = "";
    /** second title */
    private String comment = "";

    /** volumetric data corresponding to this.  it may correspond to a mo */
    private VolumetricData vdata;

    /**
     * get atomcoord by parsing this cube file.
     *
     * @return an AtomCoord instance
     */
    public AtomCoords getAtomCoords()
    {
        // check: each call parses the file anew, from the state the initializer sets, into a new
        // instance
        lineCount = 0;
        atomParseEnd = false;
        molecularOrbitalParseEnd = true;
        isMolecularOrbital = false;
        numdensitydata = 1;
        toBohr = 1.0;
        chargeDensity = null;
        densityVector.clear();
        vdatas.clear();
        coords = new AtomCoords();

        // set everything to Cartesian
        coords.isCart(true);
        coords.setUnit(AtomCoords.BOHR);

        // okay, parse this file
        // the file may be large so line-by-line parse
        FileReader freader = null;
        BufferedReader breader = null;
        try
        {
            freader = new FileReader(fileName);
            breader = new BufferedReader(freader);

            // read first two lines, which contain just titles
            title = breader.readLine();
            comment = breader.readLine();
            breader.close();

            // okay, start
            breader = new BufferedReader(new FileReader(fileName));
            String line = null;
            // lineCount tracks the cube layout: lines 0–1 are titles, line 2 holds the atom count
            // and origin, lines 3–5 the grid axes, and the next numAt lines the atoms. Orbital
            // files then have one line of orbital indices, and everything after is density values.
            while ((line = breader.readLine()) != null)
            {
                // molecular orbital files (negative atom count) carry
                // a line of orbital indices between the atoms and the
                // volumetric data.

                if (atomParseEnd && molecularOrbitalParseEnd) {
                    // continue parsing the charge density

                    // split by blanks
                    String[] density = line.trim().split("\\s+");
                    // add them to charge density vector
                    if (density != null) {
                        for (int i = 0; i < density.length; i++) {
                            densityVector.addElement(density[i]);
                        }
                    }
                }
                else if (atomParseEnd && isMolecularOrbital)
                {
                    // mark the orbital index line as parsed
                    molecularOrbitalParseEnd = true;
                    // The first token is not stored. The rest become orbital indices in file
                    // order, matched by position to the density data sets.
                    String[] molorbs = line.trim().split("\\s+");
                    molinds = new Vector();

                    if (molorbs.length >= 2)
                    {
                        for (int i = 1; i < molorbs.length; i++)
                        {
                            molinds.add(molorbs[i]);
                        }
                    }
                }
                else
                {
                    // it regards this line as a line
                    // on atomcoords
                    parseLine(line.trim());
                }

                // Counts every line, density lines included.
                lineCount++;
            }
        }
        catch (IOException ioe)
        {
            // Header errors from parseLine arrive as IOException, so a bad header yields null.
            logger.error("error in parsing file: " + fileName);
            ioe.printStackTrace();
            return null;
        }
        catch (Exception exc)
        {
            // Any other exception is printed, and processing goes on with whatever was parsed so
            // far.
            exc.printStackTrace();
        }
        finally
        {
            try
            {
                breader.close();
                freader.close();
            }
            catch (Exception exc)
            {
            }
        }

        // create an atomcoords

        // compute cell
        createAtomCoords();

        return coords;
    }

    /**
     * 
     * create chargeDensity[][]
     *
     */
    private void createChargeDensityArray() {

        if (densityVector.size() == 0) {
            logger.warn("no charge info found.");
        }
        else {
            logger.debug("number of 'density points': " + densityVector.size());
            // now create
            int nchargedata = densityVector.size() / numdensitydata;
            this.chargeDensity = new float[nchargedata][numdensitydata];

            try {
                // the values of all data sets are interleaved point by point
                for (int i = 0; i < nchargedata; i++) {
                    for (int j = 0; j < numdensitydata; j++) {
                        this.chargeDensity[i][j] =
                            Float.parseFloat(((String)densityVector.elementAt(j * nchargedata + i)).
                                             replace('D', 'E'));
                    }
                }
            }
            catch (NumberFormatException exc)
            {
                // The array stays in place, and entries after the bad value keep 0.0f.
                logger.error("found non-float value for charge density.");
            }
        }
    }

    /** a vector for voldata */
    private Vector vdatas = new Vector();
    /** number of atoms */
    private int numAt;
    /**
     * create atom coords from parsed entries
     *
     */
    private void createAtomCoords() {
        // compute cell vectors in Bohr
        String[][] strcell = new String[3][3];
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                // deltaCell holds axis steps in Ångström (see parseCell). Step times count gives
                // the edge length, which is then divided by the Bohr radius in Ångström to yield
                // Bohr. A 0.2 Bohr step on 50 points gives 0.10584 Å × 50 = 5.29 Å, which is 10
                // Bohr.
                strcell[i][j] =
                    String.valueOf(deltaCell[i][j] * nCell[i] /
                                   0.52917725F);
            }
        }
        // now create Cell[] from this
        Cell cell = new Cell(strcell[0], strcell[1], strcell[2]);
        coords.setCell(cell);

        // now add atom positions
        for (int i = 0; i < numAt; i++) {
            double[] tmp = new double[3];
            for (int j = 0; j < 3; j++) {
                // Positions are made relative to the grid origin, in Bohr.
                tmp[j] = ((double)atomPos[i][j] - (double)origin[j]) * toBohr;
            }
            Atom atom = new Atom(elementName[i], tmp);
            // The second atom column is truncated to int.
            atom.setNumValenceElectrons((int)numValenceElectrons[i]);
            coords.getAtomList().addAtom(atom);
        }

        // Cartesian Bohr to Angstrom.
        coords.convert(AtomCoords.CARTESIAN_FLAG | AtomCoords.BOHR_FLAG, AtomCoords.ANGSTROM_FLAG);

        createChargeDensityArray();
        // Null when no density values were found.
        if (chargeDensity == null) {
            return;
        }
        for (int i = 0; i < chargeDensity.length; i++) {
            // create voldata
            vdata =
                new VolumetricData(chargeDensity[i], nCell, deltaCell,
                                   origin);
            // add to coordinate
            coords.setChargeDensity(vdata);

            // may be a molecular orbital file
            if (this.isMolecularOrbital)
            {
                vdata.setMode(VolumetricData.MOLECULAR_ORBITAL);
                // Needs at least one orbital index per data set, or get(i) throws.
                vdata.addMolecularOrbitalIndex(this.molinds.get(i));
            }
            vdatas.add(vdata);
        }
    }

    /**
     * get charge density corresponding to the this file
     *
     * @return charge density corresponding to the this file
     */
    public VolumetricData getChargeDensity() {
        // With no data set the array is empty, and indexing it throws.
        return getChargeDensities()[0];
    }

    /**
     * get an array of volumetric data related to this coords.
     * usually it returns only one, but if this file defines
     * many mo, returns more.
     *
     * @return an array of volumetric data related to this.
     */
    public VolumetricData[] getChargeDensities() {
        VolumetricData[] vd = new VolumetricData[vdatas.size()];
        for (int i = 0; i < vd.length; i++) {
            vd[i] = (VolumetricData)vdatas.get(i);
        }

        return vd;
    }

    // the header rows are parsed into these temporal arrays
    // and committed once the atoms are read.

    /** number of grid points along each cell vector */
    private int[] nCell = new int[3];
    /** cell vector */
    private float[][] deltaCell = new float[3][3];
    /** number of valence electrons */
    private float[] numValenceElectrons;
    /** atom coords */
    private float[][] atomPos;
    /** element symbols */
    private String[] elementName;
    /** origin coord */
    private float[] origin = new float[3];
    /** factor from the file's length unit to Bohr (atoms and origin are in the file's unit) */
    private double toBohr = 1.0;

    /**
     * allocate arrays based on initialized numAt
     */
    private void allocateArrays() {
        // Must run after numAt has lost its sign and before any atom row is parsed.
        numValenceElectrons = new float[numAt];
        atomPos = new float[numAt][3];
        elementName = new String[numAt];
    }

    /**
     * parse a line
     *
     * @param line line
     *
     * @exception IOException if fails to parse the line
     */
    private void parseLine(String line) throws IOException {
        // check num
        if (lineCount <= 1) {
            // Lines 0 and 1 are titles.
            return;
        }

        // split by blanks
        String[] arline = line.split("\\s+");

        if (arline == null || arline.length == 0) {
            // unexpected, just give up
            throw new IOException();
        }

        if (lineCount == 2) {
            // this should be the first row
            if (!parseFirstRow(arline)) {
                // there may something wrong
                throw new IOException();
            }
        }
        else if (lineCount >= 3 && lineCount <= 5) {
            // cell
            if (!parseCell(arline)) {
                // something wrong
                throw new IOException();
            }
        }
        else if (lineCount >= 6 && lineCount < 6 + numAt) {
            // atoms
            if (!parseAtoms(arline)) {
                // something wrong
                throw new IOException();
            }
            // flag the end of atoms
            if (lineCount == numAt + 5) {
                // numAt + 5 is the last atom line, since atoms start at line 6.
                atomParseEnd = true;
            }
        }
    }

    /**
     * parse Atoms
     *
     * @param arline array of strings, presumably containing 5 entries
     *
     * @return true if successfully parsed, false if otherwise
     */
    private boolean parseAtoms(String[] arline) {
        // arline should contain 5 entries
        if (arline.length < 5) {
            return false;
        }
        // get atomic Number
        int atnum = 0;
        try {
            // Parsed as float and then truncated, so "6.000000" gives 6.
            atnum = (int)Float.parseFloat(arline[0]);
            // Atom i is on line 6 + i.
            this.numValenceElectrons[lineCount - 6] =
                    Float.parseFloat(arline[1]);
            for (int i = 0; i < 3; i++) {
                this.atomPos[lineCount - 6][i] =
                        Float.parseFloat(arline[i + 2]);
            }
        }
        catch (NumberFormatException nfe) {
            nfe.printStackTrace();
            return false;
        }
        catch (ArrayIndexOutOfBoundsException aiobe) {
            aiobe.printStackTrace();
            return false;
        }
        // get element symbols
        ElementInfo ei = ElementInfo.getElementInfo();
        elementName[lineCount - 6] = ei.getSymbolFromNumber(atnum);
        return true;
    }

    /** flag whether this is a molecular orbital file */
    private boolean isMolecularOrbital = false;

    /**
     * parse the first row
     *
     * @param arline array of strings, presumably containing 4 entries
     *
     * @return true if successfully parsed, false if otherwise
     */
    private boolean parseFirstRow(String[] arline) {
        if (arline.length < 4) {
            return false;
        }
        String num = arline[0];
        try {
            numAt = Integer.parseInt(num);
            // A negative atom count marks an orbital file, whose orbital index line follows the
            // atoms.
            if (numAt < 0) {
                this.isMolecularOrbital = true;
                this.molecularOrbitalParseEnd = false;
                numAt *= -1;
            }
        }
        catch (NumberFormatException nfe) {
            logger.error("invalid numAt.");
            return false;
        }
        // then allocate arrays
        allocateArrays();

        // origin
        try {
            // Only three origin values are read, and any further tokens are ignored.
            origin[0] = Float.parseFloat(arline[1]);
            origin[1] = Float.parseFloat(arline[2]);
            origin[2] = Float.parseFloat(arline[3]);
        }
        catch (NumberFormatException nfe) {
            logger.error("invalid origin.");
            return false;
        }
        return true;
    }

    /**
     * parse Cell
     *
     * @param arline array of strings, presumably containing 4 entries
     *
     * @return true if successfully parsed, false if otherwise
     */
    private boolean parseCell(String[] arline) {
        // there should be 4 entities
        if (arline.length < 4) {
            //error
            return false;
        }
        try {
            // Lines 3, 4 and 5 give axes 0, 1 and 2.
            nCell[lineCount - 3] = Integer.parseInt(arline[0]);
            // now it should check the value to locate the units!
            float factor =
                0.52917725F;
            // A positive count means the step is in Bohr and is converted to Ångström; a negative
            // count means it is already in Ångström. Either way deltaCell ends up in Ångström and
            // the count is stored positive.
            if (nCell[lineCount - 3] < 0) {
                // the original cube file is already in angstrom
                factor = 1f;
                toBohr = 1f / 0.52917725F;
                nCell[lineCount - 3] *= -1;
            }
            // compute datanum per points
            numdensitydata *= nCell[lineCount - 3];
            for (int i = 0; i < 3; i++) {
                deltaCell[lineCount - 3][i] =
                        Float.parseFloat(arline[i + 1]) * factor;
            }
        }
        catch (NumberFormatException npe) {
            npe.printStackTrace();
            return false;
        }
        catch (ArrayIndexOutOfBoundsException aiob) {
            aiob.printStackTrace();
            return false;
        }
        return true;
    }

}
