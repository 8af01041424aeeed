package com.melsanor.core;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * A box given by two corners. The corners are kept as given: a 2D view range may have
 * min.y above max.y (flipped y), so width(), height() and depth() are signed while getWidth(),
 * getHeight(), getDepth() and getMin/MaxX/Y/Z use the sorted values.
 */
public class PAN_CtlRange implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    public PAN_CtlPoint min;
    public PAN_CtlPoint max;

    /** A range of zero size at the origin. */
    public PAN_CtlRange() {
        min = new PAN_CtlPoint();
        max = new PAN_CtlPoint();
    }

    public PAN_CtlRange(PAN_CtlPoint p1, PAN_CtlPoint p2) {
        // Both corners are copied, and a null point becomes the origin.
        min = new PAN_CtlPoint(p1);
        max = new PAN_CtlPoint(p2);
    }

    public PAN_CtlRange(PAN_CtlRange r) {
        this(r.min, r.max);
    }

    public PAN_CtlRange(double x1, double y1, double x2, double y2) {
        min = new PAN_CtlPoint(x1, y1);
        max = new PAN_CtlPoint(x2, y2);
    }

    public PAN_CtlRange(double x1, double y1, double z1, double x2, double y2, double z2) {
        min = new PAN_CtlPoint(x1, y1, z1);
        max = new PAN_CtlPoint(x2, y2, z2);
    }

    /** From (0,0) to (width,height). */
    public PAN_CtlRange(Dimension d) {
        this(0, 0, d.width, d.height);
    }

    public PAN_CtlRange(Point p1, Point p2) {
        this(p1.x, p1.y, p2.x, p2.y);
    }

    public PAN_CtlRange(Rectangle r) {
        // The AWT rectangle's corner plus its size gives the far corner. Example: (2,3,10,5)
        // becomes (2,3)-(12,8).
        this(r.x, r.y, r.x + r.width, r.y + r.height);
    }

    public PAN_CtlRange(PAN_Rectangle r) {
        this(r.getMinX(), r.getMinY(), r.getMaxX(), r.getMaxY());
    }

    public PAN_CtlRange setRange(PAN_CtlPoint p1, PAN_CtlPoint p2) {
        min.setPoint(p1);
        max.setPoint(p2);
        return this;
    }

    public PAN_CtlRange setRange(PAN_CtlRange r) {
        return setRange(r.min, r.max);
    }

    public PAN_CtlRange setRange(double x1, double y1, double x2, double y2) {
        min.setPoint(x1, y1);
        max.setPoint(x2, y2);
        return this;
    }

    public double width() {
        return max.x - min.x;
    }

    public double height() {
        return max.y - min.y;
    }

    public double depth() {
        return max.z - min.z;
    }

    public double getWidth() {
        return Math.abs(width());
    }

    public double getHeight() {
        return Math.abs(height());
    }

    public double getDepth() {
        return Math.abs(depth());
    }

    public double getMinX() {
        return Math.min(min.x, max.x);
    }

    public double getMinY() {
        return Math.min(min.y, max.y);
    }

    public double getMinZ() {
        return Math.min(min.z, max.z);
    }

    public double getMaxX() {
        return Math.max(min.x, max.x);
    }

    public double getMaxY() {
        return Math.max(min.y, max.y);
    }

    public double getMaxZ() {
        return Math.max(min.z, max.z);
    }

    public PAN_CtlPoint center() {
        return center(null);
    }

    /** The centre, stored in dst (a new point when null). */
    public PAN_CtlPoint center(PAN_CtlPoint dst) {
        if (dst == null) dst = new PAN_CtlPoint();
        return dst.setPoint((min.x + max.x) / 2, (min.y + max.y) / 2, (min.z + max.z) / 2);
    }

    /** Half the diagonal: the radius of the sphere through the corners. */
    public double getRadius() {
        return min.distanceFrom(max) / 2;
    }

    /** True when the range covers no area in x and y. */
    public boolean isEmpty() {
        // Only x and y count, so a flat range with zero depth is not empty.
        return min.x == max.x || min.y == max.y;
    }

    /** True when no corner coordinate of min lies above the one of max. */
    public boolean isInited() {
        // A range with a flipped y, as views may use, reports false here.
        return min.x <= max.x && min.y <= max.y && min.z <= max.z;
    }

    /** Orders the corners so that min holds the lowest coordinates. */
    public PAN_CtlRange normalize() {
        if (min.x > max.x) swapX();
        if (min.y > max.y) swapY();
        if (min.z > max.z) {
            double t = min.z;
            min.z = max.z;
            max.z = t;
        }
        return this;
    }

    /** Same as normalize(). */
    public void sortpoints() {
        normalize();
    }

    public void swapX() {
        double t = min.x;
        min.x = max.x;
        max.x = t;
    }

    public void swapY() {
        double t = min.y;
        min.y = max.y;
        max.y = t;
    }

    /** Grows this (sorted) range to hold p. */
    public PAN_CtlRange add(PAN_CtlPoint p) {
        return add(p.x, p.y, p.z);
    }

    public PAN_CtlRange add(double x, double y) {
        // z is pinned to min.z, so a 2D point never widens the range in z.
        return add(x, y, min.z);
    }

    /**
     * Assumes min and max are already sorted. On a flipped range the min/max results mix the
     * corners.
     */
    private PAN_CtlRange add(double x, double y, double z) {
        min.setPoint(Math.min(min.x, x), Math.min(min.y, y), Math.min(min.z, z));
        max.setPoint(Math.max(max.x, x), Math.max(max.y, y), Math.max(max.z, z));
        return this;
    }

    /** Grows this (sorted) range to hold r. */
    public PAN_CtlRange add(PAN_CtlRange r) {
        add(r.min);
        return add(r.max);
    }

    /** A new range holding this one and r. */
    public PAN_CtlRange union(PAN_CtlRange r) {
        // Works on a copy, so this range is left unchanged.
        return new PAN_CtlRange(this).add(r);
    }

    /**
     * The common part of this range and r, with the corner order of this range on each axis,
     * or null when they do not overlap.
     */
    public PAN_CtlRange intersection(PAN_CtlRange r) {
        PAN_CtlRange res = new PAN_CtlRange(this);
        for (int i = 0; i < 3; i++) {
            // The overlap is taken on the sorted values of each range, so flipped corners work as
            // inputs.
            double lo = Math.max(Math.min(min.coord(i), max.coord(i)), Math.min(r.min.coord(i), r.max.coord(i)));
            double hi = Math.min(Math.max(min.coord(i), max.coord(i)), Math.max(r.min.coord(i), r.max.coord(i)));
            // Ranges that only touch on an axis (lo == hi) still give a range, flat on that axis.
            if (lo > hi) return null;
            // The corner order of this range is restored on each axis. Example: this y from 10 to
            // 0 and r y from 0 to 5 give min.y 5, max.y 0.
            boolean flipped = min.coord(i) > max.coord(i);
            res.min.set(i, flipped ? hi : lo);
            res.max.set(i, flipped ? lo : hi);
        }
        return res;
    }

    public boolean contains(PAN_CtlPoint p) {
        return p.x >= getMinX() && p.x <= getMaxX() && p.y >= getMinY() && p.y <= getMaxY()
            && p.z >= getMinZ() && p.z <= getMaxZ();
    }

    /** Widens this (sorted) range by d on every side. */
    public void expandAdd(double d) {
        min.subtract(d, d, d);
        max.translate(d, d, d);
    }

    public PAN_CtlRange translate(PAN_CtlPoint p) {
        min.translate(p);
        max.translate(p);
        return this;
    }

    public PAN_CtlRange translate(double dx, double dy) {
        min.translate(dx, dy);
        max.translate(dx, dy);
        return this;
    }

    public void offsetX(double d) {
        translate(d, 0);
    }

    public void offsetY(double d) {
        translate(0, d);
    }

    /** Moves the range so that its centre is p. */
    public PAN_CtlRange moveTo(PAN_CtlPoint p) {
        PAN_CtlPoint d = new PAN_CtlPoint(p).subtract(center());
        return translate(d);
    }

    /** Scales the size by s about the centre (s below 1 shows less: zoom in). */
    public PAN_CtlRange scale(double s) {
        PAN_CtlPoint c = center();
        // Example: x from 0 to 10 with s = 0.5 becomes 2.5 to 7.5.
        min.subtract(c).scale(s).translate(c);
        max.subtract(c).scale(s).translate(c);
        return this;
    }

    /** Multiplies the corner coordinates by those of f (a scale about the origin). */
    public PAN_CtlRange scale(PAN_CtlPoint f) {
        min.scale(f);
        max.scale(f);
        return this;
    }

    /** Scales the corners about the origin by f, then moves them by d. */
    public PAN_CtlRange scaleAndTranslate(PAN_CtlPoint f, PAN_CtlPoint d) {
        return scale(f).translate(d);
    }

    /** Widens or heightens the range about its centre so that |width| / |height| is ratio. */
    public void setRatio(double ratio) {
        double w = getWidth(), h = getHeight();
        // A zero side or a non-positive ratio leaves the range unchanged, which avoids dividing by
        // zero.
        if (w == 0 || h == 0 || ratio <= 0) return;
        PAN_CtlPoint f = new PAN_CtlPoint(1, 1, 1);
        // Only one side grows, so the new range always covers the old one. Example: w 4, h 4,
        // ratio 2 gives f.x 2 and width 8.
        if (w < h * ratio) f.x = h * ratio / w;
        else f.y = w / ratio / h;
        PAN_CtlPoint c = center();
        // Scaling about the centre keeps each corner's sign, so a flipped y stays flipped.
        min.subtract(c).scale(f).translate(c);
        max.subtract(c).scale(f).translate(c);
    }

    /**
     * A cube about the same centre that holds this range in any rotation (half side = radius),
     * stored in dst (a new range when null).
     */
    public PAN_CtlRange getMaxExtents(PAN_CtlRange dst) {
        // The radius is half the diagonal, so a 3 by 4 by 0 range gets a cube of side 5.
        double r = getRadius();
        PAN_CtlPoint c = center();
        if (dst == null) dst = new PAN_CtlRange();
        dst.min.setPoint(c.x - r, c.y - r, c.z - r);
        dst.max.setPoint(c.x + r, c.y + r, c.z + r);
        return dst;
    }

    /**
     * The 2^dims corners (dims 2: x and y only, z of min). Each element is the point p (a new
     * point when p is null) refilled with the next corner.
     */
    public Enumeration enumVertices(final int dims, final PAN_CtlPoint p) {
        return new Enumeration() {
            private int m_index;

            public boolean hasMoreElements() {
                // dims 2 gives 4 corners and dims 3 gives 8. With dims 2 bit 2 is never set, so z
                // always comes from min.
                return m_index < (1 << dims);
            }

            public Object nextElement() {
                if (!hasMoreElements()) throw new NoSuchElementException();
                int i = m_index++;
                // When p is given, every element is that same object. Callers must read each
                // corner before asking for the next one.
                PAN_CtlPoint v = p == null ? new PAN_CtlPoint() : p;
                return v.setPoint((i & 1) == 0 ? min.x : max.x, (i & 2) == 0 ? min.y : max.y,
                    (i & 4) == 0 ? min.z : max.z);
            }
        };
    }

    /** The rounded integer rectangle covering the sorted x and y extents. */
    public Rectangle toRectangle() {
        // Corners are rounded before the size is taken. Example: x from 0.4 to 2.6 gives x 0 and
        // width 3.
        int x = (int) Math.round(getMinX()), y = (int) Math.round(getMinY());
        return new Rectangle(x, y, (int) Math.round(getMaxX()) - x, (int) Math.round(getMaxY()) - y);
    }

    /** True when every corner coordinate differs from the one of r by at most tol. */
    public boolean equals(PAN_CtlRange r, double tol) {
        for (int i = 0; i < 3; i++) {
            // Compares the corners as stored, so a flipped range does not equal its sorted form.
            if (Math.abs(min.coord(i) - r.min.coord(i)) > tol || Math.abs(max.coord(i) - r.max.coord(i)) > tol)
                return false;
        }
        return true;
    }

    public boolean equals(Object o) {
        return o instanceof PAN_CtlRange && min.equals(((PAN_CtlRange) o).min) && max.equals(((PAN_CtlRange) o).max);
    }

    /**
     * Built from the same corners equals(Object) compares, so the two stay consistent.
     */
    public int hashCode() {
        return min.hashCode() * 31 + max.hashCode();
    }

    public String toString() {
        return "[" + min + " - " + max + "]";
    }
}
