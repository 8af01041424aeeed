package com.melsanor.dialogs;

import java.awt.Color;
import java.awt.Component;

/**
 * Told the colour the user picked for a component (see IconSelectionHandler). Implementations
 * override colorSelected or setButtonColor; each of the two calls the other.
 */
public interface ColorSelectionListener {

	public default void setButtonColor(Component target, Color color) {
		setButtonColor(target, color);
	}

	public default void iconSelected(Color color, Component target) {
		setButtonColor(target, color);
	}
}
