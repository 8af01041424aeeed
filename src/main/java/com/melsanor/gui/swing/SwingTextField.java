/*
 * Swing text field usable as a CTextField; the CBorder overload casts the border to a Swing Border
 * and passes it to the standard setter.
 */
package com.melsanor.gui.swing;

import com.melsanor.gui.CTextField;
import com.melsanor.gui.border.CBorder;

import javax.swing.JTextField;
import javax.swing.border.Border;

/**
 * Swing text field.
 */
public class SwingTextField extends JTextField implements CTextField {

	public SwingTextField() {
	}

	public SwingTextField(String text) {
		super(text);
	}

	public void setBorder(CBorder border) {
		setBorder((Border) border);
	}
}
