package ciss.phase_viewer.atomcoord.io;

import javax.swing.JComboBox;

/**
 * Choice of the frames to read or write: the first, the last, or all of them.
 */
class FrameCombo extends JComboBox {

    /**
     * The order fixes the indices in getTargetFrame: 0 first, 1 last, 2 all.
     */
    private static String[] FRAME_CHOICE = {"first frame", "last frame", "all"};

    FrameCombo() {
        super(FRAME_CHOICE);
    }

    /**
     * The index of the chosen frame among numFrames frames; -1 means all.
     */
    int getTargetFrame(int numFrames) {
        switch (getSelectedIndex()) {
        case 1:
            return numFrames - 1;
        case 2:
            return -1;
        // Index 0, and -1 when nothing is selected, both give the first frame.
        default:
            return 0;
        }
    }
}
