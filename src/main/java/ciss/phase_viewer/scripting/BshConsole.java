/*
 * Opens a BeanShell console in an internal frame: a JConsole is bound to a new Interpreter that
 * imports the package's script commands and runs on its own thread.
 */
package ciss.phase_viewer.scripting;

import bsh.EvalError;
import bsh.Interpreter;
import bsh.util.JConsole;

import ciss.phase_viewer.mainpanel.InternalFrameChase;

import java.awt.Dimension;

import org.apache.log4j.Logger;

public class BshConsole extends InternalFrameChase {
    private Logger logger = Logger.getLogger(BshConsole.class.getName());

    public BshConsole(){
        super("bsh console",true,true,true,true, new Dimension(500,350));
        init();
    }
    public BshConsole(bsh.Interpreter interpreter){
    }
    private void init(){
        JConsole console = new JConsole();
        Interpreter interpreter = new Interpreter(console);
        try{
            interpreter.eval("importCommands(\"ciss.phase_viewer.scripting.commands\")");
        }catch(EvalError e){
            e.printStackTrace();
        }
        // With exit-on-EOF off, closing console input does not terminate the JVM.
        interpreter.setExitOnEOF(false);
        new Thread(interpreter).start();

        this.getContentPane().add(console);
    }
}
