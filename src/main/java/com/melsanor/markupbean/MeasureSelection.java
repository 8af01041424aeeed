package com.melsanor.markupbean;

import com.melsanor.core.PAN_CtlPoint;

/** The point picked by a measure tool, or null. */
public interface MeasureSelection {
	/**
	 * Null when nothing is picked; callers must check before use.
	 */
	PAN_CtlPoint getPoint();
}
