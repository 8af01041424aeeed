/*
 * Lets toolkit buttons join a Swing ButtonGroup, in which selecting one button clears the others.
 */
package com.melsanor.gui.swing;

import com.melsanor.gui.CAbstractButton;
import com.melsanor.gui.CButtonGroup;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;

/**
 * Swing button group.
 */
public class SwingButtonGroup extends ButtonGroup implements CButtonGroup {

	public void add(CAbstractButton button) {
		// The cast selects ButtonGroup.add(AbstractButton) over this overload; button must be a
		// Swing AbstractButton.
		add((AbstractButton) button);
	}
}
