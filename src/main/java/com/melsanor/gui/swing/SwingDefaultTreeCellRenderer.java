/*
 * Adapts DefaultTreeCellRenderer to the toolkit renderer, taking toolkit icons for closed folders,
 * open folders and leaves.
 */
package com.melsanor.gui.swing;

import com.melsanor.gui.CIcon;
import com.melsanor.gui.tree.CDefaultTreeCellRenderer;

import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Swing tree renderer with settable closed, open and leaf icons.
 */
public class SwingDefaultTreeCellRenderer extends DefaultTreeCellRenderer implements CDefaultTreeCellRenderer {

	public void setClosedIcon(CIcon icon) {
		// super is needed, because an unqualified call with a CIcon would choose this overload
		// again and recurse.
		super.setClosedIcon(icon);
	}

	public void setOpenIcon(CIcon icon) {
		// super reaches the Icon setter of DefaultTreeCellRenderer, not this overload.
		super.setOpenIcon(icon);
	}

	public void setLeafIcon(CIcon icon) {
		// super avoids recursing into this same overload.
		super.setLeafIcon(icon);
	}
}
