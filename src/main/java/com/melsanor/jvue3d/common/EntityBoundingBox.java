/*
 * Computes an entity's box lazily and caches it in current until invalidate or setRange clears it,
 * while initial keeps a normalized copy of the streamed box as the last fallback. Results pass
 * through copy, which fills the caller's range or makes a new one.
 */
package com.melsanor.jvue3d.common;

import com.melsanor.core.PAN_CtlPolygon;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.geom3d.GeomEntity;
import com.melsanor.jvue3d.Vue3DUtil;
import com.melsanor.jvue3d.VueEntity;
import com.melsanor.jvue3d.VueEntityInfo;

/**
 * The box of an entity in its own coordinates: the range of its loaded geometry, else the union
 * of its children's boxes placed by their transforms, else the box the server streamed.
 */
class EntityBoundingBox implements VueEntityInfo
{
    private final EntityNode owner;
    private PAN_CtlRange initial;
    private PAN_CtlRange current;

    EntityBoundingBox(EntityNode owner, PAN_CtlRange range)
    {
        this.owner = owner;
        setRange(range);
    }

    /** Sets the streamed box (null: none). */
    void setRange(PAN_CtlRange range)
    {
        initial = range == null ? null : new PAN_CtlRange(range).normalize();
        current = null;
    }

    void invalidate()
    {
        current = null;
    }

    public PAN_CtlRange getInitialBoundingBox(PAN_CtlRange range)
    {
        return copy(initial, range);
    }

    public synchronized PAN_CtlRange getBoundingBox(PAN_CtlRange range)
    {
        if (current == null)
            current = compute();
        return copy(current, range);
    }

    private PAN_CtlRange compute()
    {
        GeomEntity geometry = owner.getGeometry();
        // Geometry comes first: when its range is not null, the children's boxes are ignored.
        PAN_CtlRange box = geometry == null ? null : geometry.computeRange(null);
        if (box != null)
            return box;
        VueEntity[] children = owner.getChildren();
        // Scratch polygon of eight points, allocated once per compute and passed to every child's
        // transform call.
        PAN_CtlPolygon corners = new PAN_CtlPolygon(8);
        for (int i = 0; i < children.length; i++)
        {
            PAN_CtlRange child = children[i].getEntityInfo().getBoundingBox(null);
            if (child == null)
                continue;
            // A child's box is in the child's own coordinates, so its local transform places it in
            // this entity's; the result replaces child.
            child = Vue3DUtil.transform(((EntityTransformImpl) children[i].getEntityTransform()).getLocalTransform(null), child, corners, child);
            box = box == null ? child : box.add(child);
        }
        // Children with no box are skipped; if none has one, the streamed box is used. A null
        // result leaves current null, so the next getBoundingBox computes again.
        return box != null ? box : initial;
    }

    private static PAN_CtlRange copy(PAN_CtlRange from, PAN_CtlRange to)
    {
        if (from == null)
            return null;
        return to == null ? new PAN_CtlRange(from) : to.setRange(from);
    }
}
