/*
 * Reads, rewrites and runs script files whose leading block comment holds marker-delimited
 * description, input and necessary-files sections, followed by the BeanShell body. The section
 * readers scan line by line from a start marker to the matching end marker. saveScript rebuilds
 * the header from a new description and input, carrying over the necessary-files section and body
 * read by getNecessaryFilesStr and getScriptText. Copy and removal of necessary files both use the
 * pairs from getNecessaryFiles.
 */
package ciss.phase_viewer.scripting;

import bsh.EvalError;
import bsh.Interpreter;

import ciss.phase_viewer.common.ConstParameters;
import ciss.phase_viewer.common.ExternalProgramExecuter;
import ciss.phase_viewer.common.Utils;
import ciss.phase_viewer.inputinterface.DataManager;
import ciss.phase_viewer.inputinterface.InputInterface;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.Logger;

public class ScriptUtils {
    private static Logger logger = Logger.getLogger(ScriptUtils.class.getName());
    /**
     * The description and input readers match section markers against whole trimmed lines; the two
     * necessary-files readers match them only as line prefixes.
     */
    private static String BEGIN_DESCRIPTION = "BEGIN_DESCRIPTION";
    private static String END_DESCRIPTION = "END_DESCRIPTION";
    private static String BEGIN_INPUT = "BEGIN_INPUT";
    private static String END_INPUT = "END_INPUT";
    private static String BEGIN_NECESSARY_FILES = "BEGIN_NECESSARY_FILES";
    private static String END_NECESSARY_FILES = "END_NECESSARY_FILES";
    private static String BEGIN_BCOMMENT = "/*";
    private static String END_BCOMMENT = "*/";

