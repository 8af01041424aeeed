/*
 * Wraps one point as hit-test geometry of kind 1 and sends visitors to visitPoint. getPoint
 * returns the PAN_CtlPoint built in the constructor.
 */
package com.melsanor.core;

/** A single point. */
public class Pan2DPoint extends Pan2DGeometry {
    private static final long serialVersionUID = 1L;

    private final PAN_CtlPoint m_point;

    public Pan2DPoint(PAN_CtlPoint point) {
        m_point = new PAN_CtlPoint(point);
    }

    public PAN_CtlPoint getPoint() {
        return m_point;
    }

    public int getGeometryType() {
        return 1;
    }

    public void accept(Pan2DGeometryVisitor visitor) {
        visitor.visitPoint(this);
    }
}
