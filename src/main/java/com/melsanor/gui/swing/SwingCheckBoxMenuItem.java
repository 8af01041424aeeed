/*
 * Wraps JCheckBoxMenuItem as the toolkit's CCheckBoxMenuItem and takes toolkit borders and icons.
 */
package com.melsanor.gui.swing;

import com.melsanor.gui.CCheckBoxMenuItem;
import com.melsanor.gui.CIcon;
import com.melsanor.gui.border.CBorder;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.border.Border;

/**
 * Swing menu item with a check mark.
 */
public class SwingCheckBoxMenuItem extends JCheckBoxMenuItem implements CCheckBoxMenuItem {

	public SwingCheckBoxMenuItem() {
	}

	public void setBorder(CBorder border) {
		// The cast calls JComponent's setBorder(Border), not this overload, so border must be a
		// Swing Border.
		setBorder((Border) border);
	}

	public void setIcon(CIcon icon) {
		// super keeps the call from resolving back to this overload.
		super.setIcon(icon);
	}
}
