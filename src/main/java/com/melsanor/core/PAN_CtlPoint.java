package com.melsanor.core;

import java.awt.Point;

/**
 * A point or vector in 3D. The in-place operations (add, subtract, translate, scale, normalize)
 * change this point and return it, so calls can be chained.
 */
public class PAN_CtlPoint implements java.io.Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    public double x;
    public double y;
    public double z;

    public PAN_CtlPoint() {
    }

    public PAN_CtlPoint(double x, double y) {
        this(x, y, 0.0);
    }

    public PAN_CtlPoint(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** A copy of p; the origin when p is null. */
    public PAN_CtlPoint(PAN_CtlPoint p) {
        if (p != null)
            setPoint(p);
    }

    public PAN_CtlPoint(Point p) {
        this(p.x, p.y, 0.0);
    }

    /** Takes x, y and, when present, z from the array. */
    public PAN_CtlPoint(double[] c) {
        // The array needs at least two entries. A third is used as z, and any further ones are
        // ignored.
        this(c[0], c[1], c.length > 2 ? c[2] : 0.0);
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    /** Coordinate 0 (x), 1 (y) or 2 (z). */
    public double coord(int i) {
        // Any index other than 0 or 1 reads z.
        return i == 0 ? x : (i == 1 ? y : z);
    }

    /** Sets coordinate 0 (x), 1 (y) or 2 (z). */
    public void set(int i, double v) {
        // Any index other than 0 or 1 writes z.
        if (i == 0) x = v;
        else if (i == 1) y = v;
        else z = v;
    }

    public PAN_CtlPoint setPoint(PAN_CtlPoint p) {
        return setPoint(p.x, p.y, p.z);
    }

    /** Sets x and y; z becomes 0. */
    public PAN_CtlPoint setPoint(double x, double y) {
        return setPoint(x, y, 0.0);
    }

    public PAN_CtlPoint setPoint(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    /** Adds p. */
    public PAN_CtlPoint translate(PAN_CtlPoint p) {
        return translate(p.x, p.y, p.z);
    }

    public PAN_CtlPoint translate(double dx, double dy) {
        return translate(dx, dy, 0.0);
    }

    public PAN_CtlPoint translate(double dx, double dy, double dz) {
        x += dx;
        y += dy;
        z += dz;
        return this;
    }

    /** Subtracts p: a.subtract(b) is the vector from b to a. */
    public PAN_CtlPoint subtract(PAN_CtlPoint p) {
        return subtract(p.x, p.y, p.z);
    }

    public PAN_CtlPoint subtract(double dx, double dy) {
        return subtract(dx, dy, 0.0);
    }

    public PAN_CtlPoint subtract(double dx, double dy, double dz) {
        x -= dx;
        y -= dy;
        z -= dz;
        return this;
    }

    /** Adds p times s. */
    public PAN_CtlPoint add(PAN_CtlPoint p, double s) {
        return translate(p.x * s, p.y * s, p.z * s);
    }

    public PAN_CtlPoint scale(double s) {
        x *= s;
        y *= s;
        z *= s;
        return this;
    }

    /** Multiplies x by sx and y by sy. */
    public PAN_CtlPoint scale(double sx, double sy) {
        x *= sx;
        y *= sy;
        return this;
    }

    /** Multiplies each coordinate by the same coordinate of s. */
    public PAN_CtlPoint scale(PAN_CtlPoint s) {
        x *= s.x;
        y *= s.y;
        z *= s.z;
        return this;
    }

    /** A new point a * this + b * p; this stays unchanged. */
    public PAN_CtlPoint linearCombination(double a, PAN_CtlPoint p, double b) {
        return new PAN_CtlPoint(a * x + b * p.x, a * y + b * p.y, a * z + b * p.z);
    }

    public double dot(PAN_CtlPoint p) {
        return x * p.x + y * p.y + z * p.z;
    }

    /** A new point this x p. */
    public PAN_CtlPoint cross(PAN_CtlPoint p) {
        return cross(p, null);
    }

    /** Stores this x p in dst (which may be this or p; null makes a new point) and returns it. */
    public PAN_CtlPoint cross(PAN_CtlPoint p, PAN_CtlPoint dst) {
        // All three components are computed before dst is written, which is why dst may be this or
        // p.
        double cx = y * p.z - z * p.y;
        double cy = z * p.x - x * p.z;
        double cz = x * p.y - y * p.x;
        if (dst == null) return new PAN_CtlPoint(cx, cy, cz);
        return dst.setPoint(cx, cy, cz);
    }

    /** Euclidean length. */
    public double norm() {
        return Math.sqrt(dot(this));
    }

    /** Scales to unit length; a zero vector stays zero. */
    public PAN_CtlPoint normalize() {
        double n = norm();
        // The zero check avoids dividing by zero, which would give NaN coordinates.
        return n == 0.0 ? this : scale(1.0 / n);
    }

    public double distanceFrom(PAN_CtlPoint p) {
        double dx = x - p.x, dy = y - p.y, dz = z - p.z;
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /**
     * Always returns a PAN_CtlPoint, even for a subclass, because it copies through the
     * constructor rather than super.clone().
     */
    public Object clone() {
        return new PAN_CtlPoint(this);
    }

    public boolean equals(Object o) {
        if (!(o instanceof PAN_CtlPoint)) return false;
        PAN_CtlPoint p = (PAN_CtlPoint) o;
        return x == p.x && y == p.y && z == p.z;
    }

    public int hashCode() {
        // The factors 31 and 961 (31*31) weight the coordinates so that swapped values such as
        // (1,2,0) and (2,1,0) usually hash differently.
        long h = Double.doubleToLongBits(x) + 31 * Double.doubleToLongBits(y) + 961 * Double.doubleToLongBits(z);
        return (int) (h ^ (h >>> 32));
    }

    public String toString() {
        return "(" + x + ", " + y + ", " + z + ")";
    }
}
