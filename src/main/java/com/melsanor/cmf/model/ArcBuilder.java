package com.melsanor.cmf.model;

import com.melsanor.core.PAN_CtlPolygon;
import com.melsanor.core.PAN_CtlPoint;

/** Appends round joins and caps to the outline of a thick polyline. */
public class ArcBuilder {
    /** The largest angle between two arc points. */
    private final double m_step = Math.PI / 16;

    /**
     * Appends the arc of radius r about (x, y) over the directions -v rotated by 0..angle (v a
     * unit vector, angle in radians), in counter-clockwise order whatever the sign of angle.
     */
    public static void appendArc(ArcBuilder builder, PAN_CtlPoint v, double r, double x, double y,
            double angle, PAN_CtlPolygon poly) {
        // At least one step, so even a zero angle gives two points; an angle of pi/2 gives n = 8,
        // so 9 points.
        int n = Math.max(1, (int) Math.ceil(Math.abs(angle) / builder.m_step));
        // Starting from the smaller end keeps the points counter-clockwise for a negative angle:
        // -pi/2 runs a from -pi/2 up to 0.
        double a0 = Math.min(0, angle);
        for (int i = 0; i <= n; i++) {
            double a = a0 + Math.abs(angle) * i / n;
            double c = Math.cos(a);
            double s = Math.sin(a);
            // The point at distance r opposite v rotated by a.
            poly.addPoint(x - r * (v.x * c - v.y * s), y - r * (v.x * s + v.y * c));
        }
    }
}
