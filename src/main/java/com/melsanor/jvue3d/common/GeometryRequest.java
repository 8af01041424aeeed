package com.melsanor.jvue3d.common;

import com.melsanor.geom3d.GeomEntity;

/**
 * A queued update of a geometry of the model: the value of a key (0 detail wanted, 1 priority).
 * Requests of the same model and geometry are equal, so the queued ones of a geometry can be
 * dropped together.
 */
class GeometryRequest
{
    private final AbstractVueModel model;
    private final GeomEntity geometry;
    private final int type;
    private final double value;
    private final boolean animated;

    GeometryRequest(AbstractVueModel model, GeomEntity geometry, int type, double value, boolean animated)
    {
        this.model = model;
        this.geometry = geometry;
        this.type = type;
        this.value = value;
        this.animated = animated;
    }

    GeomEntity getGeometry()
    {
        return geometry;
    }

    int getType()
    {
        return type;
    }

    double getValue()
    {
        return value;
    }

    boolean isAnimated()
    {
        return animated;
    }

    public boolean equals(Object o)
    {
        // Only model and geometry count, and type, value and animated are ignored. A new request
        // therefore matches any queued one for the same geometry.
        return o instanceof GeometryRequest && ((GeometryRequest) o).model == model
                && ((GeometryRequest) o).geometry == geometry;
    }

    public int hashCode()
    {
        // This agrees with equals, because equal requests share the same geometry object.
        return geometry.hashCode();
    }
}
