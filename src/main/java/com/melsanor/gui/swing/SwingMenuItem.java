/*
 * Wraps JMenuItem as the toolkit's CMenuItem and takes toolkit borders and icons.
 */
package com.melsanor.gui.swing;

import com.melsanor.gui.CMenuItem;
import com.melsanor.gui.CIcon;
import com.melsanor.gui.border.CBorder;

import javax.swing.JMenuItem;
import javax.swing.border.Border;

/**
 * Swing menu item.
 */
public class SwingMenuItem extends JMenuItem implements CMenuItem {

	public SwingMenuItem() {
	}

	public void setBorder(CBorder border) {
		// The cast chooses the Swing setBorder(Border), so border must be a Swing Border.
		setBorder((Border) border);
	}

	public void setIcon(CIcon icon) {
		// super keeps the call from resolving back to this overload.
		super.setIcon(icon);
	}
}
