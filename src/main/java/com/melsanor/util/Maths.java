package com.melsanor.util;

import com.melsanor.core.PAN_CtlOrientedRange;
import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlPolygon;
import com.melsanor.core.Pan2DArc;
import com.melsanor.core.Transform;

import java.awt.geom.Arc2D;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Geometry helpers, mostly for elliptic arcs center + cos(t) * major + sin(t) * minor, whose axes
 * are perpendicular and as long as the half axes. t is the arc parameter; the location angle is
 * the angle at which the point lies, seen from the center (the two agree on circles). Angles are
 * in radians.
 */
public final class Maths {
    private Maths() {
    }

    /** The angle between the vectors u and v, in [0, pi]; 0 when one of them is zero. */
    public static double getAngle(PAN_CtlPoint u, PAN_CtlPoint v) {
        double n = u.norm() * v.norm();
        if (n == 0.0) return 0.0;
        // Clamped because rounding can push the cosine just past ±1, where acos returns NaN.
        return Math.acos(Math.max(-1.0, Math.min(1.0, u.dot(v) / n)));
    }

    /** The location angle of the arc parameter t on an ellipse of minor/major ratio ratio. */
    public static double arcParameterToAngle(double t, double ratio) {
        // Example: t = pi/4 with ratio 0.5 gives atan(0.5), about 0.4636. sameTurn keeps the
        // result in t's turn, so angles past 2pi stay past 2pi.
        return sameTurn(Math.atan2(ratio * Math.sin(t), Math.cos(t)), t);
    }

    /** The arc parameter of the location angle a on an ellipse of minor/major ratio ratio. */
    public static double angleToArcParameter(double a, double ratio) {
        // The inverse of arcParameterToAngle. Example: a = 0.4636 with ratio 0.5 gives atan(2 tan
        // a) = pi/4.
        return sameTurn(Math.atan2(Math.sin(a), ratio * Math.cos(a)), a);
    }

    /**
     * The points from location angle start to location angle end (either way round), about step
     * apart, both ends included; each point is a new object.
     */
    public static Enumeration getArcPoints(PAN_CtlPoint center, PAN_CtlPoint major,
            PAN_CtlPoint minor, double start, double end, double step) {
        // A zero major axis takes ratio 1, so there is no division by zero.
        double ratio = major.norm() == 0.0 ? 1.0 : minor.norm() / major.norm();
        return getArcPointsFromParams(center, major, minor, angleToArcParameter(start, ratio),
                angleToArcParameter(end, ratio), step);
    }

    /** The points from arc parameter t1 to t2, about step apart, both ends included. */
    public static Enumeration getArcPointsFromParams(PAN_CtlPoint center, PAN_CtlPoint major,
            PAN_CtlPoint minor, double t1, double t2, double step) {
        // At least one segment, so even a zero span yields both end points.
        int n = segments(t2 - t1, step);
        Vector points = new Vector(n + 1);
        for (int i = 0; i <= n; i++) {
            // Each parameter is computed from t1 rather than summed step by step, so rounding does
            // not build up along the arc.
            points.addElement(arcPoint(center, major, minor, t1 + (t2 - t1) * i / n, null));
        }
        return points.elements();
    }

    /**
     * Fills poly with the arc of the given center and major axis (a vector as long as the half
     * axis; the minor axis is it turned a quarter counter-clockwise, times ratio) from location
     * angle start over sweep (negative: clockwise), points about step apart. endAngle is
     * start + sweep. A PIE arc ends at the center, a CHORD arc back at its first point.
     */
    public static void tessellateArc(PAN_CtlPolygon poly, PAN_CtlPoint center,
            PAN_CtlPoint major, double ratio, double step, double start, double endAngle,
            int arcType, double sweep) {
        // (-y, x) is major turned a quarter counter-clockwise in the xy plane; z is zero.
        PAN_CtlPoint minor = new PAN_CtlPoint(-major.y * ratio, major.x * ratio, 0.0);
        Enumeration e = getArcPoints(center, major, minor, start, start + sweep, step);
        // Drops any points poly held before.
        poly.reset(0);
        while (e.hasMoreElements()) {
            poly.addPoint((PAN_CtlPoint) e.nextElement());
        }
        if (arcType == Arc2D.PIE) {
            poly.addPoint(center);
        } else if (arcType == Arc2D.CHORD) {
            // Closes the chord with a copy of the first point. Other arc types, such as OPEN, add
            // nothing.
            poly.addPoint(poly.points[0]);
        }
    }

