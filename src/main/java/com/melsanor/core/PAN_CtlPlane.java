package com.melsanor.core;

/** A plane through a point with a unit normal. */
public class PAN_CtlPlane implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    private final PAN_CtlPoint m_point;
    private final PAN_CtlPoint m_normal;

    /** The normal is stored at unit length. */
    public PAN_CtlPlane(PAN_CtlPoint point, PAN_CtlPoint normal) {
        // Both arguments are copied, so the caller's points can change later without moving the
        // plane.
        m_point = new PAN_CtlPoint(point);
        // A zero normal stays zero after normalize(), and isInited() then reports false.
        m_normal = new PAN_CtlPoint(normal).normalize();
    }

    /** False when the plane was given a zero normal. */
    public boolean isInited() {
        return m_normal.norm() > 0;
    }

    /** A copy of the point. */
    public PAN_CtlPoint getPoint() {
        return new PAN_CtlPoint(m_point);
    }

    /** A copy of the unit normal. */
    public PAN_CtlPoint getNormal() {
        return new PAN_CtlPoint(m_normal);
    }

    /** The unit normal stored in dst (a new point when null). */
    public PAN_CtlPoint getNormal(PAN_CtlPoint dst) {
        return dst == null ? getNormal() : dst.setPoint(m_normal);
    }

    /** Signed distance of p: positive on the side the normal points to. */
    public double relativePosition(PAN_CtlPoint p) {
        // This is a true distance only because the normal is stored at unit length. Example: point
        // (0,0,0), normal (0,0,1), p (5,5,-2) gives -2.
        return (p.x - m_point.x) * m_normal.x + (p.y - m_point.y) * m_normal.y + (p.z - m_point.z) * m_normal.z;
    }
}
