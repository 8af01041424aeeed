/*
 * Tool bar built from a tabbed pane: each added view becomes a tab, and the preferred location
 * letter decides the orientation.
 */
package com.melsanor.gui.swing;

import com.melsanor.gui.CComponent;
import com.melsanor.gui.CToolBar;

import java.awt.Component;

import javax.swing.SwingConstants;

/**
 * Tool bar shown as a palette of tabs, one per view added.
 */
public class SwingTabbedPaneToolBar extends SwingTabbedPane implements CToolBar {

	private char m_location = 'n';

	public char getPreferredLocation() {
		return m_location;
	}

	public void setPreferredLocation(char location) {
		m_location = location;
	}

	/**
	 * Locations 'e' and 'w' give a vertical bar; any other letter, including the default 'n',
	 * gives a horizontal one.
	 */
	public int getPermanentOrientation() {
		return m_location == 'e' || m_location == 'w' ? SwingConstants.VERTICAL : SwingConstants.HORIZONTAL;
	}

	public int getToolbarComponentCount() {
		return getTabCount();
	}

	public void add(CComponent view, boolean visible) {
		add((Component) view);
		// The flag shows or hides the whole tool bar, not only the new tab.
		setVisible(visible);
	}
}
