/*
 * Wraps JColorChooser as the toolkit's CColorChooser, with a toolkit border setter and a modal
 * pick dialog.
 */
package com.melsanor.gui.swing;

import com.melsanor.gui.CColorChooser;
import com.melsanor.gui.border.CBorder;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JColorChooser;
import javax.swing.border.Border;

/**
 * Swing colour chooser.
 */
public class SwingColorChooser extends JColorChooser implements CColorChooser {

	public void setBorder(CBorder border) {
		// The cast selects the Swing setBorder(Border), so border must be a Swing Border.
		setBorder((Border) border);
	}

	public Color showCDialog(Component parent, String title, Color initial) {
		// The static JColorChooser.showDialog opens a new modal dialog and blocks; it returns null
		// when the user cancels.
		return showDialog(parent, title, initial);
	}
}
