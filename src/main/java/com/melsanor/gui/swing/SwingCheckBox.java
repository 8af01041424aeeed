/*
 * Wraps JCheckBox as the toolkit's CCheckBox and takes toolkit borders and icons.
 */
package com.melsanor.gui.swing;

import com.melsanor.gui.CCheckBox;
import com.melsanor.gui.CIcon;
import com.melsanor.gui.border.CBorder;

import javax.swing.JCheckBox;
import javax.swing.border.Border;

/**
 * Swing check box.
 */
public class SwingCheckBox extends JCheckBox implements CCheckBox {

	public SwingCheckBox() {
	}

	public void setBorder(CBorder border) {
		// The cast routes to JComponent's setBorder(Border), so border must be a Swing Border.
		setBorder((Border) border);
	}

	public void setIcon(CIcon icon) {
		// super avoids calling this same overload again.
		super.setIcon(icon);
	}
}
