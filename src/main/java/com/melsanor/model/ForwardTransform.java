/*
 * Adapts a PointTransformer to the Transform interface by passing both points to worldToClient, so
 * callers get world-to-client mapping.
 */
package com.melsanor.model;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.Transform;

class ForwardTransform implements Transform
{

    private final PointTransformer delegate;


    ForwardTransform(PointTransformer delegate)
    {
        this.delegate = delegate;
    }


    public PAN_CtlPoint transform(PAN_CtlPoint local2World, PAN_CtlPoint src)
    {
        return delegate.worldToClient(local2World, src);
    }
}