    private ScriptUtils(){
    }
    /**
     * Collects the lines between BEGIN_INPUT and END_INPUT, each followed by the platform line
     * separator, writes them to a temporary file and parses that file with DataManager; returns
     * null if reading or writing fails.
     */
    public static InputInterface getInputInterfaceFrom(String file){
        BufferedReader reader = null;
        boolean inInput = false;
        String inputString = "";
        try{
            reader = new BufferedReader(new FileReader(file));
            String string = "";
            while((string = reader.readLine()) != null){
                if(string.trim().equals(BEGIN_INPUT)){
                    inInput = true;
                    continue;
                }else if(string.trim().equals(END_INPUT)){
                    break;
                }
                if(inInput){
                    inputString += string + System.getProperty("line.separator");
                }

            }
        }catch(IOException ioe){
            logger.error(ioe);
            return null;
        }finally{
            try{
                if(reader != null){
                    reader.close();
                }
            }catch(IOException ioe){
                logger.error(ioe);
                return null;
            }
        }

        File tmpFile = getTmpFile();
        logger.debug("tmpfile name: " + tmpFile.getAbsolutePath());
        BufferedWriter writer = null;
        try{
            writer = new BufferedWriter(new FileWriter(tmpFile)); 
            // Writes all but the last character, dropping the final separator character: for "a=1"
            // plus a newline (length 4) only "a=1" is written; with an empty section the length is
            // -1 and BufferedWriter writes nothing.
            writer.write(inputString, 0, inputString.length()-1);
        }catch(IOException ioe){
            logger.error(ioe);
            return null;
        }finally{
            try{
                writer.close();
            }catch(IOException ioe){
                logger.error(ioe);
                return null;
            }
        }
        DataManager dm = new DataManager(tmpFile.getAbsolutePath());
        dm.parse();
        InputInterface inputInterface = dm.getInputInterface();
        tmpFile.delete();
        if (inputInterface != null){
            inputInterface.writeNullValue(true);
        }
        return inputInterface;
	}
    /**
     * Parses the lines between the necessary-files markers as "from->to" pairs into parallel
     * arrays under "from" and "to"; lines without an arrow are skipped, and null means the file
     * could not be opened or held no pair. Example: "data/x.in->x.in" gives from "data/x.in" and
     * to "x.in"; parts are not trimmed, so spaces around the arrow stay in the names.
     */
    private static HashMap getNecessaryFiles(String file){
        Vector<String> fromFile = new Vector<String>();
        Vector<String> toFile = new Vector<String>();
        BufferedReader reader = Utils.getReader(file);
        if(reader == null){
            return null;
        }
        String delim = "\\-\\>";
        boolean inCopyNecessary = false;
        String line = "";
        try{
            while((line = reader.readLine()) != null){
                if(line.trim().startsWith(BEGIN_NECESSARY_FILES)){
                    inCopyNecessary = true;
                    continue;
                }else if(line.trim().startsWith(END_NECESSARY_FILES)){
                    break;
                }
                if(inCopyNecessary){
                    String[] ar = line.split(delim);
                    if(ar != null && ar.length >= 2){
                        fromFile.add(ar[0]);
                        toFile.add(ar[1]);
                    }
                }
            }
        }catch(IOException e){
            e.printStackTrace();
        }
        try{
            reader.close();
        }catch(IOException ioe){}

        if (fromFile.size() == 0){
            return null;
        }
        String[] fromStr = new String[fromFile.size()];
        String[] toStr = new String[toFile.size()];
        fromFile.copyInto(fromStr);
        toFile.copyInto(toStr);
        HashMap ret = new HashMap();
        ret.put("from", fromStr);
        ret.put("to", toStr);
        return ret;
    }
    private static String FS = ConstParameters.FS;
    /**
     * Resolved once from the working directory when the class loads; source paths of necessary
     * files are relative to it.
     */
    private static String scriptDir = System.getProperty("user.dir") + FS + ".phase-viewer" + FS + "scripts";
    /**
     * Copies each listed source from the script directory to its target name under targetDir,
     * continuing after a failed copy; returns false if the script directory is missing, no pairs
     * are listed, or any copy threw.
     */
    public static boolean copyNecessaryFiles(String file, String targetDir) {
        File scriptDirFile = new File(scriptDir);
        if(!scriptDirFile.exists() || !scriptDirFile.isDirectory()){
            logger.error("invalid script dir: " + scriptDir);
            return false;
        }
        HashMap necessaryFiles = getNecessaryFiles(file);
        if(necessaryFiles == null) return false;
        String[] fromFile = (String[])necessaryFiles.get("from");
        String[] toFile = (String[])necessaryFiles.get("to");
        boolean ret = true;
        for(int i = 0; i < fromFile.length; i++){
            String from = scriptDir + FS + fromFile[i];
            String to = targetDir + FS + toFile[i];
            logger.debug("from, to: " + from + ", " + to);
            try{
                ExternalProgramExecuter.copyBinary(from, to);
            }catch(IOException ioe) {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Deletes each listed target under targetDir; the result reflects only the last deletion, so
     * earlier failures go unreported, and it is false when no pairs are listed.
     */
    public static boolean removeNecessaryFiles(String file, String targetDir){
        HashMap necessaryFiles = getNecessaryFiles(file);
        if(necessaryFiles == null) return false;
        String[] to = (String[])necessaryFiles.get("to");
        boolean ret = false;
        for(int i = 0; i < to.length; i++){
            ret = new File(targetDir + FS + to[i]).delete();
        }
        return ret;
    }
    
    public static String getDescriptionFrom(String file){
        if(new File(file).isDirectory()){
            return "";
        }
        BufferedReader reader = null;
        boolean inDescription = false;
        String descriptionString = "";
        try{
            reader = new BufferedReader(new FileReader(file));
            String string = "";
            while((string = reader.readLine()) != null){
                if(string.trim().equals(BEGIN_DESCRIPTION)){
                    inDescription = true;
                    continue;
                }else if(string.trim().equals(END_DESCRIPTION)){
                    break;
                }
                if(inDescription){
                    descriptionString += string + System.getProperty("line.separator");
                }

            }
        }catch(IOException ioe){
            logger.error(ioe);
            return "";
        }finally{
            try{
                if(reader != null){
                    reader.close();
                }
            }catch(IOException ioe){
                logger.error(ioe);
                return "";
            }
        }
        return descriptionString;
    }
    public static String getScriptText(String file){
        BufferedReader reader = null;
        String ret = "";
        try{
            String string = "";
            reader = new BufferedReader(new FileReader(file));
            boolean inBlock = false;
            boolean headerRead = false;
            while((string = reader.readLine()) != null){
                if(!headerRead && string.trim().equals(BEGIN_BCOMMENT)){
                    inBlock = true;
                }
                if(!inBlock){
                    ret += string + System.getProperty("line.separator");
                }
                if(inBlock && string.trim().equals(END_BCOMMENT)){
                    inBlock = false;
                    headerRead = true;
                }
            }
        }catch(IOException ioe){
            logger.error(ioe);
        }finally{
            try{
                if(reader != null){
                    reader.close();
                }
            }catch(IOException ioe){
                logger.error(ioe);
                return ret;
            }
        }
        return ret;
    }
    /**
     * Builds a path in the system temp directory named from the current time in milliseconds; the
     * file is not created, and two calls within one millisecond return the same path.
     */
    public static File getTmpFile(){
        String now = String.valueOf(Calendar.getInstance().getTimeInMillis());
        String tmpDir = System.getProperty("java.io.tmpdir");
        String tmpFile = tmpDir + System.getProperty("file.separator") + "tmp"+now;
        return new File(tmpFile);
    }
    /**
     * Returns the necessary-files section verbatim, marker lines included and each line ended with
     * a newline, so saveScript can write it back unchanged; here markers must start the untrimmed
     * line, and a missing section gives an empty string.
     */
    private static String getNecessaryFilesStr(String file){
        BufferedReader rd = Utils.getReader(file);
        String ret = "";
        try{
            boolean inNec = false;
            String line = "";
            while((line = rd.readLine()) != null){
                if(line.startsWith(BEGIN_NECESSARY_FILES)) inNec = true;
                if(inNec) ret += line + "\n";
                if(line.startsWith(END_NECESSARY_FILES)) break;
            }
        }catch(IOException ioe){
        }
        try{
            rd.close();
        }catch(IOException ioe){}
        return ret;
    }
	public static boolean saveScript(String file, InputInterface inputInterface, String description){
        BufferedWriter writer = null;
		File tmp = Utils.getTmpFile(); 
        String necessaryFiles = getNecessaryFilesStr(file);
        // The necessary-files section and the body must both be read before the file is deleted
        // below.
        String script = getScriptText(file);
		// The flag is set on the caller's object before its toString is used below and is not
		// reset afterwards.
		inputInterface.writeValueDelimitedByColon(true);
        try{
			// keep a backup so the original can be restored if rewriting fails
			ExternalProgramExecuter.copyBinary(file,tmp.getAbsolutePath());
			new File(file).delete();
			writer = new BufferedWriter(new FileWriter(file));
			writer.write(BEGIN_BCOMMENT + "\n",0, BEGIN_BCOMMENT.length() + 1);
			writer.write(BEGIN_DESCRIPTION + "\n",0, BEGIN_DESCRIPTION.length() + 1);
			writer.write(description);
			writer.write(END_DESCRIPTION + "\n",0, END_DESCRIPTION.length() + 1);
			writer.write(BEGIN_INPUT + "\n",0, BEGIN_INPUT.length() + 1);
			String input = inputInterface.toString();
			writer.write(input,0, input.length());
			writer.write(END_INPUT + "\n",0, END_INPUT.length() + 1);
            writer.write(necessaryFiles,0,necessaryFiles.length());
			writer.write(END_BCOMMENT + "\n",0, END_BCOMMENT.length() + 1);
            writer.write(script,0,script.length());
            writer.close();
        }catch(Exception exc){
			try{
			logger.error("write failed; restoring backup...");
			ExternalProgramExecuter.copyBinary(tmp.getAbsolutePath(),file);
				}catch(IOException ioe){
					logger.error("failed to restore backup file.");
					ioe.printStackTrace();
				}
			return false;
        }finally{
			// The backup is deleted in every outcome, after any restore attempt has run.
			tmp.delete();
            try{
                if(writer != null) writer.close();
            }catch(IOException ioe){
                logger.error(ioe);
                return false;
            }
		}
		return true;
	}
    /**
     * Sets each property as an interpreter variable named by its key's toString, imports the
     * command package, then sources the scripts in order in the same interpreter, so later scripts
     * see earlier definitions. The returned value is the result of the import statement, not of
     * any script; an error is printed and skips the remaining scripts.
     */
    public static Object runScript(String[] scriptPath, HashMap properties) {
        Object obj = null;
        Interpreter interpreter = new Interpreter();
        try{
            Set keySet = properties.keySet();
            Object[] keys = keySet.toArray();
            if(keys != null){
                for(int i = 0; i < keys.length; i++){
                    interpreter.set(keys[i].toString(), properties.get(keys[i]));
                }
            }
            obj = interpreter.eval("importCommands(\"ciss.phase_viewer.scripting.commands\")");
            for(int i  = 0; i < scriptPath.length; i++){
                interpreter.source(scriptPath[i]);
            }
        }catch(FileNotFoundException e){
            e.printStackTrace();
        }catch(EvalError e){
            e.printStackTrace();
        }catch(IOException e){
            e.printStackTrace();
        }
		return obj;
    }
    public static Object runScript(String scriptPath, HashMap properties){
        return runScript(new String[]{scriptPath},properties);
    }
}
