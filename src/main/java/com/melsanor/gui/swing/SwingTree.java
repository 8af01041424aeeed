/*
 * Swing tree that keeps each node's expanded flag in step with the view: expansion events set or
 * clear the flag, and update rebuilds the display and then reopens, from the root down, each
 * branch whose flag is set. Selection changes are passed on as actions named "Select" to the
 * action listeners stored in the component's listener list. The root must be both a
 * CMutableTreeNode and a DefaultMutableTreeNode, since the code casts it to each.
 */
package com.melsanor.gui.swing;

import com.melsanor.gui.CTree;
import com.melsanor.gui.border.CBorder;
import com.melsanor.gui.tree.CMutableTreeNode;
import com.melsanor.gui.tree.CTreeCellRenderer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTree;
import javax.swing.border.Border;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Swing tree over SwingMutableTreeNodes; expanding or collapsing a node in the view sets the
 * node's expanded flag, and update shows the flags again after the nodes changed.
 */
public class SwingTree extends JTree implements CTree {

	public SwingTree(CMutableTreeNode root) {
		super(new DefaultTreeModel((TreeNode) root));
		setCellRenderer(new SwingDefaultTreeCellRenderer());
		addTreeExpansionListener(new TreeExpansionListener() {
			public void treeExpanded(TreeExpansionEvent e) {
				((CMutableTreeNode) e.getPath().getLastPathComponent()).setExpanded(true);
			}

			public void treeCollapsed(TreeExpansionEvent e) {
				((CMutableTreeNode) e.getPath().getLastPathComponent()).setExpanded(false);
			}
		});
		addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				ActionEvent event = new ActionEvent(SwingTree.this, ActionEvent.ACTION_PERFORMED, "Select");
				ActionListener[] listeners = listenerList.getListeners(ActionListener.class);
				for (int i = 0; i < listeners.length; i++)
					listeners[i].actionPerformed(event);
			}
		});
		// Runs once at construction so that the initial flags show; expandPath fires the expansion
		// listener, which sets a flag that is already set.
		update();
	}

	public void setBorder(CBorder border) {
		setBorder((Border) border);
	}

	public CTreeCellRenderer getCTreeCellRenderer() {
		return (CTreeCellRenderer) getCellRenderer();
	}

	public void update() {
		DefaultTreeModel model = (DefaultTreeModel) getModel();
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();
		// Tells the view that the whole structure under the root changed; expandFlagged then
		// reopens the flagged branches.
		model.nodeStructureChanged(root);
		expandFlagged(root);
	}

	private void expandFlagged(DefaultMutableTreeNode node) {
		// A node whose flag is clear ends the descent, so a flagged child under a collapsed parent
		// stays hidden.
		if (!((CMutableTreeNode) node).isExpanded())
			return;
		expandPath(new TreePath(node.getPath()));
		for (int i = 0; i < node.getChildCount(); i++)
			expandFlagged((DefaultMutableTreeNode) node.getChildAt(i));
	}

	public CMutableTreeNode getLastSelectedNode() {
		return (CMutableTreeNode) getLastSelectedPathComponent();
	}

	public void addActionListener(ActionListener listener) {
		listenerList.add(ActionListener.class, listener);
	}
}
