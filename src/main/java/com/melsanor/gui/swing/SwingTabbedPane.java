/*
 * Tabbed pane that takes toolkit components, borders and change listeners and casts or wraps each
 * into its Swing counterpart.
 */
package com.melsanor.gui.swing;

import com.melsanor.gui.CChangeListener;
import com.melsanor.gui.CComponent;
import com.melsanor.gui.CTabbedPane;
import com.melsanor.gui.border.CBorder;

import java.awt.Component;

import javax.swing.JTabbedPane;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Swing tabbed pane; an added component becomes a tab titled with the component's name.
 */
public class SwingTabbedPane extends JTabbedPane implements CTabbedPane {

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

	/**
	 * Wraps the toolkit listener in a Swing ChangeListener that passes on each change event as it
	 * is.
	 */
	public void addChangeListener(final CChangeListener listener) {
		addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				listener.stateChanged(e);
			}
		});
	}

	/**
	 * False puts the tabs at the bottom, so left and right placements cannot be reached here.
	 */
	public void setTabPlacementTop(boolean top) {
		setTabPlacement(top ? TOP : BOTTOM);
	}
}