    /**
     * The length of the arc of half axes a and b between t1 and t2: arc parameters when
     * parametric, location angles otherwise.
     */
    public static double getArcLength(double a, double b, double t1, double t2, boolean parametric) {
        if (!parametric && a != 0.0) {
            // A zero a leaves the bounds as they are, since b / a would divide by zero.
            t1 = angleToArcParameter(t1, b / a);
            t2 = angleToArcParameter(t2, b / a);
        }
        // Simpson's rule over the speed sqrt(a^2 sin^2 t + b^2 cos^2 t).
        int n = 2 * segments(t2 - t1, Math.PI / 90);
        double h = (t2 - t1) / n;
        double sum = 0.0;
        for (int i = 0; i <= n; i++) {
            double t = t1 + i * h;
            double s = Math.hypot(a * Math.sin(t), b * Math.cos(t));
            sum += (i == 0 || i == n) ? s : (i % 2 == 1 ? 4 * s : 2 * s);
        }
        // abs, so t2 below t1 still gives a positive length.
        return Math.abs(sum * h / 3);
    }

    /**
     * The area of the elliptic sector (or, when not sector, of the segment cut off by the chord)
     * of major half axis radius and minor/major ratio ratio between t1 and t2: arc parameters
     * when parametric, location angles otherwise.
     */
    public static double getArcArea(double radius, double ratio, boolean parametric, double t1,
            double t2, boolean sector) {
        if (!parametric) {
            t1 = angleToArcParameter(t1, ratio);
            t2 = angleToArcParameter(t2, ratio);
        }
        double d = Math.abs(t2 - t1);
        // ab is the product of the half axes; a sector spanning parameter d has area ab * d / 2.
        double ab = radius * radius * ratio;
        // The segment is the sector minus the triangle ab sin(d) / 2. Example: radius 2, ratio 1,
        // d = pi gives 2pi either way, the half disc.
        return sector ? ab * d / 2 : ab * (d - Math.sin(d)) / 2;
    }

    /**
     * The point halfway along the arc that runs counter-clockwise (from major to minor) from start
     * to end; start equal to end means the whole ellipse.
     */
    public static PAN_CtlPoint getArcMidPoint(PAN_CtlPoint start, PAN_CtlPoint center,
            PAN_CtlPoint end, PAN_CtlPoint major, PAN_CtlPoint minor) {
        double t1 = parameterOf(start, center, major, minor);
        double t2 = parameterOf(end, center, major, minor);
        // Puts t2 after t1, so the arc runs counter-clockwise. Equal ends make a full turn, with
        // the mid point opposite start.
        if (t2 <= t1) t2 += 2 * Math.PI;
        return arcPoint(center, major, minor, (t1 + t2) / 2, null);
    }

    /** The mid point of arc, stored in dst (a new point when null), mapped by t when not null. */
    public static PAN_CtlPoint getArcMidPoint(Pan2DArc arc, PAN_CtlPoint dst, Transform t) {
        PAN_CtlPoint major = new PAN_CtlPoint(arc.getMajorAxis()).scale(arc.getRadius());
        PAN_CtlPoint minor = new PAN_CtlPoint(arc.getMinorAxis())
                .scale(arc.getRadius() * arc.getRatio());
        PAN_CtlPoint start = arc.getStartPoint();
        // With no start point, the arc is taken as the whole ellipse, and its mid point is at
        // parameter pi.
        PAN_CtlPoint mid = start == null
                ? arcPoint(arc.getCenter(), major, minor, Math.PI, null)
                : getArcMidPoint(start, arc.getCenter(), arc.getEndPoint(), major, minor);
        if (dst == null) dst = new PAN_CtlPoint();
        dst.setPoint(mid);
        // The transform writes into dst itself.
        return t == null ? dst : t.transform(dst, dst);
    }

