/*
 * Swing panel used through the CPanel interface. Each toolkit method casts its argument to the
 * Swing type and calls the JPanel method, so every CComponent or CBorder passed in must be a Swing
 * object.
 */
package com.melsanor.gui.swing;

import com.melsanor.gui.CComponent;
import com.melsanor.gui.CPanel;
import com.melsanor.gui.border.CBorder;

import java.awt.Component;
import java.awt.LayoutManager;

import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 * Swing panel, with a flow layout unless a layout is given.
 */
public class SwingPanel extends JPanel implements CPanel {

	public SwingPanel() {
	}

	public SwingPanel(LayoutManager layout) {
		super(layout);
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
