/*
 * Split pane with a continuously redrawn divider. Its toolkit add, remove and border methods cast
 * their arguments to Swing types before calling JSplitPane.
 */
package com.melsanor.gui.swing;

import com.melsanor.gui.CComponent;
import com.melsanor.gui.CSplitPane;
import com.melsanor.gui.border.CBorder;

import java.awt.Component;

import javax.swing.JSplitPane;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

/**
 * Swing split pane; SwingConstants.HORIZONTAL puts the components side by side, VERTICAL one
 * above the other.
 */
public class SwingSplitPane extends JSplitPane implements CSplitPane {

	public SwingSplitPane(int orientation, Component first, Component second) {
		// Any orientation other than SwingConstants.HORIZONTAL gives VERTICAL_SPLIT, not only
		// VERTICAL. True makes the layout follow the divider while it is dragged.
		super(orientation == SwingConstants.HORIZONTAL ? HORIZONTAL_SPLIT : VERTICAL_SPLIT, true, first, second);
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
}
