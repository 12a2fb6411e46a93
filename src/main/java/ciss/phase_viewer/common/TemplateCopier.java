/*
 * Lets the user pick a template file with a file chooser and copies it over the target path,
 * asking first when the target already exists. The target path and the template directory are set
 * through the constructor or the setters, and both must be set before copyTemplate runs.
 * copyTemplate returns true only after a copy that did not throw.
 */
package ciss.phase_viewer.common;

import ciss.phase_viewer.mainpanel.Desk;

import java.awt.Component;
import java.io.File;

import javax.swing.JOptionPane;

public class TemplateCopier{
    private Object parent;
    private String toCopy;
    private String toCopyName;
    private String curDir;
    private String templateDir;
    private String selectedFile;
    private String selectedFileName;
    private final String FS  = System.getProperty("file.separator");
    public TemplateCopier(Object parent){
	this.parent = parent;
    }

    /**
     * Splits the target path into its parent directory and file name, in the same way as
     * setToCopy.
     */
    public TemplateCopier(Object parent, String toCopy){
	this.parent = parent;
	this.toCopy = toCopy;
	File file = new File(toCopy);
	curDir = file.getParent();
	toCopyName = file.getName();
    }
    
    public void setToCopy(String toCopy){
	this.toCopy = toCopy;
	File file = new File(toCopy);
	curDir = file.getParent();
	toCopyName = file.getName();
    }

    public void setTemplatePath(String templateDir){
	this.templateDir = templateDir;
    }
    
    public boolean copyTemplate(){
	ChaseFileChooser filechooser = new ChaseFileChooser(true);
	filechooser.setDialogType(ChaseFileChooser.CUSTOM_DIALOG);
	filechooser.setDialogTitle("copy template file");
	filechooser.setCurrentDirectory(new File(templateDir));
	filechooser.setFileSelectionMode ( ChaseFileChooser.FILES_ONLY );
	// The parent must be a Component, because it is cast here for the dialog.
	int returnVal = filechooser.showDialog((Component)parent, "open" );
	if ( returnVal == ChaseFileChooser.APPROVE_OPTION ) {
	    selectedFile = filechooser.getSelectedFile().getAbsolutePath();
	    selectedFileName =  new File ( selectedFile ).getName();
	}else{
	    return false;
	}
	
	// A target that does not exist is copied without asking.
	int selected = JOptionPane.YES_OPTION;
	if(new File(toCopy).exists()){
	    selected = JOptionPane.showInternalConfirmDialog(Desk.getDesktop(),
							     "overwrite?",
							     "confirmation",
							     JOptionPane.YES_NO_OPTION,
							     JOptionPane.QUESTION_MESSAGE);
	}
	
	// Returns false on cancel, on a declined overwrite, or when the copy throws.
	if(selected == JOptionPane.YES_OPTION){
	    try{
		ExternalProgramExecuter.copy(selectedFile, toCopy);
	    }catch(Exception exception){
		exception.printStackTrace();
		return false;
	    }
	}else{
	    return false;
	}
	return true;
    }
}
