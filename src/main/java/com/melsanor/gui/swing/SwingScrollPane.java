package com.melsanor.gui.swing;

import com.melsanor.gui.CComponent;
import com.melsanor.gui.CScrollPane;
import com.melsanor.gui.border.CBorder;

import java.awt.Component;

import javax.swing.JScrollPane;
import javax.swing.border.Border;

/**
 * Swing scroll pane; adding a component makes it the scrolled view.
 */
public class SwingScrollPane extends JScrollPane implements CScrollPane {

	public SwingScrollPane() {
	}

	public SwingScrollPane(Component view) {
		super(view);
	}

	public void setBorder(CBorder border) {
		setBorder((Border) border);
	}

	public void setViewportView(CComponent view) {
		setViewportView((Component) view);
	}

	public void add(CComponent comp) {
		// Adding replaces the view instead of adding a child, so only the last component added is
		// shown; constraints are ignored.
		setViewportView((Component) comp);
	}

	public void add(CComponent comp, Object constraints) {
		setViewportView((Component) comp);
	}

	/**
	 * Removes the component, also when it is the scrolled view.
	 */
	public void remove(CComponent comp) {
		// The view is a child of the viewport, not of the scroll pane, so the scroll pane's own
		// remove would not find it. Identity is compared.
		if (getViewport().getView() == comp)
			getViewport().remove((Component) comp);
		else
			remove((Component) comp);
	}
}
