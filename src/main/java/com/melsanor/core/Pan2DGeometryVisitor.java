package com.melsanor.core;

/** Receives a Pan2DGeometry by its kind (see Pan2DGeometry.accept). */
public interface Pan2DGeometryVisitor {
    void visitPoint(Pan2DPoint point);

    void visitLine(Pan2DLine line);

    void visitArc(Pan2DArc arc);

    /**
     * Receives both open polylines and closed polygons; Pan2DPoly.isClosed tells them apart.
     */
    void visitPoly(Pan2DPoly poly);

    void visitRectangle(Pan2DRectangle rectangle);

    void visitPolyPolygon(Pan2DPolyPolygon polygon);

    void visitTextBBox(Pan2DTextBBox textBBox);
}
