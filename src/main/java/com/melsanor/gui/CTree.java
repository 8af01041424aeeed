package com.melsanor.gui;

import com.melsanor.gui.tree.CMutableTreeNode;
import com.melsanor.gui.tree.CTreeCellRenderer;

import java.awt.event.ActionListener;

import javax.swing.event.TreeSelectionListener;

/**
 * Tree of mutable nodes; a node shows its children while its expanded flag is set.
 */
public interface CTree extends CComponent {

	/**
	 * False hides the root node and shows its children at the top level.
	 */
	public void setRootVisible(boolean visible);

	/**
	 * Shows expand handles on the top-level nodes, so that they can be opened while the root is
	 * hidden.
	 */
	public void setShowsRootHandles(boolean show);

	/**
	 * The renderer that draws each node.
	 */
	public CTreeCellRenderer getCTreeCellRenderer();

	/**
	 * Shows the nodes again after they were added, removed or expanded.
	 */
	public void update();

	/**
	 * Selects the visible row at the given index from zero.
	 */
	public void setSelectionRow(int row);

	/**
	 * Returns the selected node, or null.
	 */
	public CMutableTreeNode getLastSelectedNode();

	/**
	 * The listener is told of selection changes as TreeSelectionEvents.
	 */
	public void addTreeSelectionListener(TreeSelectionListener listener);

	/**
	 * The listener gets an action event, with the tree as source, when the selection changes.
	 */
	public void addActionListener(ActionListener listener);
}
