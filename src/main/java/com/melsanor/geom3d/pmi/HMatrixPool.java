package com.melsanor.geom3d.pmi;

import com.melsanor.core.HMatrix;
import com.melsanor.util.ObjectPool;

/**
 * Pool of reusable HMatrix objects.  Callers record the pool state,
 * acquire matrices and restore the state when done.
 */
public class HMatrixPool extends ObjectPool {
    /*
     * Constructed only within the package or by subclasses.
     */
    protected HMatrixPool() { }


    /**
     * Create each object managed by the pool.
     */
    protected Object createObject() {
        // Called by the pool only when it needs a new object; reused objects are not passed
        // through here again.
        return new HMatrix();
    }


    /**
     * Get a matrix from the pool.
     * 
     * @return A pooled HMatrix.
     */
    public HMatrix acquire() {
        return (HMatrix)getObject();
    }


    /**
     * Get a matrix from the pool set to identity.
     * 
     * @return A pooled identity HMatrix.
     */
    public HMatrix acquireIdentity() {
        HMatrix result = acquire();
        // Pooled matrices keep whatever a previous user left in them, so the reset to identity is
        // needed before use.
        result.loadIdentity();
        
        return result;
    }
}
