package ciss.phase_viewer.atomcoord;

import ciss.phase_viewer.common.VectorOperations;
import ciss.phase_viewer.inputinterface.InputInterface;

import java.text.DecimalFormat;

import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * a class to encapsulate a unit cell and
 * some methods.
 *
 */
public class Cell
{
    /** loggger */
    private static Logger logger = Logger.
                                   getLogger(Cell.class.getName());
    /** a_vec, b_vec, c_vec scheme */
    public static final int CELL_VEC = 0;
    /** a, b, c, alpha, beta, gamma scheme */
    public static final int CELL_ABC = 1;
    /** cell scheme */
    private int cellScheme = CELL_VEC;
    /** a_vec, b_vec, c_vec or a,b,c,alpha,beta,gamma */
    private String[][] cell;
    /** the offset to shift... */
    private double[] cellOffset = {
                                      0.0, 0.0, 0.0};
    /** format for precision */
    private DecimalFormat dformat = new DecimalFormat("#.##########");

    /**
     * a constructor
     *
     * @param cell an a_vec, b_vec, c_vec or a,b,c,alpha,beta,gamma
     * array
     * @param cellScheme the scheme used, either CELL_VEC or CELL_ABC
     */
    public Cell(String[][] cell, int cellScheme)
    {
        // Stores the given array itself, so later changes to it, whether through getCell() or by
        // the caller, show in this cell. The rows are three vectors for CELL_VEC, or the lengths
        // and then the angles for CELL_ABC.
        this.cell = cell;
        this.cellScheme = cellScheme;
    }

    /**
     * constructor
     *
     *
     */
    public Cell(String aLength, String bLength, String cLength,
                String alpha, String beta, String gamma)
    {
        // Row 0 holds a, b and c, and row 1 holds alpha, beta and gamma. getReciprocalLattice
        // reads the angles in degrees.
        this.cellScheme = CELL_ABC;
        this.cell = new String[2][3];
        cell[0][0] = aLength;
        cell[0][1] = bLength;
        cell[0][2] = cLength;
        cell[1][0] = alpha;
        cell[1][1] = beta;
        cell[1][2]  = gamma;
    }

    /**
     * constructor
     *
     *
     */
    public Cell(String[] aVec, String[] bVec, String[] cVec)
    {
        this.cellScheme = CELL_VEC;
        this.cell = new String[3][3];
        // The caller's arrays become the rows as they are. createFrom(Element) may pass rows
        // longer than three, and getDouble and getXMLElement never read the extra entries.
        cell[0] = aVec;
        cell[1] = bVec;
        cell[2] = cVec;
    }

    /**
     * constructor
     *
     */
    public Cell(double aLength, double bLength, double cLength,
                double alpha, double beta, double gamma)
    {
        this.cellScheme = CELL_ABC;
        this.cell = new String[2][3];
        cell[0][0] = Double.toString(aLength);
        cell[0][1] = Double.toString(bLength);
        cell[0][2] = Double.toString(cLength);
        cell[1][0] = Double.toString(alpha);
        cell[1][1] = Double.toString(beta);
        cell[1][2] = Double.toString(gamma);
    }

    /**
     * constructor
     *
     */
    public Cell(double[] aVec, double[] bVec, double[] cVec)
    {
        this.cellScheme = CELL_VEC;
        this.cell = new String[3][3];
        for (int i = 0; i < 3; i++)
        {
            cell[0][i] = Double.toString(aVec[i]);
            cell[1][i] = Double.toString(bVec[i]);
            cell[2][i] = Double.toString(cVec[i]);
        }
    }

    /**
     * get a copy
     *
     * @return a copy
     */
    public Cell getCopy()
    {
        // The new Cell holds its own String[][], so an entry edited through getCell() on one does
        // not change the other.
        String[][] buf = new String[cell.length][];
        for (int i = 0; i < cell.length; i++)
        {
            buf[i] = cell[i].clone();
        }
        return new Cell(buf, cellScheme);
    }

    /**
     * get the cell scheme used
     *
     * @return the cell scheme used
     */
    public int getCellScheme()
    {
        return cellScheme;
    }

