/*
 * Wraps JLabel as the toolkit's CLabel, translating toolkit alignments to Swing constants and
 * taking toolkit borders and icons.
 */
package com.melsanor.gui.swing;

import com.melsanor.gui.CIcon;
import com.melsanor.gui.CLabel;
import com.melsanor.gui.border.CBorder;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.border.Border;

/**
 * Swing label; alignments are the toolkit values 0 left, 1 centre, 2 right.
 */
public class SwingLabel extends JLabel implements CLabel {

	public SwingLabel() {
	}

	public SwingLabel(String text) {
		super(text);
	}

	public SwingLabel(String text, int alignment) {
		// The toolkit alignment is translated before JLabel sees it.
		super(text, toSwingAlignment(alignment));
	}

	/**
	 * Maps 0, 1, 2 to SwingConstants LEFT, CENTER, RIGHT; other values give LEFT.
	 */
	static int toSwingAlignment(int alignment) {
		// For example, 2 gives RIGHT, and 5 or -1 fall through to LEFT.
		return alignment == 1 ? CENTER : alignment == 2 ? RIGHT : LEFT;
	}

	public void setBorder(CBorder border) {
		// The cast picks JComponent's setBorder(Border) over this overload.
		setBorder((Border) border);
	}

	public void setIcon(CIcon icon) {
		// super stops the call resolving back to this overload.
		super.setIcon(icon);
	}

	public CIcon getCIcon() {
		Icon icon = getIcon();
		// Gives null when there is no icon, or when the icon is a plain Icon set through JLabel's
		// own setter.
		return icon instanceof CIcon ? (CIcon) icon : null;
	}

	public void setCHorizontalAlignment(int alignment) {
		// Uses the same 0, 1, 2 mapping as the constructor.
		setHorizontalAlignment(toSwingAlignment(alignment));
	}
}
