/*
 * Adapts the javax.swing BevelBorder to the toolkit's CBevelBorder, and each constructor passes
 * its arguments to BevelBorder unchanged.
 */
package com.melsanor.gui.swing;

import com.melsanor.gui.border.CBevelBorder;

import java.awt.Color;

import javax.swing.border.BevelBorder;

/**
 * Swing bevel border; type 0 is raised, 1 lowered.
 */
public class SwingBevelBorder extends BevelBorder implements CBevelBorder {

	/**
	 * With no colours given, BevelBorder takes its shades from the background of the component it
	 * paints.
	 */
	public SwingBevelBorder(int type) {
		super(type);
	}

	/**
	 * BevelBorder derives the inner and outer shades from these two colours.
	 */
	public SwingBevelBorder(int type, Color highlight, Color shadow) {
		super(type, highlight, shadow);
	}

	public SwingBevelBorder(int type, Color highlightOuter, Color highlightInner, Color shadowOuter,
			Color shadowInner) {
		super(type, highlightOuter, highlightInner, shadowOuter, shadowInner);
	}
}
