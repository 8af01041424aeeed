package com.melsanor.gui.tree;

import com.melsanor.gui.CIcon;

/**
 * Tree renderer that shows a node's text after an icon for closed, open or leaf nodes.
 */
public interface CDefaultTreeCellRenderer extends CTreeCellRenderer {

	/**
	 * These icons are used for collapsed, expanded and leaf nodes.
	 */
	public void setClosedIcon(CIcon icon);

	public void setOpenIcon(CIcon icon);

	public void setLeafIcon(CIcon icon);
}
