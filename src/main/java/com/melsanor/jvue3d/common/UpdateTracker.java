package com.melsanor.jvue3d.common;

import com.melsanor.geom3d.EntityHandler;
import com.melsanor.geom3d.GeomEntity;
import com.melsanor.geom3d.GeomFactory;
import com.melsanor.geom3d.Solid;
import com.melsanor.geom3d.Topology;

import java.util.Hashtable;

/**
 * Drops repeated geometry updates: keeps the last value of each key (0 detail, 1 priority) per
 * geometry and passes new ones to the model, which has the data fetched. A multi-resolution mesh
 * is coarsened or refined to a new detail at once, its resolution state kept in the bounds
 * handler (a mesh cache in the temporary directory).
 */
public class UpdateTracker
{
    private final AbstractVueModel model;
    private final Hashtable values = new Hashtable();
    private EntityHandler bounds;

    UpdateTracker(AbstractVueModel model)
    {
        this.model = model;
    }

    /** True when the update changed the geometry itself, so that its entities must be redrawn. */
    boolean isNewUpdate(GeomEntity geometry, int type, double value, boolean animated)
    {
        // Type 0 is detail; every other type shares the priority slot.
        int k = type == 0 ? 0 : 1;
        synchronized (values)
        {
            double[] last = (double[]) values.get(geometry);
            if (last == null)
                values.put(geometry, last = new double[] { Double.NaN, Double.NaN });
            if (last[k] == value)
                return false;
            last[k] = value;
        }
        // Passed on outside the lock.
        model.setGeometryValue(geometry, type, value);
        Topology levels = k == 0 && geometry instanceof Solid ? ((Solid) geometry).getTopology() : null;
        // Only a detail change of a Solid with a topology can change its triangles.
        if (levels == null)
            return false;
        synchronized (geometry)
        {
            int before = ((Solid) geometry).getShellCount();
            // The detail is truncated to an int level.
            levels.findEdgeIn((int) value, getBoundsHandler().lookup(geometry, true), !animated);
            // Only a changed shell count reports the geometry as changed.
            return ((Solid) geometry).getShellCount() != before;
        }
    }

    synchronized EntityHandler getBoundsHandler()
    {
        // Created on first use from the java.io.tmpdir system property.
        if (bounds == null)
            bounds = GeomFactory.lookupByName(System.getProperty("java.io.tmpdir"));
        return bounds;
    }

    void clear()
    {
        values.clear();
        if (bounds != null)
            bounds.clear();
    }
}
