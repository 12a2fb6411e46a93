/*
 * Builds the viewer's menus, and each item hands its work to the panel, its data managers or a
 * dialog. Each display switch except projection is followed by a full element update and a light
 * redraw. The pack and boundary flags start from the viewer's properties, are kept here, and are
 * always sent together to the panel's doUnitCell when any one of them changes. Imported
 * coordinates replace this panel's data in place, while openViewer builds a new panel. Enlarging
 * reuses one EnlargeCell for as long as the panel holds the same frames vector.
 */
package ciss.phase_viewer.acviewer;

import ciss.phase_viewer.acviewer.measure.MeasureListFrame;
import ciss.phase_viewer.acviewer.operations.EnlargeCell;
import ciss.phase_viewer.acviewer.scenegraphelements.TGAtom;
import ciss.phase_viewer.acviewer.scenegraphelements.atom.ACVMultipleAtomEditorPanel;
import ciss.phase_viewer.atomcoord.AtomCoords;
import ciss.phase_viewer.atomcoord.io.Exportable;
import ciss.phase_viewer.atomcoord.io.ExporterGUIHeavy;
import ciss.phase_viewer.atomcoord.io.Importable;
import ciss.phase_viewer.atomcoord.io.ImporterGUIHeavy;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.media.j3d.View;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.vecmath.Vector3d;

import org.apache.log4j.Logger;

/**
 * The viewer's menu bar: file (import into this viewer, export coordinates), view (display
 * switches, projection), cell (pack, boundary atoms, shift, enlarge), edit (selection, undo,
 * redo, several atoms at once) and measure.
 */
public class ACVMenuBar extends JMenuBar
{
	private static Logger logger = Logger.getLogger(ACVMenuBar.class.getName());

	private MainPanel mp;
	/**
	 * Built on the first enlarge and reused while enlargeFrames is still the very vector the panel
	 * returns.
	 */
	private EnlargeCell enlargeCell;
	private Vector enlargeFrames;
	/**
	 * Kept between toggles so that every doUnitCell call carries the full set of flags.
	 */
	private boolean pack;
	/**
	 * Boundary flags for the ab, ac and bc faces, in that order; the same indexes are used by the
	 * cell menu and by doUnitCell.
	 */
	private boolean[] boundary = new boolean[3];

	public ACVMenuBar(MainPanel mp)
	{
		this.mp = mp;
		// The properties are read only once, here; later property changes do not reach the
		// checkboxes.
		GlobalPropertiesFlags flags = new GlobalPropertiesFlags();
		pack = flags.get("pack_atoms_into_unit_cell");
		boundary[0] = flags.get("add_boundary_atoms_ab");
		boundary[1] = flags.get("add_boundary_atoms_ac");
		boundary[2] = flags.get("add_boundary_atoms_bc");
		add(createFileMenu());
		add(createViewMenu());
		add(createCellMenu());
		add(createEditMenu());
		add(createMeasureMenu());
		// export of the view, and the tools listed in plugins.xml
		add(createExportMenu());
		add(createToolsMenu());
	}

	/**
	 * Reads boolean properties of the viewer's settings ("true" in any letter case).
	 */
	private class GlobalPropertiesFlags
	{
		boolean get(String key)
		{
			// Missing properties or a missing key give false, because Boolean.valueOf(null) is
			// false.
			return mp.getJ3DProperties() != null
				&& Boolean.valueOf(mp.getJ3DProperties().getProperty(key)).booleanValue();
		}
	}

	/**
	 * Shows the frames read from a file in a new viewer on the desktop.
	 */
	public static MainPanel openViewer(AtomCoords[] coords, String fileName)
	{
		MainPanel panel = new MainPanel(new ACVData(toVector(coords), fileName));
		try {
			// A failure to show the panel is logged, and the panel is still returned to the
			// caller.
			panel.display3D();
		} catch ( Exception exc) {
			logger.error("failed to show " + fileName, exc);
		}
		return panel;
	}

	private static Vector toVector(AtomCoords[] coords)
	{
		Vector frames = new Vector();
		// Frames keep array order, so frame i of the vector is coords[i]; a null array throws
		// NullPointerException.
		for ( int i = 0;i < coords.length;i++)
			frames.addElement(coords[i]);
		return frames;
	}

