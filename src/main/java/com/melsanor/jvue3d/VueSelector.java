package com.melsanor.jvue3d;

/**
 * The selected entities of a model.
 */
public interface VueSelector
{
    /** The selection, null when nothing is selected. */
    public VueEntity[] get();

    /** Selects the entities (null or empty: nothing). */
    public void set( VueEntity[] entities );

    /**
     * The number of selected entities; zero when get returns null.
     */
    public int count();
}
