package com.melsanor.core;

/** The request of a 2D hit test: where, how far, and what may be hit. */
public class PAN_Snap implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    private final PAN_CtlPoint m_origin;
    private final double m_snapRadius;
    private final int m_hitMode;
    private final int m_geometryFilter;
    private final boolean m_snapToEntity;

    /**
     * origin and snapRadius are in world units; geometryFilter is a mask of the kinds that may be
     * hit; snapToEntity hits whole entities instead of snapping to geometry.
     */
    public PAN_Snap(PAN_CtlPoint origin, double snapRadius, int hitMode, int geometryFilter, boolean snapToEntity) {
        // The origin is copied, so later changes to the caller's point do not move the request.
        // getOrigin hands out that copy itself, so changes made through it do.
        m_origin = new PAN_CtlPoint(origin);
        m_snapRadius = snapRadius;
        m_hitMode = hitMode;
        m_geometryFilter = geometryFilter;
        m_snapToEntity = snapToEntity;
    }

    public PAN_CtlPoint getOrigin() {
        return m_origin;
    }

    public double getSnapRadius() {
        return m_snapRadius;
    }

    public int getHitMode() {
        return m_hitMode;
    }

    public int getGeometryFilter() {
        return m_geometryFilter;
    }

    public boolean isSnapToEntity() {
        return m_snapToEntity;
    }
}