    /**
     * get the underlying cell string array
     *
     * @return the underlying cell string array
     */
    public String[][] getCell()
    {
        return cell;
    }

    /**
     * get a double array representation of this.
     *
     * @return a double array representation of this. null if
     * failed to do it
     */
    public double[][] getDouble()
    {
        // get size
        int irow = 3;
        // CELL_ABC has two rows (lengths, then angles) and CELL_VEC has three (vectors). Every row
        // is read as three entries.
        if (cellScheme == CELL_ABC)
        {
            irow = 2;
        }

        double[][] ret = new double[irow][3];
        for (int i = 0; i < irow; i++)
        {
            for (int j = 0; j < 3; j++)
            {
                try
                {
                    ret[i][j] = Double.parseDouble(cell[i][j]);
                }
                catch (NumberFormatException nfe)
                {
                    // something wrong
                    logger.warn("failed to get a " +
                                "'double' representation of " +
                                "cell");
                    // One unparsable entry fails the whole conversion, and no partially filled
                    // array is returned.
                    return null;
                }
            }
        }

        return ret;
    }

    /**
     * get a reciprocal lattice vector representation of the cell.
     * if the data is in 'vec' scheme, the cell vectors are used
     * as they are. If not, the cell vectors are reconstructed from
     * the cell lengths and angles.
     *
     * @return a reciprocal lattice vector representation
     */
    public double[][] getReciprocalLattice()
    {
        // get "double" data
        double[][] dcell = this.getDouble();
        double[][] cellVec = null;

        // check
        if (dcell == null)
        {
            return null;
        }
        // A single row cannot describe a cell.
        if (dcell.length < 2)
        {
            return null;
        }

        // branch
        if (dcell.length == 2)
        {
            // it provides cell lengths, and angles
            double[] cellLength = dcell[0];
            // Angles are taken in degrees.
            final double alpha = dcell[1][0] * (Math.PI / 180.0);
            final double beta = dcell[1][1] * (Math.PI / 180.0);
            final double gamma = dcell[1][2] * (Math.PI / 180.0);

            // reconstruct cell vectors
            double temp = 0.0;
            cellVec = new double[3][3];
            for (int i = 0; i < 3; i++)
            {
                for (int j = 0; j < 3; j++)
                {
                    cellVec[i][j] = 0.0;
                }
            }
            // Builds unit-length vectors with a along x and b in the xy plane. c gets the
            // remaining components so that its angles to a and b are beta and alpha. For alpha =
            // beta = gamma = 90 this gives the identity matrix, up to rounding of cos(90°).
            cellVec[0][0] = 1.0;
            cellVec[1][0] = Math.cos(gamma);
            cellVec[2][0] = Math.cos(beta);
            cellVec[1][1] = Math.sin(gamma);
            temp = (Math.cos(alpha) - Math.cos(beta)*Math.cos(gamma)) /
                   (Math.sin(gamma));
            // set to y
            cellVec[2][1] = temp;
            // set to z
            cellVec[2][2] = Math.sqrt(Math.sin(beta)*Math.sin(beta) -
                                      temp*temp);
            // scale by the cell lengths
            for (int i = 0; i < 3; i++)
            {
                for (int j = 0; j < 3; j++)
                {
                    // Row j is vector j, so it is scaled by length j. With a = 2, (1, 0, 0)
                    // becomes (2, 0, 0).
                    cellVec[j][i] *= cellLength[j];
                }
            }
        }
        else if (dcell.length == 3)
        {
            // it provides cell vectors themselves
            cellVec = dcell;
        }

        // check
        if (cellVec == null)
        {
            return null;
        }

        // OK, get recip vector...

        // compute some intermediate 
        double[] b_cross_c = VectorOperations.crossProduct(cellVec[1],
                                                           cellVec[2]);
        // These are the reciprocal vectors b1 = 2π (b × c) / V and its cyclic forms, so a_i · b_j
        // is 2π when i equals j and 0 otherwise.
        double[] c_cross_a = VectorOperations.crossProduct(cellVec[2],
                                                           cellVec[0]);
        double[] a_cross_b = VectorOperations.crossProduct(cellVec[0],
                                                           cellVec[1]);

        // volume
        double volume = VectorOperations.dotProduct (cellVec[0], b_cross_c);

        // check, if volume == 0.0 return null
        if (volume == 0.0)
        {
            return null;
        }

        // okay
        double twoPI = 2.0*Math.PI;
        // For a cubic cell with edge 2, the volume is 8 and the factor is π/4, so b × c = (4, 0,
        // 0) becomes (π, 0, 0), which is 2π/2.
        double factor = twoPI/volume;

        // scale by 2pi/volume
        for (int i = 0; i < 3; i++)
        {
            b_cross_c[i] *= factor;
            c_cross_a[i] *= factor;
            a_cross_b[i] *= factor;
        }

        // okay, done
        double [][] ret = new double [3][3];
        ret[0] = b_cross_c;
        ret[1] = c_cross_a;
        ret[2] = a_cross_b;

        return ret;
    }

