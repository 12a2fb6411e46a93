/*
 * Provides a tool bar whose buttons turn and zoom the view through the key listener's static
 * helpers, put the root and axis transforms back to their start, and drive the panel's animater.
 * Each frame button fetches the animater from the panel at click time. The first click after a
 * different animater appears attaches a listener that refreshes the frame label. The label
 * computes its text whenever it is asked, from the panel's frame number and frame count, so it
 * never keeps a stale value.
 */
package ciss.phase_viewer.acviewer;

import ciss.phase_viewer.acviewer.keylistener.J3DKeyListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JToolBar;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * The viewer's button bar: turn, zoom and reset the view, and play or step through the frames.
 */
public class ACVButtons extends JToolBar
{
	/**
	 * One rotation step is pi/12, which is 15 degrees, passed as the second angle to rotate.
	 */
	private static final double ANGLE = Math.PI / 12.0;

	private MainPanel mp;
	/** shows the frame the viewer holds now, also after new data were loaded into it */
	private JLabel frameLabel = new JLabel() {
		// The text is derived on every call rather than stored, so revalidate and repaint are all
		// that is needed to show a new frame.
		public String getText() { return frameText(); }
	};
	/**
	 * The animater that last received the label listener. It is compared by reference so that the
	 * same animater never gets a second listener.
	 */
	private Animater listened;

	public ACVButtons(MainPanel mp)
	{
		this.mp = mp;
		setFloatable(false);
		add(button("rot -", "turn left", new ActionListener() {
			public void actionPerformed(ActionEvent e) { J3DKeyListener.rotate(mp, 0.0, -ANGLE); }
		}));
		add(button("rot +", "turn right", new ActionListener() {
			public void actionPerformed(ActionEvent e) { J3DKeyListener.rotate(mp, 0.0, ANGLE); }
		}));
		add(button("zoom +", "zoom in", new ActionListener() {
			public void actionPerformed(ActionEvent e) { J3DKeyListener.zoom(mp, 0.2); }
		}));
		add(button("zoom -", "zoom out", new ActionListener() {
			public void actionPerformed(ActionEvent e) { J3DKeyListener.zoom(mp, -0.2); }
		}));
		add(button("reset", "reset the view", new ActionListener() {
			public void actionPerformed(ActionEvent e) { resetView(); }
		}));
		addSeparator();
		add(button("|<", "first frame", new ActionListener() {
			public void actionPerformed(ActionEvent e) { animater().first(); }
		}));
		add(button("<", "previous frame", new ActionListener() {
			public void actionPerformed(ActionEvent e) { animater().previous(); }
		}));
		add(button("play", "play the frames", new ActionListener() {
			public void actionPerformed(ActionEvent e) { animater().play(); }
		}));
		add(button("stop", "stop playing", new ActionListener() {
			public void actionPerformed(ActionEvent e) { animater().stop(); }
		}));
		add(button(">", "next frame", new ActionListener() {
			public void actionPerformed(ActionEvent e) { animater().next(); }
		}));
		add(button(">|", "last frame", new ActionListener() {
			public void actionPerformed(ActionEvent e) { animater().last(); }
		}));
		addSeparator();
		add(frameLabel);
		// Sizes and paints the label once, before any animater exists.
		updateFrameLabel();
	}

	private JButton button(String text, String tip, ActionListener l)
	{
		JButton b = new JButton(text);
		b.setToolTipText(tip);
		// Buttons do not take focus, so a click leaves keyboard focus with whatever component held
		// it.
		b.setFocusable(false);
		b.addActionListener(l);
		return b;
	}

	/**
	 * The panel's animater; a new one (new data) gets the frame label as listener.
	 */
	private Animater animater()
	{
		Animater anim = mp.getAssociatedAnimater();
		// A different animater object, for example after new data were loaded, is told apart by
		// reference; the old one keeps the listener it was given.
		if ( anim != listened)
		{
			anim.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) { updateFrameLabel(); }
			});
			listened = anim;
		}
		return anim;
	}

	void updateFrameLabel()
	{
		frameLabel.revalidate();
		frameLabel.repaint();
	}

	private String frameText()
	{
		// The label can be asked for its text before the constructor has stored mp, and also while
		// the panel has no data; an empty text covers those cases.
		if ( mp == null || mp.getCD() == null || mp.getFramesAC() == null)
			return "";
		// The frame is shown 1-based: internal frame 0 of 5 frames reads " frame 1 / 5".
		return " frame " + ( mp.getCD().getFrameNum() + 1) + " / " + mp.getFramesAC().size();
	}

	/**
	 * Atoms back to the start orientation; the axis turns back about its pivot.
	 */
	private void resetView()
	{
		// The identity transform drops all rotation and zoom on the root group.
		mp.getRootTransform().setTransform(new Transform3D());
		TransformGroup axis = mp.getScene().getTGAxis();
		Transform3D t3d = new Transform3D();
		axis.getTransform(t3d);
		// Mapping the axis's pivot through its present transform gives where the pivot is now. The
		// reset translation keeps (0.5, 0, 0) at that spot while dropping rotation. Example: an
		// axis only moved by (1, 2, 0) has its pivot at (1.5, 2, 0), and the reset translation is
		// again (1, 2, 0).
		Point3d pivot = new Point3d(0.5, 0.0, 0.0);
		t3d.transform(pivot);
		Transform3D reset = new Transform3D();
		reset.setTranslation(new Vector3d(pivot.x - 0.5, pivot.y, pivot.z));
		axis.setTransform(reset);
	}
}
