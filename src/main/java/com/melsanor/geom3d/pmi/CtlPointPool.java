package com.melsanor.geom3d.pmi;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.util.ObjectPool;

/**
 * Pool of reusable PAN_CtlPoint objects.  Callers record the pool state,
 * acquire points and restore the state when done.
 */
public class CtlPointPool extends ObjectPool {
    /*
     * Constructed only within the package or by subclasses.
     */
    protected CtlPointPool() { }


    /**
     * Create each object managed by the pool.
     */
    protected Object createObject() {
        return new PAN_CtlPoint();
    }


    /**
     * Get a point from the pool.
     * 
     * @return A pooled PAN_CtlPoint.
     */
    public PAN_CtlPoint acquire() {
        // The point may hold values from an earlier use; callers set every coordinate before
        // reading it.
        return (PAN_CtlPoint)getObject();
    }
}
