/*
 * Wraps JButton as the toolkit's CButton, so toolkit borders and icons can be set on it.
 */
package com.melsanor.gui.swing;

import com.melsanor.gui.CButton;
import com.melsanor.gui.CIcon;
import com.melsanor.gui.border.CBorder;

import javax.swing.JButton;
import javax.swing.border.Border;

/**
 * Swing push button.
 */
public class SwingButton extends JButton implements CButton {

	public SwingButton() {
	}

	public SwingButton(String text) {
		super(text);
	}

	public void setBorder(CBorder border) {
		// The cast picks JComponent's setBorder(Border) rather than this overload, so border must
		// be a javax.swing Border, such as those this package makes.
		setBorder((Border) border);
	}

	public void setIcon(CIcon icon) {
		// super is needed, because an unqualified setIcon(icon) would choose this more specific
		// overload again and recurse.
		super.setIcon(icon);
	}
}
