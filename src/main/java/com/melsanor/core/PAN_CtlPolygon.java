package com.melsanor.core;

/**
 * A polyline or polygon: the first npoints entries of points are valid. Slots up to the
 * capacity always hold point objects, so callers may write into them directly.
 */
public class PAN_CtlPolygon implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    public PAN_CtlPoint[] points;
    public int npoints;
    /** The last bounds computed by getBounds(); callers set it to null when they change points. */
    public PAN_Rectangle bounds;

    public PAN_CtlPolygon() {
        this(4);
    }

    /** An empty polygon with room for capacity points. */
    public PAN_CtlPolygon(int capacity) {
        // Starting from an empty array lets ensureCapacity create and fill every slot.
        points = new PAN_CtlPoint[0];
        ensureCapacity(capacity);
    }

    /** A copy of the first n points of pts. */
    public PAN_CtlPolygon(PAN_CtlPoint[] pts, int n) {
        this(n);
        for (int i = 0; i < n; i++) addPoint(pts[i]);
    }

    /** A copy of p. */
    public PAN_CtlPolygon(PAN_CtlPolygon p) {
        this(p.points, p.npoints);
    }

    /** Grows the array to at least n slots; existing points are kept. */
    public void ensureCapacity(int n) {
        if (points.length < n) {
            // Grows to at least double the length so repeated addPoint calls copy the array only
            // rarely. Example: 4 slots, n = 5, gives 8.
            PAN_CtlPoint[] a = new PAN_CtlPoint[Math.max(n, points.length * 2)];
            System.arraycopy(points, 0, a, 0, points.length);
            points = a;
        }
        // Fills new slots and any nulls a caller left behind, so every slot holds a point object.
        for (int i = 0; i < points.length; i++) {
            if (points[i] == null) points[i] = new PAN_CtlPoint();
        }
    }

    /** Empties the polygon and makes room for n points. */
    public void reset(int n) {
        npoints = 0;
        bounds = null;
        ensureCapacity(n);
    }

    /** Makes this polygon a copy of p. */
    public void setPolygon(PAN_CtlPolygon p) {
        reset(p.npoints);
        for (int i = 0; i < p.npoints; i++) addPoint(p.points[i]);
    }

    /** Appends a copy of p. */
    public void addPoint(PAN_CtlPoint p) {
        addPoint(p.x, p.y, p.z);
    }

    public void addPoint(double x, double y) {
        addPoint(x, y, 0.0);
    }

    public void addPoint(double x, double y, double z) {
        ensureCapacity(npoints + 1);
        // Writes into the existing slot object, so the polygon always holds its own copy of the
        // point.
        points[npoints++].setPoint(x, y, z);
        bounds = null;
    }

    public void translate(PAN_CtlPoint d) {
        for (int i = 0; i < npoints; i++) points[i].translate(d);
        bounds = null;
    }

    /** The x/y bounds of the valid points. */
    public PAN_Rectangle getBounds() {
        // Reuses the cached rectangle as the target, so the value returned is overwritten by the
        // next call.
        bounds = getBounds(bounds);
        return bounds;
    }

    /** The x/y bounds of the valid points, stored in r (a new rectangle when null). */
    public PAN_Rectangle getBounds(PAN_Rectangle r) {
        if (r == null) r = new PAN_Rectangle();
        // An empty polygon reports a zero rectangle at the origin.
        if (npoints == 0) {
            r.setRect(0, 0, 0, 0);
            return r;
        }
        double x0 = points[0].x, y0 = points[0].y, x1 = x0, y1 = y0;
        for (int i = 1; i < npoints; i++) {
            x0 = Math.min(x0, points[i].x);
            y0 = Math.min(y0, points[i].y);
            x1 = Math.max(x1, points[i].x);
            y1 = Math.max(y1, points[i].y);
        }
        r.setRect(x0, y0, x1 - x0, y1 - y0);
        return r;
    }

    /** True when p lies inside the closed outline (even-odd rule, x and y only). */
    public boolean contains(PAN_CtlPoint p) {
        boolean in = false;
        // j starts at the last point, so the closing edge from the last point back to the first is
        // tested too.
        for (int i = 0, j = npoints - 1; i < npoints; j = i++) {
            PAN_CtlPoint a = points[i], b = points[j];
            // The division is reached only when a.y and b.y lie on different sides of p.y, so b.y
            // - a.y is never zero there.
            if ((a.y > p.y) != (b.y > p.y) && p.x < (b.x - a.x) * (p.y - a.y) / (b.y - a.y) + a.x) in = !in;
        }
        return in;
    }

    /**
     * True when a segment of the outline touches r; closed adds the segment from the last point
     * back to the first. A single point counts when r contains it.
     */
    public boolean intersectsBorder(PAN_Rectangle r, boolean closed) {
        if (npoints == 1) return r.contains(points[0].x, points[0].y);
        // With fewer than two points the loop does not run, so an empty polygon touches nothing.
        // The modulo wraps only for the closing segment.
        int n = closed ? npoints : npoints - 1;
        for (int i = 0; i < n; i++) {
            PAN_CtlPoint a = points[i], b = points[(i + 1) % npoints];
            if (r.intersectsLine(a.x, a.y, b.x, b.y)) return true;
        }
        return false;
    }
}
