package com.melsanor.gui.swing;

import com.melsanor.gui.CStatusBar;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;

/**
 * Row of status fields and buttons from left to right; text fields share the spare width.
 */
public class SwingStatusBar extends SwingPanel implements CStatusBar {

	public SwingStatusBar() {
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
	}
}
