package ciss.phase_viewer.projectbrowser;

import ciss.phase_viewer.mainpanel.InternalFrameChase;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;

/**
 * Directory browser: a lazily expanded tree on the left, the files of the current level in a list
 * on the right.
 */
public class JTreeTest extends InternalFrameChase {
    private static Logger logger = Logger.getLogger(JTreeTest.class.getName());

    JList list;
    JScrollPane spane1, spane2;
    JPanel panel;
    JSplitPane spltpane;
    JTree tree;
    DefaultMutableTreeNode treenode;
    Container cont;
    File[] roots, templist;
    /**
     * History stack of listings shown in the list; index 0 is a one-element placeholder and each
     * expand or collapse pushes one entry at curdir+1, doubling the array when it is full.
     */
    File[][] work = new File[512][];

    int curdir = 0;
    File temp;
    JButton btn1;
    boolean bFreezeFlag = false;

    // get the directory list of subtree.
    File getFileOfPath(TreePath treepath) {
        if (treepath == null) {
            return null;
        }

        // Joins path components with the file separator but none after the root, since the root
        // File's string already ends with one, e.g. "C:\" + "a" + "\" + "b" gives "C:\a\b".
        String string = treepath.getPathComponent(0).toString();
        int count = treepath.getPathCount();

        for (int i = 1; i < count; i++) {
            string += treepath.getPathComponent(i).toString();
            // No separator after the last component.
            if ((i + 1) == count) {
                break;
            }
            string += File.separator;
        }
        logger.debug("subdirlist: " + string);
        return new File(string);
    }

    // express directory to tree
    void addExpandTree(TreePath tp, File file) {
        if (file == null) {
            return;
        }
        // get the directory node of tree.
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) (tp.getLastPathComponent());
        logger.debug(node.toString());
        // This check comes after node.toString() has already been called, so a null node would
        // fail before reaching it.
        if (node == null) {
            return;
        }

