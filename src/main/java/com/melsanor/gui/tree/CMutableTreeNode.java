package com.melsanor.gui.tree;

/**
 * Tree node with a user object, children and an expanded flag.
 */
public interface CMutableTreeNode {

	public Object getUserObject();

	public void setUserObject(Object userObject);

	/**
	 * Appends a child and makes this node its parent.
	 */
	public void add(CMutableTreeNode child);

	/**
	 * Removes the child at the given index.
	 */
	public void remove(int index);

	public void remove(CMutableTreeNode child);

	public int getChildCount();

	public CMutableTreeNode getChildNodeAt(int index);

	public CMutableTreeNode getParentNode();

	public void setParentNode(CMutableTreeNode parent);

	/**
	 * SwingTableTree and SwingTree read this flag. Changing it alters no view until update runs.
	 */
	public boolean isExpanded();

	public void setExpanded(boolean expanded);
}
