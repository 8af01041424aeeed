package com.melsanor.smaction.dialogs;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.jvue3d.RayTraceOptions;
import com.melsanor.jvue3d.VueEntity;

/** What a SnapTool click picked: the entity, the point hit on it and the point snapped to. */
public class EntityInfo {
    private final VueEntity m_entity;
    private final PAN_CtlPoint m_hit;
    private final PAN_CtlPoint m_snap;
    private final RayTraceOptions m_options;

    /**
     * Stores the references as given, with no copy or check; a null point or options reaches the
     * getters unchanged.
     */
    public EntityInfo(VueEntity entity, PAN_CtlPoint hit, PAN_CtlPoint snap, RayTraceOptions options) {
        m_entity = entity;
        m_hit = hit;
        m_snap = snap;
        m_options = options;
    }

    public VueEntity getEntity() {
        return m_entity;
    }

    public PAN_CtlPoint getHitPoint() {
        return m_hit;
    }

    /**
     * onSelection uses this point, not the hit point, when the pick's options match.
     */
    public PAN_CtlPoint getSnapPoint() {
        return m_snap;
    }

    /** The ray trace of the pick (its center is the client point). */
    public RayTraceOptions getOptions() {
        return m_options;
    }
}
