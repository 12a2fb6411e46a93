package ciss.phase_viewer.common;

import ciss.phase_viewer.graph.MainPanel;

import java.util.Vector;

/**
 *
 * base class for parsers that pass their data to a MainPanel
 *
 */

public abstract class OutputParserInterface {

    // vector to store values that will be used to set to MainPanel
  private Vector vdata            = new Vector();
  /**
   * Each vector holds one entry per file; matching indexes across vectors describe the same file.
   */
  private Vector vnumRows         = new Vector();
  private Vector vnumCols         = new Vector();
  private Vector vnumIdent        = new Vector();
  private Vector vcolName         = new Vector();
  private Vector vheader          = new Vector();
  private Vector vfilename        = new Vector();
  private Vector vdirectory       = new Vector();
  private MainPanel graph         = new MainPanel();

   /**
   *
   * setter methods
   *
   */

  public void setvData(Vector vdata){
    // Stores the caller's vector itself; later add calls change that vector.
    this.vdata = vdata;
  }

  /**
   *
   * add a vector of data to the existing vector of data
   *
   */

  public void addvData(Vector vec){
    vdata.addElement(vec);
  }

  /**
   *
   * get vdata
   *
   */

  public Vector getvData(){
    return vdata;
  } 

  /**
   *
   * set vNumRows
   *
   */

  public void setvNumRows(Vector vnumRows){
    this.vnumRows = vnumRows;
  }

  public void addvNumRows(Integer numrows){
    vnumRows.addElement(numrows);
  }

  public Vector getvNumRows(){
    return vnumRows;
  }

  /**
   *
   * set vNumCols
   *
   */

  public void setvNumCols(Vector vnumCols){
    this.vnumCols = vnumCols;
  }

  public void addvNumCols(Integer numcols){
    vnumCols.addElement(numcols);
  }

  public Vector getvNumCols(){
    return vnumCols;
  }

  /**
   *
   * set vNumIdent
   *
   */

  public void setvNumIdent(Vector vnumIdent){
    this.vnumIdent = vnumIdent;
  }

  public void addvNumIdent(Integer numIdent){
    vnumIdent.addElement(numIdent);
  }

  public Vector getvNumIdent(){
    return vnumIdent;
  }

  /**
   *
   * set vColName 
   *
   */

  public void setvColName(Vector vcolName){
    this.vcolName = vcolName;
  }
  
  public void addvColName(Vector vec){
    vcolName.addElement(vec);
  }

  public Vector getvColName(){
    return vcolName;
  }

  /**
   *
   * set vHeader
   *
   */

  public void setvHeader(Vector vheader){
    this.vheader = vheader;
  }

  public void addvHeader(String str){
    vheader.addElement(str);
  }

  public Vector getvHeader(){
    return vheader;
  }

  /**
   *
   * set vDirectory
   *
   */

  public void setvDirectory(Vector vdirectory){
    this.vdirectory = vdirectory;
  }

  public void addvDirectory(String str){
    vdirectory.addElement(str);
  }

  public Vector getvDirectory(){
    return vdirectory;
  }

  /**
   *
   * set vFileName
   *
   */
  
  public void setvFileName(Vector vfilename){
    this.vfilename = vfilename;
  }

  public void addvFileName(String str){
    vfilename.addElement(str);
  }

  public Vector getvFileName(){
    return vfilename;
  }
  

  /**
   * The graph is loaded only when setDataToGraph succeeds. Otherwise a message is printed and the
   * graph is left unchanged.
   */
  public void createMainPanel(){
    // set all the variables to the graph, and create the graph
    if (setDataToGraph()){
      graph.setMode(MainPanel.MODE_LINES);
      graph.loadData_AUTO();
    } else {
      System.out.println("one or more of the data were not properly set");
    } 

  }

  public MainPanel getGraph(){
    return graph;
  }

  /**
   * vcolName is the only vector allowed to be empty. All others must hold at least one entry, or
   * nothing is passed to the graph.
   */
  private boolean setDataToGraph(){
    // if each of the variables all have data in it, then set the variables to graph
    boolean v_stat = false;
    if (vdata.size() != 0 && vnumRows.size() != 0 && 
	vnumCols.size() != 0 && vnumIdent.size() != 0 && 
	vheader.size() != 0 && vfilename.size() != 0 && 
	vfilename.size() != 0 && vdirectory.size() != 0){
      graph.setvFileName(vfilename);
      graph.setvDirectory(vdirectory);
      graph.setvData(vdata);
      graph.setvNumRows(vnumRows);
      graph.setvNumCols(vnumCols);
      graph.setvNumIdent(vnumIdent);
      graph.setvColName(vcolName);
      graph.setvHeader(vheader);
      v_stat = true;
    }   
    return v_stat;
    
  }
  
  /**
   * Subclasses fill the vectors here before createMainPanel is called.
   */
  public abstract void parseOutput();
}
