package com.melsanor.jvue3d;

import com.melsanor.core.PAN_CtlRange;

/**
 * Geometric facts about an entity. The bounding box getters fill the range passed in, or allocate
 * one when it is null.
 */
public interface VueEntityInfo
{
    public final int SHAPE_UNKNOWN = 0;

    public final int SHAPE_POINT = 1;

    public final int SHAPE_LINE = 2;

    public final int SHAPE_ARC = 3;

    public final int SHAPE_SPHERE = 4;

    public final int SHAPE_CYLINDER = 5;

    public final int SHAPE_CONE = 6;

    public final int SHAPE_TORUS = 7;

    public final int SHAPE_PLANE = 8;

    /**
     * Return the bounding box of this entity; if range-arg is non-null, return
     * data placed into this structure instead; if this arg is null, create a new one.
     * 
     * @param range
     *            A preallocated PAN_CtlRange in which to put the results, or
     *            null.
     * @return The bounding box of this entity.
     */
    public PAN_CtlRange getBoundingBox( PAN_CtlRange range );

    /**
     * Return the initial bounding box of this entity; if range-arg is non-null, return
     * data placed into this structure instead; if this arg is null, create a new one.
     * An initial bounding box is the bound box pre-any transformations
     * 
     * @param range
     *            A preallocated PAN_CtlRange in which to put the results, or
     *            null.
     * @return The bounding box of this entity.
     */
    public PAN_CtlRange getInitialBoundingBox( PAN_CtlRange range );

}
