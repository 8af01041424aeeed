package com.melsanor.graphics2d;

import com.melsanor.core.PAN_CtlDimensions;

/** Measures of a text in a font. */
public interface CTextMetrics {
	/** Height of one line. */
	double getHeight();

	/** Width of the widest line. */
	double getWidth();

	double getAverageCharWidth();

	double getAscent();

	double getDescent();

	/**
	 * Space between the descent of one line and the ascent of the next.
	 */
	double getLeading();

	/** Width and height of all lines at the font's width and height. */
	PAN_CtlDimensions getTextDimensions();

	/** As getTextDimensions(), filled into dim (a new object when null). */
	PAN_CtlDimensions getTextDimensions(PAN_CtlDimensions dim);
}
