/*
 * Wraps one rectangle as hit-test geometry of kind 16 and sends visitors to visitRectangle. The
 * constructor copies rect into a new PAN_Rectangle, so later changes to rect do not reach it.
 */
package com.melsanor.core;

/** An axis-aligned rectangle. */
public class Pan2DRectangle extends Pan2DGeometry {
    private static final long serialVersionUID = 1L;

    private final PAN_Rectangle m_rect;

    public Pan2DRectangle(PAN_Rectangle rect) {
        m_rect = new PAN_Rectangle(rect);
    }

    public PAN_Rectangle getRectangle() {
        return m_rect;
    }

    public int getGeometryType() {
        return 16;
    }

    public void accept(Pan2DGeometryVisitor visitor) {
        visitor.visitRectangle(this);
    }
}
