package com.melsanor.gui.swing;

import com.melsanor.gui.border.CBorder;

import java.awt.Insets;

import javax.swing.border.EmptyBorder;

/**
 * Empty border of the given insets, made by createEmptyBorder.
 */
public class SwingBorder extends EmptyBorder implements CBorder {

	/**
	 * Draws nothing; it only reserves the insets' space around the component.
	 */
	public SwingBorder(Insets insets) {
		super(insets);
	}
}
