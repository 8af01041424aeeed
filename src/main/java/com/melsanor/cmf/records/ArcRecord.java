/*
 * Holds one elliptic arc record: read fills the fields from the record buffer, paint hands the
 * record to the visitor's paintArc, getExtent bounds the arc by its whole ellipse, and hitTest
 * passes the raw geometry and arc type to the collector.
 */
package com.melsanor.cmf.records;

import com.melsanor.cmf.hit.HitCollector;
import com.melsanor.cmf.util.RecordBuffer;
import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_Rectangle;
import com.melsanor.io.DataInputUtil;

import java.io.IOException;

/**
 * An elliptic arc: center, major and minor half axis vectors, start angle and sweep (radians,
 * counter-clockwise from the major axis), byte arc type (java.awt.geom.Arc2D codes).
 */
public class ArcRecord extends DrawingRecord {
    private final PAN_CtlPoint m_center = new PAN_CtlPoint();
    private final PAN_CtlPoint m_major = new PAN_CtlPoint();
    private final PAN_CtlPoint m_minor = new PAN_CtlPoint();
    private double m_start;
    private double m_sweep;
    private int m_arcType;

    /**
     * The body is read in a fixed order (three points, two doubles, one byte), and the same point
     * objects are overwritten on each read.
     */
    public void read(RecordBuffer in, BandRecord br) throws IOException {
        DataInputUtil.readPoint(in, m_center);
        DataInputUtil.readPoint(in, m_major);
        DataInputUtil.readPoint(in, m_minor);
        m_start = in.readDouble();
        m_sweep = in.readDouble();
        m_arcType = in.readByte();
    }

    public PAN_CtlPoint getCenter() {
        return m_center;
    }

    public PAN_CtlPoint getMajorAxis() {
        return m_major;
    }

    public PAN_CtlPoint getMinorAxis() {
        return m_minor;
    }

    public double getStartAngle() {
        return m_start;
    }

    /**
     * The end angle is not wrapped: a start of 3 and a sweep of 4 give 7.
     */
    public double getEndAngle() {
        return m_start + m_sweep;
    }

    public double getSweepAngle() {
        return m_sweep;
    }

    public int getArcType() {
        return m_arcType;
    }

    /**
     * Relative tolerance: major norm 10 and minor norm 10.00000001 differ by 1e-8, which is at
     * most 1e-9 * 10, so this counts as a circle.
     */
    public boolean isCircle() {
        return Math.abs(m_major.norm() - m_minor.norm()) <= 1e-9 * m_major.norm();
    }

    /** True unless the major axis points along +x. */
    public boolean isRotated() {
        // A major axis of (-5, 0) counts as rotated.
        return m_major.y != 0 || m_major.x < 0;
    }

    public void paint(RecordVisitor v) throws IOException, InterruptedException {
        v.paintArc(this);
    }

    /**
     * These are the bounds of the full ellipse, not only the swept part. For center (0,0), major
     * (4,0) and minor (0,2), the result is (-4, -2, 8, 4); it is null when flat.
     */
    public PAN_Rectangle getExtent(PAN_Rectangle r) {
        return CurveRecord.ellipseBounds(m_center, m_major, m_minor, r);
    }

    public void hitTest(HitCollector c) {
        c.hitArc(m_center, m_major, m_minor, m_start, m_sweep, m_arcType);
    }
}
