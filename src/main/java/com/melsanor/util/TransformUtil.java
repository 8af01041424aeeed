package com.melsanor.util;

import com.melsanor.core.PAN_CtlPolygon;
import com.melsanor.core.Transform;

/** Applies transforms to geometry. */
public final class TransformUtil {
    private TransformUtil() {
    }

    /** Transforms the points of src into dst (a new polygon when null; may be src) and returns it. */
    public static PAN_CtlPolygon transform(Transform t, PAN_CtlPolygon src, PAN_CtlPolygon dst) {
        if (dst == null) dst = new PAN_CtlPolygon(src.npoints);
        // Grows dst when it holds fewer points than src.
        dst.ensureCapacity(src.npoints);
        for (int i = 0; i < src.npoints; i++) {
            // The old point of dst is passed as the target, so transform may fill it in.
            dst.points[i] = t.transform(src.points[i], dst.points[i]);
        }
        dst.npoints = src.npoints;
        // The old bounds no longer match the new points.
        dst.bounds = null;
        return dst;
    }
}
