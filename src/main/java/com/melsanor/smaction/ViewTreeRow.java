/*
 * Shows one entry of the views tree as a single read-only column. Every column index yields a
 * two-element array of an icon and the stored user object. A node with no children gets the
 * component icon; otherwise, including when no node is set, it gets the open icon.
 */
package com.melsanor.smaction;

import com.melsanor.gui.CIcon;
import com.melsanor.gui.tree.CMutableTreeNode;
import com.melsanor.gui.tree.CTableTreeObject;

class ViewTreeRow implements CTableTreeObject
{
	private CMutableTreeNode treeNode;
	private Object userObject;
	private final SMActionViewViews views;

	public ViewTreeRow(SMActionViewViews smActionViewViews, CMutableTreeNode treeNode, Object userObject)
	{
		views = smActionViewViews;
		this.treeNode = null;
		this.userObject = null;
		this.treeNode = treeNode;
		setUserObject(userObject);
	}

	public void setUserObject(Object object)
	{
		userObject = object;
	}

	public Object getUserObject()
	{
		return userObject;
	}
	
	public Object getValueAt(int column)
	{
		// The column argument is ignored, and a new array is built on each call.
		Object[] results = new Object[2];

		CIcon icon = null;

		if (treeNode != null && treeNode.getChildCount() < 1)
		{
			// No kids
			icon = SMActionViewViews.getIcon(views, "SMVIEW_TREE_COMPONENT");
		} 
		else
		{
			icon = SMActionViewViews.getIcon(views, "SMVIEW_TREE_OPEN");
		}

		results[0] = icon;		
		results[1] = userObject;

		return results;
	}
	
	public void setValueAt(Object o, int column)
	{
	}

	public boolean isCellEditable(int col)
	{
		return false;
	}

	/**
	 * Returns the number of columns in this row.
	 */
	public int getColumnCount()
	{
		return 1;
	}

	public boolean isRowEnabled()
	{
		return true;
	}

	public boolean isRowHighlighted()
	{
		return false;
	}

}