    /**
     * set cell offset
     *
     * @param offset offset
     */
    public void setCellOffset(double[] offset)
    {
        // Stores the caller's array itself, not a copy.
        this.cellOffset = offset;
    }

    /**
     * get cell offset
     *
     * @return current cell offset
     */
    public double[] getCellOffset()
    {
        return cellOffset;
    }

    /**
     * get XML definition of this.
     *
     * @return XML definition of this
     */
    public Element getXMLElement()
    {
        Element element = new Element("cell");

        // Vector rows are written as space-separated triples, the form createFrom(Element) splits
        // on whitespace, so the output can be read back.
        if (cellScheme == CELL_VEC)
        {
            // add 
            Element a = new Element("a_vec").
                        setText(cell[0][0] + " " +
                                cell[0][1] + " " +
                                cell[0][2]);
            Element b = new Element("b_vec").
                        setText(cell[1][0] + " " +
                                cell[1][1] + " " +
                                cell[1][2]);
            Element c = new Element("c_vec").
                        setText(cell[2][0] + " " +
                                cell[2][1] + " " +
                                cell[2][2]);
            element.addContent(a);
            element.addContent(b);
            element.addContent(c);
        }
        else
        {
            Element a = new Element("a").
                        setText(cell[0][0]);
            Element b = new Element("b").
                        setText(cell[0][1]);
            Element c = new Element("c").
                        setText(cell[0][2]);
            Element alpha = new Element("alpha").
                        setText(cell[1][0]);
            Element beta = new Element("beta").
                        setText(cell[1][1]);
            Element gamma = new Element("gamma").
                        setText(cell[1][2]);

            element.addContent(a);
            element.addContent(b);
            element.addContent(c);
            element.addContent(alpha);
            element.addContent(beta);
            element.addContent(gamma);
        }

        return element;
    }
    

    /**
     * create a Cell[] whose size is up to 2,
     * from given Element.
     * check the size or contents no-null-ness
     * when using.
     * cell[0] contains vec if exists, cell[1] contains
     * abc if exists.
     *
     * @param elem element
     *
     * @return a Cell[] whose size is up to 2,
     */
    public static Cell[] createFrom(Element elem)
    {
        // Slot 0 takes the vector form and slot 1 the a, b, c form. Either may stay null, and both
        // are filled when the element carries both.
        Cell[] ret = new Cell[2];

        // try with vec
        String avec = elem.getChildTextTrim("a_vec");
        String bvec = elem.getChildTextTrim("b_vec");
        String cvec = elem.getChildTextTrim("c_vec");
        if ((avec != null) &&
            (bvec != null) &&
            (cvec != null))
        {
            // split
            String[] aarray = avec.split("\\s+");
            String[] barray = bvec.split("\\s+");
            String[] carray = cvec.split("\\s+");
            if ((aarray != null) && (aarray.length >= 3) &&
                (barray != null) && (barray.length >= 3) &&
                (carray != null) && (carray.length >= 3))
            {
                ret[0] = new Cell(aarray, barray, carray);
            }
        }

        // get abc
        String a = elem.getChildTextTrim("a");
        String b = elem.getChildTextTrim("b");
        String c = elem.getChildTextTrim("c");
        String alpha = elem.getChildTextTrim("alpha");
        String beta = elem.getChildTextTrim("beta");
        String gamma = elem.getChildTextTrim("gamma");

        // check
        if ((a != null) && a.length() != 0 &&
            (b != null) && b.length() != 0 &&
            (c != null) && c.length() != 0 &&
            (alpha != null) && alpha.length() != 0 &&
            (beta != null) && beta.length() != 0 &&
            (gamma != null) && gamma.length() != 0)
        {
            ret[1] = new Cell(a,b,c,alpha,beta,gamma);
        }

        return ret;
    }

