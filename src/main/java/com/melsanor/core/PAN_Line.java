package com.melsanor.core;

/** A 2D segment from p1 to p2 (z is ignored). */
public class PAN_Line implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    public PAN_CtlPoint p1 = new PAN_CtlPoint();
    public PAN_CtlPoint p2 = new PAN_CtlPoint();

    public PAN_Line() {
    }

    public PAN_Line(PAN_CtlPoint p1, PAN_CtlPoint p2) {
        setLine(p1, p2);
    }

    /** Copies the two end points. */
    public void setLine(PAN_CtlPoint p1, PAN_CtlPoint p2) {
        this.p1.setPoint(p1);
        this.p2.setPoint(p2);
    }

    /** The square of the distance from p to the nearest point of the segment. */
    public double ptSegDistSq(PAN_CtlPoint p) {
        // Squared, so callers can compare against the radius squared without a square root. For
        // example, segment (0,0)-(10,0) and point (5,3) give 9.
        return java.awt.geom.Line2D.ptSegDistSq(p1.x, p1.y, p2.x, p2.y, p.x, p.y);
    }
}
