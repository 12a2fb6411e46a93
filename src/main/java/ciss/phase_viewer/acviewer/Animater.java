package ciss.phase_viewer.acviewer;

import ciss.phase_viewer.acviewer.scenegraphelements.TGAtom;
import ciss.phase_viewer.atomcoord.AtomCoords;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.Timer;

import org.apache.log4j.Logger;

/**
 * Shows the frames of a multi-frame data set one after the other (MD, relaxation), or steps
 * through them.
 */
public class Animater implements Stoppable
{
	private static Logger logger = Logger.getLogger(Animater.class.getName());

	private MainPanel parent;
	private Timer timer;
	private int delay = 200;
	private Vector listeners = new Vector();

	public Animater(MainPanel parent)
	{
		this.parent = parent;
		// Registered so that destroying the panel stops the timer through Stoppable.
		parent.getDisposeOnExit().addElement(this);
		timer = new Timer(delay, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The timer stops itself when there are fewer than two frames.
				if ( !next())
					stop();
			}
		});
	}

	/**
	 * Told the frame number after every change.
	 */
	public void addActionListener(ActionListener l)
	{
		listeners.addElement(l);
	}

	public int getNumFrames()
	{
		Vector frames = parent.getFramesAC();
		return ( frames == null) ? 0 : frames.size();
	}

	public int getFrameNum()
	{
		return parent.getCD().getFrameNum();
	}

	/**
	 * Shows frame i (0-based); out of range is ignored.
	 */
	public void setFrame(int i)
	{
		Vector frames = parent.getFramesAC();
		if ( frames == null || i < 0 || i >= frames.size())
			return;
		ConfigDataManager mCD = parent.getCD();
		TGAtom tgatom = (TGAtom)parent.getScene().getTGAtom();
		// The ANIM update mode is kept only while the coordinates are swapped, and GENERIC is
		// restored afterwards.
		tgatom.setUpdateMode(TGAtom.ANIM);
		mCD.setFrameNum(i);
		mCD.setCoords((AtomCoords)frames.get(i), false);
		tgatom.setUpdateMode(TGAtom.GENERIC);
		for ( int l = 0;l < listeners.size();l++)
			((ActionListener)listeners.get(l)).actionPerformed(new ActionEvent(this, i, "frame"));
	}

	/**
	 * The next frame, from the last back to the first; false when there is only one frame.
	 */
	public boolean next()
	{
		int n = getNumFrames();
		if ( n < 2)
			return false;
		// Wraps from the last frame to the first: with 5 frames, frame 4 goes to 0.
		setFrame(( getFrameNum() + 1) % n);
		return true;
	}

	public boolean previous()
	{
		int n = getNumFrames();
		if ( n < 2)
			return false;
		// Adding n keeps the operand non-negative: from frame 0 of 5, (0 + 5 - 1) % 5 = 4.
		setFrame(( getFrameNum() + n - 1) % n);
		return true;
	}

	public void first()
	{
		setFrame(0);
	}

	public void last()
	{
		// With no frames this asks for -1, which setFrame ignores.
		setFrame(getNumFrames() - 1);
	}

	public void play()
	{
		// The timer is started only with at least two frames.
		if ( getNumFrames() > 1)
			timer.start();
	}

	public void stop()
	{
		timer.stop();
	}
}