    /** The center of the circle through points[0..2], in dst (new when null); null if in line. */
    public static PAN_CtlPoint computeCircleCenter(PAN_CtlPoint[] points, PAN_CtlPoint dst) {
        PAN_CtlPoint a = new PAN_CtlPoint(points[0]).subtract(points[2]);
        PAN_CtlPoint b = new PAN_CtlPoint(points[1]).subtract(points[2]);
        PAN_CtlPoint axb = a.cross(b);
        double d = axb.dot(axb);
        // A relative test, independent of scale: nearly collinear points have a cross product that
        // is tiny against the lengths, and no circle.
        if (d <= 1e-24 * a.dot(a) * b.dot(b)) return null;
        PAN_CtlPoint u = new PAN_CtlPoint(b).scale(a.dot(a)).add(a, -b.dot(b));
        // Example: (1,0), (0,1), (-1,0) give a = (2,0), b = (1,1), d = 4 and u = (0,4). The cross
        // product (8,0,0) times 1/8, shifted by (-1,0), gives center (0,0).
        PAN_CtlPoint c = u.cross(axb).scale(0.5 / d).translate(points[2]);
        if (dst == null) return c;
        return dst.setPoint(c);
    }

    /**
     * Sets result to a box holding all the boxes in obbs, along the axes of the first one;
     * result is left as it is when obbs is empty.
     */
    public static void obbsUnion(Vector obbs, PAN_CtlOrientedRange result) {
        if (obbs.isEmpty()) return;
        PAN_CtlOrientedRange first = (PAN_CtlOrientedRange) obbs.elementAt(0);
        PAN_CtlPoint[] u = new PAN_CtlPoint[3];
        u[0] = new PAN_CtlPoint(first.axis[0]).normalize();
        // Removes from the second axis its part along the first, which makes u[1] perpendicular to
        // u[0].
        u[1] = new PAN_CtlPoint(first.axis[1]).add(u[0], -first.axis[1].dot(u[0])).normalize();
        u[2] = u[0].cross(u[1]);
        // Nearly parallel first axes give a short u[2]; the world axes are used instead.
        if (u[2].norm() < 0.5) {
            u[0] = new PAN_CtlPoint(1, 0, 0);
            u[1] = new PAN_CtlPoint(0, 1, 0);
            u[2] = new PAN_CtlPoint(0, 0, 1);
        }
        // Start at the extremes, so the first corner sets both bounds.
        double[] min = { Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE };
        double[] max = { -Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE };
        PAN_CtlPoint corner = new PAN_CtlPoint();
        for (int i = 0; i < obbs.size(); i++) {
            PAN_CtlOrientedRange box = (PAN_CtlOrientedRange) obbs.elementAt(i);
            for (int c = 0; c < 8; c++) {
                box.getCorner(c, corner);
                for (int k = 0; k < 3; k++) {
                    double d = corner.dot(u[k]);
                    min[k] = Math.min(min[k], d);
                    max[k] = Math.max(max[k], d);
                }
            }
        }
        result.center.setPoint(0, 0, 0);
        for (int k = 0; k < 3; k++) {
            // The center is the middle of each projected interval, mapped back along its axis.
            result.center.add(u[k], (min[k] + max[k]) / 2);
            result.axis[k].setPoint(u[k]);
        }
        result.extent.setPoint((max[0] - min[0]) / 2, (max[1] - min[1]) / 2, (max[2] - min[2]) / 2);
    }

    private static PAN_CtlPoint arcPoint(PAN_CtlPoint center, PAN_CtlPoint major,
            PAN_CtlPoint minor, double t, PAN_CtlPoint dst) {
        if (dst == null) dst = new PAN_CtlPoint();
        return dst.setPoint(center).add(major, Math.cos(t)).add(minor, Math.sin(t));
    }

    private static double parameterOf(PAN_CtlPoint p, PAN_CtlPoint center, PAN_CtlPoint major,
            PAN_CtlPoint minor) {
        PAN_CtlPoint d = new PAN_CtlPoint(p).subtract(center);
        // The coordinates along major and minor, each divided by that axis's squared length, are
        // cos t and sin t. atan2 then returns t in (-pi, pi].
        return Math.atan2(d.dot(minor) / minor.dot(minor), d.dot(major) / major.dot(major));
    }

    /** a moved by whole turns to lie within half a turn of ref. */
    private static double sameTurn(double a, double ref) {
        // Example: a = -3 with ref = 3.5 gives rint(1.03) = 1, so the result is 3.283.
        return a + 2 * Math.PI * Math.rint((ref - a) / (2 * Math.PI));
    }

    private static int segments(double span, double step) {
        // Rounded up, so no step is longer than step. Example: span 1.0 with step 0.3 gives 4
        // segments of 0.25.
        return Math.max(1, (int) Math.ceil(Math.abs(span) / step));
    }
}
