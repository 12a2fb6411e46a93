package ciss.phase_viewer.file;

/**
 * The files of a calculation-program ("phase") project, from the spec phase_fileinfo.xml beside
 * this class: the input sent to the host and the results fetched back.
 */
public class PhaseFileManager extends ChaseFileManager {

    public static final String NAME = "phase";

    public PhaseFileManager() {
        // getResource looks for phase_fileinfo.xml beside this class and gives null when it is
        // absent.
        super(PhaseFileManager.class.getResource("phase_fileinfo.xml"), null);
    }

    /** Called from the superclass constructor, so it returns a constant. */
    public String getName() {
        return NAME;
    }

    // the file entries are the whole state; nothing more to save, initialize or read
    protected void saveSub() {
    }

    protected void postInit() {
    }

    protected void postRead() {
    }
}
