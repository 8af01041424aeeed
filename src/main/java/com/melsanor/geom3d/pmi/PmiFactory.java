package com.melsanor.geom3d.pmi;

import com.melsanor.geom3d.MeshSurface;

import java.util.Hashtable;

public class PmiFactory
{
    /**
     * Every type yields a PmiEntity; the type is passed along, not dispatched on here.
     */
    public MeshSurface create( int type,
                               Hashtable tables )
    {
        return new PmiEntity( type, tables );
    } // end of PmiFactory.create( type, tables )
} // end of PmiFactory