	/**
	 * Items have no accelerators: the keys of the viewer are taken by its canvas only
	 * (J3DKeyListener), so they do not act from other windows of the desktop.
	 */
	private JMenuItem item(String text, ActionListener l)
	{
		JMenuItem item = new JMenuItem(text);
		item.addActionListener(l);
		return item;
	}

	private JCheckBoxMenuItem check(String text, boolean state, ActionListener l)
	{
		JCheckBoxMenuItem item = new JCheckBoxMenuItem(text, state);
		item.addActionListener(l);
		return item;
	}

	private TGAtom getTGAtom()
	{
		// The cast throws ClassCastException if the scene's atom group is not a TGAtom.
		return (TGAtom)mp.getScene().getTGAtom();
	}

	private JMenu createFileMenu()
	{
		JMenu menu = new JMenu("File");
		menu.add(item("import coordinates...",
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					new ImporterGUIHeavy(new Importable() {
						public void coordsImported(AtomCoords[] coords, String fileName, String formatName) {
							// An import with no frames leaves the current data as they are.
							if ( coords == null || coords.length == 0)
								return;
							// The imported frames replace this panel's data before display3D
							// rebuilds the scene; a failure there is only logged.
							mp.setData(new ACVData(toVector(coords), fileName));
							try {
								mp.display3D();
							} catch ( Exception exc) {
								logger.error("failed to show " + fileName, exc);
							}
						}
					});
				}
			}));
		menu.add(item("export coordinates...", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new ExporterGUIHeavy(new Exportable() {
					public AtomCoords[] getCoordsToExport() {
						Vector frames = mp.getFramesAC();
						AtomCoords[] ret = new AtomCoords[frames.size()];
						// copyInto keeps the vector's order, so exported frame i is the viewer's
						// frame i.
						frames.copyInto(ret);
						return ret;
					}
					public void coordsExported(AtomCoords[] coords, String fileName, String formatName) {
						logger.info("exported " + coords.length + " frames to " + fileName);
					}
				});
			}
		}));
		menu.addSeparator();
		menu.add(item("close", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				mp.dispose();
			}
		}));
		return menu;
	}

	private JMenu createViewMenu()
	{
		// The data manager is captured for the listeners, and each checkbox's starting state is
		// read from it only once, here.
		final J3DDataManager dm = mp.getJ3DDataManager();
		JMenu menu = new JMenu("View");
		menu.add(check("cell", dm.getDrawCell(), new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The box's state after the click is taken as the new setting.
				dm.setDrawCell(((JCheckBoxMenuItem)e.getSource()).getState());
				forceUpdate();
			}
		}));
		menu.add(check("axis", dm.getAxis(), new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dm.setAxis(((JCheckBoxMenuItem)e.getSource()).getState());
				forceUpdate();
			}
		}));
		menu.add(check("legend", dm.getLegend(), new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dm.setLegend(((JCheckBoxMenuItem)e.getSource()).getState());
				forceUpdate();
			}
		}));
		menu.add(check("atom numbers", dm.getText(), new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dm.setText(((JCheckBoxMenuItem)e.getSource()).getState());
				forceUpdate();
			}
		}));
		menu.add(check("mobile atoms darker", dm.getMobile(), new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dm.setMobile(((JCheckBoxMenuItem)e.getSource()).getState());
				forceUpdate();
			}
		}));
		menu.add(check("bonds as lines", dm.getUseWireForBond(), new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dm.setUseWireForBond(((JCheckBoxMenuItem)e.getSource()).getState());
				forceUpdate();
			}
		}));
		// The box starts checked only when the method is exactly "disc"; any toggle then sets
		// either "disc" or "sphere".
		menu.add(check("atoms as discs", dm.getAtomRenderingMethod().equals("disc"), new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dm.setAtomRenderingMethod(((JCheckBoxMenuItem)e.getSource()).getState() ? "disc" : "sphere");
				forceUpdate();
			}
		}));
		menu.addSeparator();
		// The box starts unchecked whatever projection the view is using; the change goes straight
		// to the view, without a scene update.
		menu.add(check("parallel projection", false, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				mp.setProjectionPolicy(((JCheckBoxMenuItem)e.getSource()).getState()
					? View.PARALLEL_PROJECTION : View.PERSPECTIVE_PROJECTION);
			}
		}));
		return menu;
	}

	/**
	 * Redraws every element with the present display settings.
	 */
	private void forceUpdate()
	{
		// The full update is requested before the light redraw that is meant to show it.
		mp.getCD().forceUpdate(true);
		mp.lightRedraw();
	}

	private JMenu createCellMenu()
	{
		JMenu menu = new JMenu("Cell");
		menu.add(check("pack atoms into the cell", pack, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				pack = ((JCheckBoxMenuItem)e.getSource()).getState();
				doUnitCell();
			}
		}));
		String[] faces = {"ab", "ac", "bc"};
		for ( int i = 0;i < 3;i++)
		{
			// The loop index is copied into a final variable so that each listener keeps its own
			// face.
			final int face = i;
			menu.add(check("boundary atoms on the " + faces[i] + " faces", boundary[i], new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					boundary[face] = ((JCheckBoxMenuItem)e.getSource()).getState();
					doUnitCell();
				}
			}));
		}
		menu.addSeparator();
		menu.add(item("shift inside the cell...", new ActionListener() {
			public void actionPerformed(ActionEvent e) { shift(); }
		}));
		menu.add(item("enlarge the cell...", new ActionListener() {
			public void actionPerformed(ActionEvent e) { enlarge(); }
		}));
		return menu;
	}

	private void doUnitCell()
	{
		// The first argument is always TRUE here; the other four are the stored pack flag and the
		// ab, ac and bc boundary flags.
		mp.doUnitCell(Boolean.TRUE, Boolean.valueOf(pack), Boolean.valueOf(boundary[0]),
			Boolean.valueOf(boundary[1]), Boolean.valueOf(boundary[2]));
	}

	/**
	 * Moves the atoms by a fraction (at most 0.5) of each cell vector and wraps them into the cell.
	 */
	private void shift()
	{
		JTextField[] f = {new JTextField("0.0"), new JTextField("0.0"), new JTextField("0.0")};
		JPanel panel = new JPanel(new GridLayout(3, 2));
		String[] names = {"a", "b", "c"};
		for ( int i = 0;i < 3;i++)
		{
			panel.add(new JLabel("shift along " + names[i] + " (fraction, -0.5 to 0.5)"));
			panel.add(f[i]);
		}
		// Any answer other than OK, closing the dialog included, leaves the atoms untouched.
		if ( JOptionPane.showConfirmDialog(mp, panel, "shift inside the cell", JOptionPane.OK_CANCEL_OPTION)
				!= JOptionPane.OK_OPTION)
			return;
		try {
			// A non-numeric entry in any field aborts the whole shift with a message, before
			// anything changes. Numbers go to setAtomOffset as typed, with surrounding spaces
			// trimmed.
			getTGAtom().setAtomOffset(new Vector3d(Double.parseDouble(f[0].getText().trim()),
				Double.parseDouble(f[1].getText().trim()), Double.parseDouble(f[2].getText().trim())));
			mp.lightRedraw();
		} catch ( NumberFormatException nfe) {
			JOptionPane.showMessageDialog(mp, "not a number: " + nfe.getMessage());
		}
	}

	/**
	 * The enlargement always starts from the cell as it was when the data were loaded.
	 */
	private void enlarge()
	{
		JSpinner[] n = new JSpinner[3];
		JPanel panel = new JPanel(new GridLayout(4, 2));
		String[] names = {"a", "b", "c"};
		for ( int i = 0;i < 3;i++)
		{
			// Each direction allows 1 to 20 repeats, starting at 1.
			n[i] = new JSpinner(new SpinnerNumberModel(1, 1, 20, 1));
			panel.add(new JLabel("repeat along " + names[i]));
			panel.add(n[i]);
		}
		JCheckBox all = new JCheckBox("all frames");
		panel.add(all);
		if ( JOptionPane.showConfirmDialog(mp, panel, "enlarge the cell", JOptionPane.OK_CANCEL_OPTION)
				!= JOptionPane.OK_OPTION)
			return;
		// A new EnlargeCell is made on first use, or when the panel's frames vector is a different
		// object, as after loading new data. Otherwise the earlier one is reused with its starting
		// cell.
		if ( enlargeCell == null || enlargeFrames != mp.getFramesAC())
		{
			enlargeFrames = mp.getFramesAC();
			enlargeCell = new EnlargeCell(enlargeFrames, mp);
		}
		enlargeCell.setDoAllFrames(all.isSelected());
		// Spinner values are Integer objects because the model was built with int arguments.
		enlargeCell.setEnlargeParams(((Integer)n[0].getValue()).intValue(), ((Integer)n[1].getValue()).intValue(),
			((Integer)n[2].getValue()).intValue());
		enlargeCell.doEnlarge();
	}

	private JMenu createEditMenu()
	{
		JMenu menu = new JMenu("Edit");
		menu.add(item("undo", new ActionListener() {
			public void actionPerformed(ActionEvent e) { mp.getBasicOperations().undo(); }
		}));
		menu.add(item("redo", new ActionListener() {
			public void actionPerformed(ActionEvent e) { mp.getBasicOperations().redo(); }
		}));
		menu.addSeparator();
		menu.add(item("select all", new ActionListener() {
			public void actionPerformed(ActionEvent e) { mp.getBasicOperations().selectAll(); }
		}));
		menu.add(item("deselect all", new ActionListener() {
			public void actionPerformed(ActionEvent e) { getTGAtom().deselectAll(); }
		}));
		menu.add(item("atom table...", new ActionListener() {
			public void actionPerformed(ActionEvent e) { new ACVAtomTable(mp); }
		}));
		menu.add(item("select atom number...", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The number typed is 1-based, like the atom table: 3 selects index 2. Cancel
				// gives null and does nothing.
				String s = JOptionPane.showInputDialog(mp, "atom number");
				try {
					if ( s != null)
						mp.selectedRow(Integer.parseInt(s.trim()) - 1);
				} catch ( NumberFormatException nfe) {
					JOptionPane.showMessageDialog(mp, "not a number: " + s);
				}
			}
		}));
		menu.addSeparator();
		menu.add(item("delete selected atoms", new ActionListener() {
			public void actionPerformed(ActionEvent e) { mp.getBasicOperations().deleteSelectedAtoms(); }
		}));
		menu.add(item("edit selected atoms...", new ActionListener() {
			public void actionPerformed(ActionEvent e) { ACVMultipleAtomEditorPanel.openEditor(mp); }
		}));
		return menu;
	}

	private JMenu createMeasureMenu()
	{
		JMenu menu = new JMenu("Measure");
		menu.add(item("measures...", new ActionListener() {
			public void actionPerformed(ActionEvent e) { new MeasureListFrame(mp); }
		}));
		return menu;
	}

	// ---- export of the view (JPEG; PDF, SVG, VRML through the export dialog) ----
	private JMenu createExportMenu()
	{
		JMenu menu = new JMenu("Export");
		menu.add(item("view as JPEG...", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chooser opens in the panel's parent directory with atomic_config.jpg as the
				// suggested name.
				javax.swing.JFileChooser fc = new javax.swing.JFileChooser(mp.getParentDirectory());
				fc.setSelectedFile(new java.io.File(mp.getParentDirectory(), "atomic_config.jpg"));
				if ( fc.showSaveDialog(mp) != javax.swing.JFileChooser.APPROVE_OPTION)
					return;
				try {
					// With a path, the rendered view is written straight to that file as JPEG.
					mp.export(fc.getSelectedFile().getPath());
				} catch ( Exception exc) {
					logger.error("JPEG export failed", exc);
					JOptionPane.showMessageDialog(mp, "export failed: " + exc);
				}
			}
		}));
		menu.add(item("view as PDF, SVG or VRML...", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// Without a path, the export dialog opens and offers its own file types.
					mp.export();
				} catch ( Exception exc) {
					logger.error("export failed", exc);
					JOptionPane.showMessageDialog(mp, "export failed: " + exc);
				}
			}
		}));
		return menu;
	}

	// ---- contour plane, isosurface, Brillouin zone (plugins.xml through PluginParser) ----
	private JMenu createToolsMenu()
	{
		JMenu menu = new JMenu("Tools");
		// The panel's plugin parser, created on first request, supplies the items, and they are
		// added in the order it returns them.
		JMenuItem[] items = mp.getPluginParser().getMenuItems();
		for ( int i = 0;i < items.length;i++)
			menu.add(items[i]);
		return menu;
	}
}
