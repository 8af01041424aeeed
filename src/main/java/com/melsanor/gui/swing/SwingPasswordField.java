/*
 * Password field whose CBorder setter casts the border to a Swing Border, so only Swing borders
 * may be passed.
 */
package com.melsanor.gui.swing;

import com.melsanor.gui.CPasswordField;
import com.melsanor.gui.border.CBorder;

import javax.swing.JPasswordField;
import javax.swing.border.Border;

/**
 * Swing password field.
 */
public class SwingPasswordField extends JPasswordField implements CPasswordField {

	public SwingPasswordField(String text) {
		super(text);
	}

	public void setBorder(CBorder border) {
		setBorder((Border) border);
	}
}
