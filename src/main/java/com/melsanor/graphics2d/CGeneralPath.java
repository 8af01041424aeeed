package com.melsanor.graphics2d;

import com.melsanor.core.PAN_CtlPoint;

/** A path of lines and curves; winding rule 0 even-odd, 1 non-zero. */
public interface CGeneralPath {
	void reset();

	void setWindingRule(int rule);

	void moveTo(float x, float y);

	void lineTo(float x, float y);

	/**
	 * The control point comes first, then the end point; coordinates are floats.
	 */
	void quadTo(float x1, float y1, float x2, float y2);

	void curveTo(float x1, float y1, float x2, float y2, float x3, float y3);

	void closePath();

	/** Maps every point of the path through t. */
	void transform(Transform2D t);

	/**
	 * Moves every point by d.x and d.y.
	 */
	void translate(PAN_CtlPoint d);

	void translate(double dx, double dy);

	/** Iterates the path mapped through t (null: as it is). */
	CPathIterator getPathIterator(Transform2D t);
}
