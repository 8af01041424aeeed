package com.melsanor.jvue3d;

import com.melsanor.core.HMatrix;

/**
 * The placement of an entity: the part transform from the model, a user transform applied after
 * it, and the complete transform (the parent's complete transform, then user and part).
 */
public interface VueEntityTransform
{
    /**
     * The parent's complete transform comes first, so moving a parent moves its children without
     * changing their own transforms.
     */
    public HMatrix getPartTransform( HMatrix m );

    /** The user transform, identity when none. */
    public HMatrix getUserTransform( HMatrix m );

    /** Sets the user transform (null: none). */
    public void setUserTransform( HMatrix m );

    /** Entity to world. */
    public HMatrix getCompleteTransform( HMatrix m );
}
