/*
 * Non-floating tool bar implementing CToolBar. Its preferred location character sets its
 * orientation, and its component count leaves out separators. The add and remove overloads cast
 * CComponents to AWT components.
 */
package com.melsanor.gui.swing;

import com.melsanor.gui.CComponent;
import com.melsanor.gui.CToolBar;
import com.melsanor.gui.CToolBarSeparator;
import com.melsanor.gui.border.CBorder;

import java.awt.Component;

import javax.swing.JToolBar;
import javax.swing.border.Border;

/**
 * Swing tool bar fixed in place; it runs vertically on the east and west sides.
 */
public class SwingToolBar extends JToolBar implements CToolBar {

	/**
	 * Starts as 'n'; only 'e' and 'w' make the bar vertical, and any other character leaves it
	 * horizontal.
	 */
	private char m_location = 'n';

	public SwingToolBar() {
		setFloatable(false);
	}

	public void setBorder(CBorder border) {
		setBorder((Border) border);
	}

	public void add(CComponent comp) {
		add((Component) comp);
	}

	public void add(CComponent comp, Object constraints) {
		add((Component) comp, constraints);
	}

	public void remove(CComponent comp) {
		remove((Component) comp);
	}

	public char getPreferredLocation() {
		return m_location;
	}

	public void setPreferredLocation(char location) {
		m_location = location;
		setOrientation(location == 'e' || location == 'w' ? VERTICAL : HORIZONTAL);
	}

	public int getPermanentOrientation() {
		return getOrientation();
	}

	public int getToolbarComponentCount() {
		Component[] comps = getComponents();
		int count = 0;
		// Both the C separator interface and Swing's own separator are skipped, so a bar with
		// three buttons and two separators reports 3.
		for (int i = 0; i < comps.length; i++)
			if (!(comps[i] instanceof CToolBarSeparator || comps[i] instanceof JToolBar.Separator))
				count++;
		return count;
	}

	public void add(CComponent view, boolean visible) {
		add((Component) view);
		// Hides or shows the whole tool bar, not just the added view.
		setVisible(visible);
	}
}
