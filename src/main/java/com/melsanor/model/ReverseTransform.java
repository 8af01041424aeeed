package com.melsanor.model;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.Transform;

/**
 * Adapts PointTransformer's reverse mapping to the Transform interface.
 */
class ReverseTransform implements Transform
{

    private final PointTransformer delegate;


    ReverseTransform(PointTransformer delegate)
    {
        this.delegate = delegate;
    }


    public PAN_CtlPoint transform(PAN_CtlPoint local2World, PAN_CtlPoint pt)
    {
        return delegate.clientToWorld(local2World, pt);
    }
}
