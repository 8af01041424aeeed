package com.melsanor.markupbean;

import com.melsanor.core.PAN_CtlPolygon;
import com.melsanor.core.PAN_CtlRange;

/** Base of the entities framed by a rectangle: resized through the handles of their bounds. */
abstract class MarkupRectangularShape extends MarkupShape {
	/**
	 * No own state; both constructors only pass through to MarkupShape.
	 */
	MarkupRectangularShape() {
	}

	MarkupRectangularShape(MarkupRectangularShape s) {
		super(s);
	}

	/**
	 * Null: these shapes keep no point list, only their bounding rectangle.
	 */
	public PAN_CtlPolygon getEntityControlPoints() {
		return null;
	}

	public void setEntityControlPoints(PAN_CtlPolygon points) {
		// Only the bounds of the points are kept, so any point list becomes its enclosing
		// rectangle.
		setEntityBoundingRect(new PAN_CtlRange(points.getBounds()));
	}

	/**
	 * The index is ignored: moving any handle resets the whole rectangle from the points.
	 */
	public void setEntityControlPoints(PAN_CtlPolygon points, int index) {
		setEntityControlPoints(points);
	}
}
