/*
 * Popup menu separator whose CBorder setter casts the border to a Swing Border before setting it.
 */
package com.melsanor.gui.swing;

import com.melsanor.gui.CPopupMenuSeparator;
import com.melsanor.gui.border.CBorder;

import javax.swing.JPopupMenu;
import javax.swing.border.Border;

/**
 * Separator line of a Swing popup menu.
 */
public class SwingPopupMenuSeparator extends JPopupMenu.Separator implements CPopupMenuSeparator {

	public void setBorder(CBorder border) {
		setBorder((Border) border);
	}
}
