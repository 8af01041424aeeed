package com.melsanor.graphics2d;

/** Walks the segments of a path; segment types as in java.awt.geom.PathIterator. */
public interface CPathIterator {
	boolean isDone();

	/** Fills coords with the points of the current segment and returns its type. */
	int currentSegment(double[] coords);

	void next();
}
