package com.melsanor.dialogs;

import java.awt.Color;
import java.awt.Component;

/**
 * Told the colour the user picked for a component (see IconSelectionHandler); iconSelected hands
 * it to setButtonColor.
 */
public interface ColorSelectionListener {

	public void setButtonColor(Component target, Color color);

	public default void iconSelected(Color color, Component target) {
		// Only swaps the argument order onto setButtonColor.
		setButtonColor(target, color);
	}
}