    /**
     * create a Cell instance
     *
     * @param inputInterface input interface used
     *
     * @return a Cell instance
     */
    public static Cell createFrom(InputInterface inputInterface)
    {
        // first try the vec forms
        String avec = inputInterface.
                      getInputInterfacePrimitiveEntry("structure.unit_cell.a_vector").
                      getValue();
        String a = inputInterface.
                      getInputInterfacePrimitiveEntry("structure.unit_cell.a").
                      getValue();
        // branch
        if (avec.trim().length() != 0)
        {
            // now try with vec scheme
            String bvec = inputInterface.
                          getInputInterfacePrimitiveEntry("structure.unit_cell.b_vector").
                          getValue();
            String cvec = inputInterface.
                          getInputInterfacePrimitiveEntry("structure.unit_cell.c_vector").
                          getValue();

            try
            {
                // split
                String[] av = avec.split("\\s+"); 
                String[] bv = bvec.split("\\s+"); 
                String[] cv = cvec.split("\\s+"); 
                // Only the first three tokens count. Fewer raise ArrayIndexOutOfBoundsException,
                // which is caught below.
                double[] dav = {Double.parseDouble(av[0]),
                          Double.parseDouble(av[1]),
                          Double.parseDouble(av[2])};
                double[] dbv = {Double.parseDouble(bv[0]),
                          Double.parseDouble(bv[1]),
                          Double.parseDouble(bv[2])};
                double[] dcv = {Double.parseDouble(cv[0]),
                          Double.parseDouble(cv[1]),
                          Double.parseDouble(cv[2])};
                return new Cell(dav, dbv, dcv);
            }
            catch (NumberFormatException nfe)
            {
                // A malformed vector form returns null rather than falling back to a, b, c.
                return null;
            }
            catch (ArrayIndexOutOfBoundsException ai)
            {
                return null;
            }
        }
        else if (a.trim().length() != 0)
        {
            // using a, b, c
            String b = inputInterface.
                       getInputInterfacePrimitiveEntry("structure.unit_cell.b").
                       getValue();
            String c = inputInterface.
                       getInputInterfacePrimitiveEntry("structure.unit_cell.c").
                       getValue();
            String alpha = inputInterface.
                       getInputInterfacePrimitiveEntry("structure.unit_cell.alpha").
                       getValue();
            String beta = inputInterface.
                       getInputInterfacePrimitiveEntry("structure.unit_cell.beta").
                       getValue();
            String gamma = inputInterface.
                       getInputInterfacePrimitiveEntry("structure.unit_cell.gamma").
                       getValue();

            try
            {
                // The angles are passed on unconverted, and getReciprocalLattice later reads them
                // as degrees.
                return new Cell(Double.parseDouble(a),
                                Double.parseDouble(b),
                                Double.parseDouble(c),
                                Double.parseDouble(alpha),
                                Double.parseDouble(beta),
                                Double.parseDouble(gamma));
            }
            catch (NumberFormatException nfe)
            {
                return null;
            }
        }
        else
        {
            // nothing available
            return null;
        }
    }

    /**
     * get string representation
     *
     * @return string representation
     */
    @Override
    public String toString()
    {
        String[][] ce = this.getCell();
        String ret = "";
        for (int i = 0; i < ce.length; i++)
        {
            for (int j = 0; j < ce[i].length; j++)
            {
                // Null entries are skipped, and each row ends with the platform line separator.
                if (ce[i][j] != null)
                {
                    ret += " " + ce[i][j] + " ";
                }
            }
            ret += System.getProperty("line.separator");
        }

        return ret;
    }
}
