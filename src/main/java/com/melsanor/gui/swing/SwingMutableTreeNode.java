/*
 * Extends DefaultMutableTreeNode into the toolkit's tree node, casting between toolkit and Swing
 * node types and storing a settable expanded flag.
 */
package com.melsanor.gui.swing;

import com.melsanor.gui.tree.CMutableTreeNode;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

/**
 * Swing tree node with an expanded flag that SwingTree and SwingTableTree follow.
 */
public class SwingMutableTreeNode extends DefaultMutableTreeNode implements CMutableTreeNode {

	/**
	 * False until setExpanded is called; the node only stores it.
	 */
	private boolean m_expanded;

	public SwingMutableTreeNode() {
	}

	public SwingMutableTreeNode(Object userObject) {
		super(userObject);
	}

	public void add(CMutableTreeNode child) {
		// The cast selects DefaultMutableTreeNode.add(MutableTreeNode), which also detaches child
		// from any earlier parent.
		add((MutableTreeNode) child);
	}

	public void remove(CMutableTreeNode child) {
		remove((MutableTreeNode) child);
	}

	public CMutableTreeNode getChildNodeAt(int index) {
		// Throws ClassCastException if the child at index is not a CMutableTreeNode.
		return (CMutableTreeNode) getChildAt(index);
	}

	public CMutableTreeNode getParentNode() {
		// The root has no parent, so this gives null there.
		return (CMutableTreeNode) getParent();
	}

	public void setParentNode(CMutableTreeNode parent) {
		// Sets only this node's parent link; the parent's child list is not changed.
		setParent((MutableTreeNode) parent);
	}

	public boolean isExpanded() {
		return m_expanded;
	}

	public void setExpanded(boolean expanded) {
		m_expanded = expanded;
	}
}
