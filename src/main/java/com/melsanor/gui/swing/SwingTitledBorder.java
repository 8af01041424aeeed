/*
 * Swing TitledBorder exposed as a CTitledBorder, built from the title text alone.
 */
package com.melsanor.gui.swing;

import com.melsanor.gui.border.CTitledBorder;

import javax.swing.border.TitledBorder;

/**
 * Swing titled border.
 */
public class SwingTitledBorder extends TitledBorder implements CTitledBorder {

	public SwingTitledBorder(String title) {
		super(title);
	}
}
