package com.melsanor.gui.swing;

import com.melsanor.gui.CToolBarSeparator;
import com.melsanor.gui.border.CBorder;

import javax.swing.JToolBar;
import javax.swing.border.Border;

/**
 * Gap between groups of Swing tool bar buttons.
 */
public class SwingToolBarSeparator extends JToolBar.Separator implements CToolBarSeparator {

	public void setBorder(CBorder border) {
		// The cast requires the border to be a Swing Border.
		setBorder((Border) border);
	}
}
