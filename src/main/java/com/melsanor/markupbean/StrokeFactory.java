package com.melsanor.markupbean;

import com.melsanor.graphics2d.CStroke;
import com.melsanor.graphics2d.Graphics2DFactory;

import java.awt.BasicStroke;

/** Strokes of the markup line types, width and dashes in device pixels. */
public class StrokeFactory {
	/**
	 * Indexed by line type; entry 0 is null for solid. Values alternate dash and gap: {8, 4} draws
	 * 8 pixels then leaves 4.
	 */
	private static final float[][] DASHES = { null, { 8, 4 }, { 2, 3 }, { 8, 3, 2, 3 }, { 8, 3, 2, 3, 2, 3 } };

	public static CStroke createStroke(double width) {
		return createStroke(width, 0);
	}

	/** type: 0 solid, 1 dash, 2 dot, 3 dash-dot, 4 dash-dot-dot; others (arcs, saw) solid. */
	public static CStroke createStroke(double width, int type) {
		// Types out of range fall back to solid instead of throwing.
		float[] dash = type > 0 && type < DASHES.length ? DASHES[type] : null;
		CStroke s = Graphics2DFactory.createBasicStroke((float) width, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND,
				10, dash, 0);
		// Width and dash are not scaled with the view, so lines keep the same pixel look at any
		// zoom.
		s.setScaledLineWidth(false);
		s.setScaledLineStyle(false);
		return s;
	}
}
