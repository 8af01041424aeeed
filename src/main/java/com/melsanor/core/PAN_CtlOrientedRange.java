package com.melsanor.core;

/**
 * A box turned in space: the points center + s0 * extent.x * axis[0] + s1 * extent.y * axis[1]
 * + s2 * extent.z * axis[2] with each s in [-1, 1]. Corner i takes s = +1 on axis k when bit k
 * of i is set, else -1.
 */
public class PAN_CtlOrientedRange implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    public PAN_CtlPoint center = new PAN_CtlPoint();
    /**
     * The axes need not be unit length. A scale applied by transform() stays in their length, and
     * getCorner() uses them unnormalized.
     */
    public PAN_CtlPoint[] axis = { new PAN_CtlPoint(), new PAN_CtlPoint(), new PAN_CtlPoint() };
    /** Half sizes along the three axes. */
    public PAN_CtlPoint extent = new PAN_CtlPoint();

    /** A cleared range. */
    public PAN_CtlOrientedRange() {
    }

    public PAN_CtlOrientedRange(PAN_CtlPoint center, PAN_CtlPoint axis0, PAN_CtlPoint axis1,
            PAN_CtlPoint axis2, PAN_CtlPoint extent) {
        this.center.setPoint(center);
        axis[0].setPoint(axis0);
        axis[1].setPoint(axis1);
        axis[2].setPoint(axis2);
        this.extent.setPoint(extent);
    }

    /**
     * The field initializers have already made fresh points, so setRange copies values and shares
     * no point with r.
     */
    public PAN_CtlOrientedRange(PAN_CtlOrientedRange r) {
        setRange(r);
    }

    /** The box of r, along the world axes. */
    public PAN_CtlOrientedRange(PAN_CtlRange r) {
        r.center(center);
        axis[0].setPoint(1, 0, 0);
        axis[1].setPoint(0, 1, 0);
        axis[2].setPoint(0, 0, 1);
        // The sorted sizes keep the extent non-negative, even for a range with flipped corners.
        extent.setPoint(r.getWidth() / 2, r.getHeight() / 2, r.getDepth() / 2);
    }

    public void setRange(PAN_CtlOrientedRange r) {
        center.setPoint(r.center);
        for (int i = 0; i < 3; i++) axis[i].setPoint(r.axis[i]);
        extent.setPoint(r.extent);
    }

    public void clear() {
        center.setPoint(0, 0, 0);
        for (int i = 0; i < 3; i++) axis[i].setPoint(0, 0, 0);
        extent.setPoint(0, 0, 0);
    }

    /** True when the box spans nothing (cleared, or a zero edge). */
    public boolean isCleared() {
        for (int i = 0; i < 3; i++) {
            // The product is 0 when either the axis or its half size is zero, so either one alone
            // makes the box count as cleared.
            if (axis[i].norm() * Math.abs(extent.coord(i)) == 0) return true;
        }
        return false;
    }

    /** The unit direction of axis i, stored in dst (a new point when null). */
    public PAN_CtlPoint getAxis(int i, PAN_CtlPoint dst) {
        if (dst == null) dst = new PAN_CtlPoint();
        // Only the copy is normalized; the stored axis keeps its length.
        return dst.setPoint(axis[i]).normalize();
    }

    /** Corner i (0..7), stored in dst (a new point when null). */
    public PAN_CtlPoint getCorner(int i, PAN_CtlPoint dst) {
        if (dst == null) dst = new PAN_CtlPoint();
        dst.setPoint(center);
        // Example: corner 5 (binary 101) is center + ex*axis0 - ey*axis1 + ez*axis2.
        for (int k = 0; k < 3; k++) dst.add(axis[k], ((i >> k & 1) == 0 ? -1 : 1) * extent.coord(k));
        return dst;
    }

    /** Maps the box by m: the centre as a point, the axes as vectors. */
    public void transform(HMatrix m) {
        m.transform(center, center);
        // transformRelative leaves out the translation, so the axes only turn and scale while
        // extent stays as it is.
        for (int i = 0; i < 3; i++) m.transformRelative(axis[i], axis[i]);
    }
}
