package com.melsanor.cmf.records;

import com.melsanor.cmf.hit.HitCollector;
import com.melsanor.cmf.util.RecordBuffer;
import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_Rectangle;
import com.melsanor.io.DataInputUtil;

import java.io.IOException;

/** A full ellipse or circle: center, major and minor half axis vectors. */
public class CurveRecord extends DrawingRecord {
    private final PAN_CtlPoint m_center = new PAN_CtlPoint();
    private final PAN_CtlPoint m_major = new PAN_CtlPoint();
    private final PAN_CtlPoint m_minor = new PAN_CtlPoint();

    /** Reads the body; a circle's axes are turned onto x and y, which the painter expects. */
    public void read(RecordBuffer in, BandRecord br) throws IOException {
        DataInputUtil.readPoint(in, m_center);
        DataInputUtil.readPoint(in, m_major);
        DataInputUtil.readPoint(in, m_minor);
        // Putting a circle's axes on x and y keeps it out of isTessellated; axes (3, 4) and (-4,
        // 3) become (5, 0) and (0, 5).
        if (isCircle()) {
            double r = m_major.norm();
            m_major.setPoint(r, 0);
            m_minor.setPoint(0, r);
        }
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

    public boolean isCircle() {
        return Math.abs(m_major.norm() - m_minor.norm()) <= 1e-9 * m_major.norm();
    }

    /** True when the axes do not lie along x and y, so the ellipse is drawn as a polygon. */
    public boolean isTessellated() {
        // Both components must be nonzero, so an axis along x or y, either sign, is not
        // tessellated.
        return Math.abs(m_major.x) > 1e-9 && Math.abs(m_major.y) > 1e-9;
    }

    public void paint(RecordVisitor v) throws IOException, InterruptedException {
        v.paintCurve(this);
    }

    public PAN_Rectangle getExtent(PAN_Rectangle r) {
        return ellipseBounds(m_center, m_major, m_minor, r);
    }

    public void hitTest(HitCollector c) {
        // Arc type 1 is Arc2D.CHORD; a sweep of 2 pi closes it into the full ellipse.
        c.hitArc(m_center, m_major, m_minor, 0, 2 * Math.PI, 1);
    }

    static PAN_Rectangle ellipseBounds(PAN_CtlPoint c, PAN_CtlPoint major, PAN_CtlPoint minor, PAN_Rectangle r) {
        // For c + major cos t + minor sin t, the largest x offset is hypot(major.x, minor.x);
        // major (3, 0) and minor (0, 2) give dx 3 and dy 2.
        double dx = Math.hypot(major.x, minor.x);
        double dy = Math.hypot(major.y, minor.y);
        r.setRect(c.x - dx, c.y - dy, 2 * dx, 2 * dy);
        // A zero axis makes the rectangle flat, so a degenerate ellipse has no extent.
        return flatToNull(r);
    }
}
