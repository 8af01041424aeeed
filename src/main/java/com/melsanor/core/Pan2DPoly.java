package com.melsanor.core;

/** A polyline, or a polygon when closed: the first npoints entries of points. */
public class Pan2DPoly extends Pan2DGeometry {
    private static final long serialVersionUID = 1L;

    public PAN_CtlPoint[] points;
    public int npoints;
    private final boolean m_closed;

    /** Copies the first n points of pts. */
    public Pan2DPoly(PAN_CtlPoint[] pts, int n, boolean closed) {
        // The array is exactly n long, so npoints equals points.length here. An n larger than
        // pts.length throws ArrayIndexOutOfBoundsException, and a negative n throws
        // NegativeArraySizeException.
        points = new PAN_CtlPoint[n];
        for (int i = 0; i < n; i++) points[i] = new PAN_CtlPoint(pts[i]);
        npoints = n;
        m_closed = closed;
    }

    public boolean isClosed() {
        return m_closed;
    }

    /** 32 for a polygon, 8 for an open polyline. */
    public int getGeometryType() {
        return m_closed ? 32 : 8;
    }

    public void accept(Pan2DGeometryVisitor visitor) {
        visitor.visitPoly(this);
    }
}
