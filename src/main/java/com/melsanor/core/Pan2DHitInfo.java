package com.melsanor.core;

import com.melsanor.util.EntityHandle;

/** One hit of a 2D hit test: the entity handle, the geometry hit and the snapped point. */
public class Pan2DHitInfo implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The geometry is fixed at construction; the hit point and the handle can be set afterwards.
     */
    private final Pan2DGeometry m_geometry;
    private PAN_CtlPoint m_hitPoint;
    /**
     * Stays -1 until setHandle is called.
     */
    private int m_handle = -1;

    /** geometry and hitPoint may be null (an entity hit without a snap point). */
    public Pan2DHitInfo(Pan2DGeometry geometry, PAN_CtlPoint hitPoint) {
        m_geometry = geometry;
        m_hitPoint = hitPoint;
    }

    public Pan2DGeometry getGeometry() {
        return m_geometry;
    }

    public PAN_CtlPoint getHitPoint() {
        return m_hitPoint;
    }

    public void setHitPoint(PAN_CtlPoint p) {
        m_hitPoint = p;
    }

    /** The entity handle, or -1 when none was set. */
    public int getHandle() {
        return m_handle;
    }

    public void setHandle(int handle) {
        m_handle = handle;
    }

    /** The entity type coded in the handle. */
    public int getEntityType() {
        // Meaningful only after setHandle; before that it decodes -1.
        return EntityHandle.getType(m_handle);
    }
}
