/*
 * Radio button taking toolkit borders and icons: the border is cast to a Swing Border, and the
 * icon is passed to JRadioButton as it is.
 */
package com.melsanor.gui.swing;

import com.melsanor.gui.CIcon;
import com.melsanor.gui.CRadioButton;
import com.melsanor.gui.border.CBorder;

import javax.swing.JRadioButton;
import javax.swing.border.Border;

/**
 * Swing radio button.
 */
public class SwingRadioButton extends JRadioButton implements CRadioButton {

	public void setBorder(CBorder border) {
		setBorder((Border) border);
	}

	public void setIcon(CIcon icon) {
		super.setIcon(icon);
	}
}
