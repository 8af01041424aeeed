package com.melsanor.core;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

/** A 2D rectangle (x, y, width, height) with the point helpers the viewer uses. */
public class PAN_Rectangle extends Rectangle2D.Double {
    private static final long serialVersionUID = 1L;

    public PAN_Rectangle() {
    }

    public PAN_Rectangle(double x, double y, double w, double h) {
        super(x, y, w, h);
    }

    public PAN_Rectangle(Rectangle2D r) {
        super(r.getX(), r.getY(), r.getWidth(), r.getHeight());
    }

    /** The x/y extent of r. */
    public PAN_Rectangle(PAN_CtlRange r) {
        super(r.getMinX(), r.getMinY(), r.getWidth(), r.getHeight());
    }

    /** The rectangle rounded to whole units. */
    public Rectangle getRectangle() {
        // Both edges are rounded, not the width, so rectangles that share an edge still share it
        // after rounding. For example, x 0.4 and width 1.2 give x 0 and width 2, since maxX 1.6
        // rounds to 2.
        int x0 = (int) Math.round(getMinX()), y0 = (int) Math.round(getMinY());
        return new Rectangle(x0, y0, (int) Math.round(getMaxX()) - x0, (int) Math.round(getMaxY()) - y0);
    }

    public PAN_CtlPoint getMin() {
        return new PAN_CtlPoint(getMinX(), getMinY());
    }

    public PAN_CtlPoint getMax() {
        return new PAN_CtlPoint(getMaxX(), getMaxY());
    }

    public PAN_CtlPoint getCenter() {
        return new PAN_CtlPoint(getCenterX(), getCenterY());
    }

    public void setFrameFromDiagonal(PAN_CtlPoint p1, PAN_CtlPoint p2) {
        setFrameFromDiagonal(p1.x, p1.y, p2.x, p2.y);
    }

    /** Grows the rectangle by d on every side. */
    public void expand(double d) {
        // A negative d shrinks the rectangle. Below minus half the width, the width turns negative
        // and Rectangle2D treats the rectangle as empty.
        setRect(x - d, y - d, width + 2 * d, height + 2 * d);
    }

    /** Multiplies position and size by s (a scale about the origin). */
    public void scale(double s) {
        // Because the scale is about the origin, the rectangle also moves: (10,10,5,5) scaled by 2
        // becomes (20,20,10,10).
        setRect(x * s, y * s, width * s, height * s);
    }

    public void translate(PAN_CtlPoint d) {
        translate(d.x, d.y);
    }

    public void translate(double dx, double dy) {
        x += dx;
        y += dy;
    }

    public boolean contains(PAN_CtlPoint p) {
        return contains(p.x, p.y);
    }

    /** True when r meets the outline of this rectangle, not only its inside. */
    public boolean intersectsBorder(PAN_Rectangle r) {
        // Gives false only when r lies strictly inside. For this (0,0,10,10), r (2,2,3,3) gives
        // false, while r (0,2,3,3) touches the left edge and gives true.
        return intersects(r) && !(r.getMinX() > getMinX() && r.getMinY() > getMinY()
            && r.getMaxX() < getMaxX() && r.getMaxY() < getMaxY());
    }

    public boolean intersectsLine(PAN_Line l) {
        return intersectsLine(l.p1.x, l.p1.y, l.p2.x, l.p2.y);
    }

    /** Fills p (a new polygon when null) with the four corners, counter-clockwise from min. */
    public PAN_CtlPolygon to2DPolygon(PAN_CtlPolygon p) {
        // A given p is filled in place and returned, so one polygon can be reused across calls.
        if (p == null) p = new PAN_CtlPolygon(4);
        p.reset(4);
        p.addPoint(getMinX(), getMinY());
        p.addPoint(getMaxX(), getMinY());
        p.addPoint(getMaxX(), getMaxY());
        p.addPoint(getMinX(), getMaxY());
        return p;
    }
}
