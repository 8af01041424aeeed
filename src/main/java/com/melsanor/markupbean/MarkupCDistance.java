package com.melsanor.markupbean;

import com.melsanor.core.PAN_CtlPoint;

/** Measures the length of a polyline, its segments added up: clicks, double click to end. */
class MarkupCDistance extends MarkupMeasure {
	/**
	 * distanceMode is set only here; the copy constructor passes d to super instead.
	 */
	public MarkupCDistance() {
		distanceMode = true;
	}

	public MarkupCDistance(MarkupCDistance d) {
		super(d);
	}

	public MarkupEntityImpl copyEntity() {
		// Copying through this class keeps the copy a polyline measure.
		return new MarkupCDistance(this);
	}

	/** Releasing the button does not end the line, unlike a distance. */
	public boolean endMovePoint(PAN_CtlPoint pt, int modifiers) {
		return true;
	}

	public String getUDEName() {
		return "ude_cdist.dll";
	}
}
