package com.melsanor.jvue3d;

import com.melsanor.core.CoordinateSystem;

import java.util.Enumeration;

/**
 * The user coordinate systems of a model and the active one.
 */
public interface VueCoordinateSystem
{
    /**
     * Appends, so get() lists it last.
     */
    public void add( CoordinateSystem system );

    /** The system at the index, null past the end. */
    public CoordinateSystem get( int index );

    /** The systems in the order they were added. */
    public Enumeration get();

    /** Replaces the systems; the one of the id becomes active. */
    public void set( CoordinateSystem[] systems, Integer activeId );

    public CoordinateSystem getActiveSystem();

    /**
     * Takes a system's id, not its position as used by get(int).
     */
    public void setActiveSystem( int id );
}
