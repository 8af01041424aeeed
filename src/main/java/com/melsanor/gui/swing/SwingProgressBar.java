/*
 * Progress bar that casts a CBorder to a Swing Border when the border is set.
 */
package com.melsanor.gui.swing;

import com.melsanor.gui.CProgressBar;
import com.melsanor.gui.border.CBorder;

import javax.swing.JProgressBar;
import javax.swing.border.Border;

/**
 * Swing progress bar.
 */
public class SwingProgressBar extends JProgressBar implements CProgressBar {

	public void setBorder(CBorder border) {
		setBorder((Border) border);
	}
}
