package com.melsanor.jvue3d;

/**
 * Chooses entities when a tree is searched (VueEntity.getDescendants, getAncestor).
 */
public interface EntityFilter
{
    /** True when the entity is wanted. */
    public boolean ok( VueEntity entity );
}
