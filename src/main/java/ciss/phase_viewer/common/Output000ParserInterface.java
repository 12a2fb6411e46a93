package ciss.phase_viewer.common;

import java.io.File;

import org.apache.log4j.Logger;

/**
 *
 * OutputParserInterface for the program's output file: the energies, the CPU time and the
 * charge of one file become three tables of the graph (tables without rows are left out).
 *
 */

public class Output000ParserInterface extends OutputParserInterface {
  private static Logger logger = Logger.getLogger(Output000ParserInterface.class.getName());

  private File file;

  public Output000ParserInterface(String filename){
    // Made absolute so that getParent below gives a directory even for a bare file name.
    this.file = new File(filename).getAbsoluteFile();
  }

  public void parseOutput(){
    // Each table reads the whole file again with a parser of its own.
    Output000Parser energy = new Output000Parser(file.getPath(), Output000Parser.TYPE_ENERGY);
    energy.setTotalEnergy(true);
    energy.setKI(true);
    energy.setHA(true);
    energy.setXC(true);
    energy.setLO(true);
    energy.setNL(true);
    energy.setEW(true);
    energy.setPC(true);
    energy.setEdeltb(true);
    // iter_ionic and iter_electronic identify a row
    add(energy, 2);
    // iteration, rank and name_of_subroutine identify a row
    add(new Output000Parser(file.getPath(), Output000Parser.TYPE_CPU), 3);
    // iteration identifies a row
    add(new Output000Parser(file.getPath(), Output000Parser.TYPE_CHARGE), 1);
  }

  private void add(Output000Parser parser, int numIdent){
    parser.calculateNumColumns();
    parser.readFile();
    logger.debug(parser.getNumRows() + " rows: " + parser.getHeader());
    // A table without rows adds nothing to any list, so the lists keep only the kept tables.
    if (parser.getNumRows() == 0){
      return;
    }
    // Each addv call appends to a parallel list, and the same index across the lists describes one
    // table. All eight calls must run together, or the lists fall out of step.
    addvData(parser.getDataRow());
    addvNumRows(new Integer(parser.getNumRows()));
    addvNumCols(new Integer(parser.getNumColumns()));
    addvNumIdent(new Integer(numIdent));
    addvColName(parser.getColumnName());
    addvHeader(parser.getHeader());
    addvFileName(file.getName());
    addvDirectory(file.getParent());
  }
}
