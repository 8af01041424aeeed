/*
 * Wraps JMenuBar as the toolkit's CMenuBar, accepting toolkit borders and components by casting
 * them to their Swing types.
 */
package com.melsanor.gui.swing;

import com.melsanor.gui.CComponent;
import com.melsanor.gui.CMenuBar;
import com.melsanor.gui.border.CBorder;

import java.awt.Component;

import javax.swing.JMenuBar;
import javax.swing.border.Border;

/**
 * Swing menu bar.
 */
public class SwingMenuBar extends JMenuBar implements CMenuBar {

	public void setBorder(CBorder border) {
		// The cast selects JComponent's setBorder(Border) rather than this overload.
		setBorder((Border) border);
	}

	public void add(CComponent comp) {
		// The cast picks Container.add(Component); comp must be an AWT Component.
		add((Component) comp);
	}

	public void add(CComponent comp, Object constraints) {
		add((Component) comp, constraints);
	}

	public void remove(CComponent comp) {
		// The cast selects Container.remove(Component) for a toolkit component.
		remove((Component) comp);
	}
}
