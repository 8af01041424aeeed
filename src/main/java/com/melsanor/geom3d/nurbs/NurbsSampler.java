package com.melsanor.geom3d.nurbs;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlPolygon;

/** Samples a NURBS curve into a polyline within a chord tolerance. */
public class NurbsSampler {
    private static final int MAX_DEPTH = 12;

    /**
     * Fills polygon with the points of curve from parameter t0 to t1: at least perSpan chords per
     * knot span, each split until its middle lies within tolerance of the chord.
     */
    public static void sample(NurbsCurve curve, PAN_CtlPolygon polygon, double t0, double t1, int perSpan,
            double tolerance, NurbsWorkspace ws) {
        // Spans of the whole curve are used even when t0 to t1 is shorter: perSpan 4 over 3 spans
        // gives 12 chords, and never fewer than 1.
        int n = Math.max(1, perSpan * curve.getSpanCount());
        PAN_CtlPoint a = curve.evaluate(t0, new PAN_CtlPoint(), new PAN_CtlPoint(), ws);
        // n + 1 points before refinement; splitting adds more.
        polygon.reset(n + 1);
        polygon.addPoint(a);
        for (int i = 1; i <= n; i++) {
            double t = t0 + (t1 - t0) * i / n;
            PAN_CtlPoint b = curve.evaluate(t, new PAN_CtlPoint(), new PAN_CtlPoint(), ws);
            // One step back from t is the parameter of a, the previous sample.
            split(curve, polygon, t - (t1 - t0) / n, a, t, b, tolerance, ws, 0);
            a = b;
        }
    }

    /** Adds the points after a up to b, splitting the chord while it strays from the curve. */
    private static void split(NurbsCurve curve, PAN_CtlPolygon polygon, double ta, PAN_CtlPoint a, double tb,
            PAN_CtlPoint b, double tolerance, NurbsWorkspace ws, int depth) {
        double tm = (ta + tb) / 2;
        PAN_CtlPoint m = curve.evaluate(tm, new PAN_CtlPoint(), new PAN_CtlPoint(), ws);
        PAN_CtlPoint chordMiddle = new PAN_CtlPoint(a).translate(b).scale(0.5);
        // MAX_DEPTH caps a chord at 2^12 pieces even if the tolerance is never met. Only the
        // middle is tested.
        if (depth < MAX_DEPTH && m.distanceFrom(chordMiddle) > tolerance) {
            split(curve, polygon, ta, a, tm, m, tolerance, ws, depth + 1);
            split(curve, polygon, tm, m, tb, b, tolerance, ws, depth + 1);
        } else {
            // Only b is added; a was added by the previous chord or by sample.
            polygon.addPoint(b);
        }
    }
}
