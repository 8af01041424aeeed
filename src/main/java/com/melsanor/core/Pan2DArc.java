package com.melsanor.core;

/**
 * An elliptic arc: center + radius * (cos a * majorAxis + ratio * sin a * minorAxis), where the
 * axes are unit vectors. A null start point means the full ellipse.
 */
public class Pan2DArc extends Pan2DGeometry {
    private static final long serialVersionUID = 1L;

    private final PAN_CtlPoint m_center;
    private final PAN_CtlPoint m_majorAxis;
    private final PAN_CtlPoint m_minorAxis;
    /**
     * Example: center (0,0), radius 10, ratio 0.5 and axes (1,0) and (0,1); angle 90 degrees lands
     * on (0,5).
     */
    private final double m_radius;
    private final double m_ratio;
    private final PAN_CtlPoint m_start;
    private final PAN_CtlPoint m_end;

    /** start and end may be null for a full ellipse; the axes are stored at unit length. */
    public Pan2DArc(PAN_CtlPoint center, PAN_CtlPoint majorAxis, PAN_CtlPoint minorAxis,
            double radius, double ratio, PAN_CtlPoint start, PAN_CtlPoint end) {
        // The copies are normalized, not the caller's vectors, so only radius carries the size.
        // For example, majorAxis (3,4) is stored as (0.6,0.8).
        m_center = new PAN_CtlPoint(center);
        m_majorAxis = new PAN_CtlPoint(majorAxis).normalize();
        m_minorAxis = new PAN_CtlPoint(minorAxis).normalize();
        m_radius = radius;
        m_ratio = ratio;
        // A null start or end stays null; a null start marks the full ellipse (see isClosed).
        m_start = start == null ? null : new PAN_CtlPoint(start);
        m_end = end == null ? null : new PAN_CtlPoint(end);
    }

    public PAN_CtlPoint getCenter() {
        return m_center;
    }

    public PAN_CtlPoint getMajorAxis() {
        return m_majorAxis;
    }

    public PAN_CtlPoint getMinorAxis() {
        return m_minorAxis;
    }

    /** The length of the major half axis. */
    public double getRadius() {
        return m_radius;
    }

    /** Minor half axis length divided by the major one (1 for a circle). */
    public double getRatio() {
        return m_ratio;
    }

    /** The start point, or null for a full ellipse. */
    public PAN_CtlPoint getStartPoint() {
        return m_start;
    }

    public PAN_CtlPoint getEndPoint() {
        return m_end;
    }

    /** True for a full ellipse (no start point, or start equal to end). */
    public boolean isClosed() {
        return m_start == null || m_start.equals(m_end);
    }

    public int getGeometryType() {
        return 4;
    }

    public void accept(Pan2DGeometryVisitor visitor) {
        visitor.visitArc(this);
    }
}
