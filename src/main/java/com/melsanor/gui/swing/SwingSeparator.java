/*
 * Separator line whose CBorder setter casts the border to a Swing Border.
 */
package com.melsanor.gui.swing;

import com.melsanor.gui.CSeparator;
import com.melsanor.gui.border.CBorder;

import javax.swing.JSeparator;
import javax.swing.border.Border;

/**
 * Swing separator line.
 */
public class SwingSeparator extends JSeparator implements CSeparator {

	public void setBorder(CBorder border) {
		setBorder((Border) border);
	}
}
