package com.melsanor.gui;

import java.awt.Color;
import java.awt.Component;

/**
 * Colour chooser, used as a component or through its modal dialog.
 */
public interface CColorChooser extends CComponent {

	/**
	 * Returns the colour currently chosen in the component.
	 */
	public Color getColor();

	public void setColor(Color color);

	/**
	 * Shows a modal chooser dialog and returns the chosen colour, or null if it was cancelled.
	 */
	public Color showCDialog(Component parent, String title, Color initial);
}
