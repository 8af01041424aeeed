package com.melsanor.core;

/** A clip region made of closed polygons; a point is inside by the even-odd rule over all of them. */
public class PAN_Shape implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    private final PAN_CtlPolygon[] m_polygons;

    public PAN_Shape(PAN_CtlPolygon[] polygons) {
        m_polygons = polygons;
    }

    public boolean contains(PAN_CtlPoint p) {
        boolean in = false;
        for (int i = 0; i < m_polygons.length; i++) {
            // Each polygon containing p flips the result, so a point inside both an outline and a
            // hole counts as outside. With no polygons, nothing is inside.
            if (m_polygons[i].contains(p)) in = !in;
        }
        return in;
    }
}
