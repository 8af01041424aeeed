/*
 * Groups closed polygons into one hit-test geometry of kind 64 and sends visitors to
 * visitPolyPolygon. The array is stored and returned as given, so the caller shares it.
 */
package com.melsanor.core;

/** A shape made of several closed polygons (holes included). */
public class Pan2DPolyPolygon extends Pan2DGeometry {
    private static final long serialVersionUID = 1L;

    private final Pan2DPoly[] m_polygons;

    public Pan2DPolyPolygon(Pan2DPoly[] polygons) {
        m_polygons = polygons;
    }

    public Pan2DPoly[] getPolygons() {
        return m_polygons;
    }

    public int getGeometryType() {
        return 64;
    }

    public void accept(Pan2DGeometryVisitor visitor) {
        visitor.visitPolyPolygon(this);
    }
}
