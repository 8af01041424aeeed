package com.melsanor.jvue3d.common;

import com.melsanor.geom3d.GeomEntity;
import com.melsanor.jvue3d.EntityFilter;
import com.melsanor.jvue3d.VueEntity;

/**
 * Accepts the entities the model registered for one geometry (by its geometry id).
 */
class GeometryEntityFilter implements EntityFilter
{
    private final VueEntity[] users;

    GeometryEntityFilter(AbstractVueModel model, GeomEntity geometry)
    {
        // This is looked up once, so entities registered later are not accepted. A null result
        // accepts nothing.
        users = model.getEntitiesByGeometry(geometry.getType());
    }

    public boolean ok(VueEntity entity)
    {
        for (int i = 0; users != null && i < users.length; i++)
            if (users[i] == entity)
                return true;
        return false;
    }
}
