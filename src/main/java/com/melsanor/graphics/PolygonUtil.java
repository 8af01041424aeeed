package com.melsanor.graphics;

import com.melsanor.core.PAN_CtlPolygon;
import com.melsanor.core.Transform;

/** Polygon helpers. */
public class PolygonUtil {
	/** Maps the points of src through t into dst (which may be src; null makes a new polygon). */
	public static PAN_CtlPolygon transform(Transform t, PAN_CtlPolygon src, PAN_CtlPolygon dst) {
		if (dst == null) dst = new PAN_CtlPolygon(src.npoints);
		if (dst != src) dst.setPolygon(src);
		for (int i = 0; i < dst.npoints; i++) {
			// Each point is mapped onto itself; Transform2D reads x and y before writing.
			t.transform(dst.points[i], dst.points[i]);
		}
		// Clears bounds, which no longer fit the moved points.
		dst.bounds = null;
		return dst;
	}
}
