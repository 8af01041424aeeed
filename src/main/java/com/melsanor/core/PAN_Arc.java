package com.melsanor.core;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * An elliptic arc shape placed by its centre. Angles are in degrees, counter-clockwise from the
 * x axis as in Arc2D; the closure type is Arc2D.OPEN, CHORD or PIE.
 */
public class PAN_Arc implements Shape, java.io.Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Every Shape method delegates here, so bounds and hit tests follow the closure type.
     */
    private final Arc2D.Double m_arc = new Arc2D.Double();

    /** Sets the arc of centre (x, y), full width w and height h. */
    public void setArc(double x, double y, double w, double h, double start, double extent, int type) {
        // Arc2D takes the top-left corner of the bounding box. Example: centre (10, 10), w 4, h 2
        // give corner (8, 9).
        m_arc.setArc(x - w / 2, y - h / 2, w, h, start, extent, type);
    }

    public void setAngleStart(double degrees) {
        // The extent stays the same, so the end angle moves with the start.
        m_arc.setAngleStart(degrees);
    }

    /** Moves the arc so that its centre is c. */
    public void setCenter(PAN_CtlPoint c) {
        // Width and height stay the same; only the corner moves.
        m_arc.x = c.x - m_arc.width / 2;
        m_arc.y = c.y - m_arc.height / 2;
    }

    public Rectangle getBounds() {
        return m_arc.getBounds();
    }

    public Rectangle2D getBounds2D() {
        return m_arc.getBounds2D();
    }

    public boolean contains(double x, double y) {
        return m_arc.contains(x, y);
    }

    public boolean contains(Point2D p) {
        return m_arc.contains(p);
    }

    public boolean intersects(double x, double y, double w, double h) {
        return m_arc.intersects(x, y, w, h);
    }

    public boolean intersects(Rectangle2D r) {
        return m_arc.intersects(r);
    }

    public boolean contains(double x, double y, double w, double h) {
        return m_arc.contains(x, y, w, h);
    }

    public boolean contains(Rectangle2D r) {
        return m_arc.contains(r);
    }

    public PathIterator getPathIterator(AffineTransform at) {
        return m_arc.getPathIterator(at);
    }

    public PathIterator getPathIterator(AffineTransform at, double flatness) {
        return m_arc.getPathIterator(at, flatness);
    }
}