        if (file.isDirectory()) {
            // in case file is directory
            templist = file.listFiles();
            // An empty or unreadable directory leaves the old children and the history untouched.
            if (templist == null || templist.length == 0) {
                return;
            }
            // set the files within directory to list. // store file object
            // at 2 dimensional array.
            if (curdir + 1 == work.length) work = Arrays.copyOf(work, work.length * 2);
            curdir++;
            work[curdir] = templist;
            Arrays.sort(work[curdir]);
            list.setListData(work[curdir]);

            // set directory to tree
            // clear the subtree of directory. (if child node of directory
            // exists, then these nodes are erased.
            node.removeAllChildren();
            for (int i = 0; i < work[curdir].length; i++) {
                DefaultMutableTreeNode temp = new DefaultMutableTreeNode(work[curdir][i].getName());
                logger.debug(temp.toString());
                // add the child node to tree.
                node.add(temp);
                // in case of display the next layer directory of tree,
                // 1. acquire the all files of next layer directory.
                // 2. if file is directory,then add node. maintain file until
                // file become 0.
                if (work[curdir][i].isDirectory()) {
                    File[] files = work[curdir][i].listFiles();
                    if (files == null || files.length == 0) {
                        continue;
                    }
                    Arrays.sort(files);
                    for (int j = 0; j < files.length; j++) {
                        DefaultMutableTreeNode tempsub = new DefaultMutableTreeNode(files[j].getName());
                        temp.add(tempsub);
                    }
                }
            }
        }
    }

    /**
     * Called on collapse with the parent's path; pushes the parent's listing to the list without
     * touching the tree.
     */
    void showDirectory(TreePath tp, File file) {
        // Collapsing the root gives a null parent path and so a null file; a single null
        // placeholder entry is pushed instead.
        if (file == null) {
            // root
            templist = new File[1];
            if (curdir + 1 == work.length) work = Arrays.copyOf(work, work.length * 2);
            curdir++;
            work[curdir] = templist;
            list.setListData(work[curdir]);
            return;
        }
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) (tp.getLastPathComponent());

        if (node == null) {
            return;
        }

        if (file.isDirectory()) {
            templist = file.listFiles();
            if (templist == null || templist.length == 0) {
                return;
            }
            if (curdir + 1 == work.length) work = Arrays.copyOf(work, work.length * 2);
            curdir++;
            work[curdir] = templist;
            Arrays.sort(work[curdir]);
            list.setListData(work[curdir]);
        }
    }

    public static void main(String[] args) {
        JTreeTest window = new JTreeTest();
        window.setSize(400, 200);
        window.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        window.setVisible(true);
    }

    public JTreeTest() {
        super("ツリーとリストを使ったディレクトリ探索", true, true, true, true, new Dimension(600, 300));
        // content pane of this frame
        cont = getContentPane();
        ((BorderLayout) (cont.getLayout())).setVgap(5);
        // panel for north
        panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        btn1 = new JButton("履歴");
        btn1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Steps back one history entry; at the bottom it stays at 0 and beeps. Entries are
                // not removed, so the next push overwrites them.
                curdir--;
                if (curdir == -1) {
                    curdir = 0;
                    Toolkit.getDefaultToolkit().beep();
                }
                // The list change below would otherwise trigger the file-selected dialog.
                bFreezeFlag = true;
                list.setListData(work[curdir]);
            }
        });
        panel.add(btn1);
        cont.add(panel, BorderLayout.NORTH);
        // set the tree of left side
        spane1 = new JScrollPane();
        roots = File.listRoots();

        // create tree path
        // the second root (after a floppy drive), or the only one
        treenode = new DefaultMutableTreeNode(roots[Math.min(1, roots.length - 1)]);
        // set root directory to tree
        tree = new JTree(treenode);
        // add an empty child so that the root node can be expanded.
        treenode.add(new DefaultMutableTreeNode(""));
        // have events of when tree click
        tree.addTreeWillExpandListener(new TreeWillExpandListener() {
            // backchange the directory structure expanded when tree is
            // opened.
            public void treeWillExpand(TreeExpansionEvent e) {
                TreePath tp = e.getPath();
                // get the subtree directory.
                File file = getFileOfPath(tp);
                // view the directory to tree.
                addExpandTree(tp, file);

            }

            // backchange the directory structure collapsed when tree is
            // closed.
            public void treeWillCollapse(TreeExpansionEvent e) {
                // The parent's listing is shown because the collapsed node's contents are no
                // longer visible.
                TreePath tp = (e.getPath()).getParentPath();
                File file = getFileOfPath(tp);
                showDirectory(tp, file);
            }
        });
        spane1.setViewportView(tree);
        // show the entire file of selected layer. make the file have same
        // horizontal line vertical line start.
        spane2 = new JScrollPane();
        // work[0] is still null at this point, so the list is then given the placeholder
        // explicitly.
        list = new JList(work[curdir]);
        templist = new File[1]; // article
        work[curdir] = templist;
        list.setListData(work[curdir]);
        // selected events for file list
        list.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Skips exactly one selection event after the history button.
                if (bFreezeFlag) {
                    bFreezeFlag = false;
                    return;
                }
                if (list.getSelectedValue() == null) {
                    return;
                }
                if (((File) (list.getSelectedValue())).isFile()) {
                    JOptionPane.showMessageDialog(cont, list.getSelectedValue() + "が選択されました");
                }
            }
        });
        spane2.setViewportView(list);
        // attach the tree and list on the splitpane. enable to change
        // enlargement or reduction of the tree and list because of the
        // partition positions.
        spltpane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, spane1, spane2);
        spltpane.setOneTouchExpandable(true); // One-Touch Expandable
        // Partition
        spltpane.setDividerLocation(300);
        // attach management of Swing element this panel.
        cont.add(spltpane, BorderLayout.CENTER);
    }
}
