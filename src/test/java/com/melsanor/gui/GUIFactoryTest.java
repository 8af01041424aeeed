package com.melsanor.gui;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.melsanor.gui.tree.CMutableTreeNode;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;

import javax.swing.JMenuBar;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class GUIFactoryTest {

    /** A frame built through GUIFactory holds Swing menu bar, toolbar, status bar, table and tree. */
    @Test
    public void buildsFrameOfSwingComponents() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                assertTrue(GUIFactory.isSwing());
                SFrame frame = new SFrame("test");
                CMenuBar bar = GUIFactory.createMenuBar();
                CMenu menu = GUIFactory.createMenu();
                menu.setText("File");
                bar.add(menu);
                frame.getRootPane().setCMenuBar(bar);
                CToolBar toolBar = GUIFactory.createToolBar(frame);
                toolBar.add(GUIFactory.createButton("Open"));
                CStatusBar status = GUIFactory.createStatusBar();
                CTable table = GUIFactory.createTable();
                CMutableTreeNode root = GUIFactory.createMutableTreeNode("root");
                root.add(GUIFactory.createMutableTreeNode("leaf"));
                CTree tree = GUIFactory.createTree(root);
                Container content = frame.getContentPane();
                content.setLayout(new BorderLayout());
                content.add((Component) toolBar, BorderLayout.NORTH);
                content.add((Component) status, BorderLayout.SOUTH);
                content.add((Component) table, BorderLayout.CENTER);
                content.add((Component) tree, BorderLayout.WEST);
                frame.pack();
                frame.setVisible(true);
                try {
                    assertTrue(bar instanceof JMenuBar);
                    assertSame(bar, frame.getRootPane().getCMenuBar());
                    assertTrue(toolBar instanceof JToolBar);
                    assertTrue(find(content, JTable.class) && find(content, JTree.class));
                    assertTrue(((Component) status).isShowing());
                    assertSame(root, ((JTree) tree).getModel().getRoot());
                } finally {
                    frame.dispose();
                }
            }
        });
    }

    private static boolean find(Component c, Class type) {
        if (type.isInstance(c)) {
            return true;
        }
        if (c instanceof Container) {
            Component[] children = ((Container) c).getComponents();
            for (int i = 0; i < children.length; i++) {
                if (find(children[i], type)) {
                    return true;
                }
            }
        }
        return false;
    }
}
