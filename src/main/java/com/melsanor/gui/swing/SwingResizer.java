package com.melsanor.gui.swing;

import com.melsanor.gui.CResizer;

import java.awt.Cursor;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.SwingConstants;

/**
 * Raised bar with a resize cursor: a horizontal bar (SwingConstants.HORIZONTAL) resizes up and
 * down, a vertical one left and right.
 */
public class SwingResizer extends SwingPanel implements CResizer {

	private static final int THICKNESS = 5;

	public SwingResizer(int orientation) {
		boolean horizontal = orientation == SwingConstants.HORIZONTAL;
		setBorder(BorderFactory.createRaisedBevelBorder());
		// A horizontal bar is dragged up and down, so it gets the north resize cursor; any other
		// orientation value counts as vertical.
		setCursor(Cursor.getPredefinedCursor(horizontal ? Cursor.N_RESIZE_CURSOR : Cursor.E_RESIZE_CURSOR));
		// Both sides are THICKNESS pixels; the layout decides how long the bar is.
		setPreferredSize(new Dimension(THICKNESS, THICKNESS));
	}
}
