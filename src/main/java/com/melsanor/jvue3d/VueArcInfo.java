package com.melsanor.jvue3d;

import com.melsanor.core.PAN_CtlPoint;

/**
 * An elliptic arc: centre, the two half axes and the angles (radians) it runs between.
 */
public interface VueArcInfo
{
    public PAN_CtlPoint getCenter( PAN_CtlPoint p );

    /**
     * The axes are half axes, so their lengths are the two radii.
     */
    public PAN_CtlPoint getMajorAxis( PAN_CtlPoint p );

    public PAN_CtlPoint getMinorAxis( PAN_CtlPoint p );

    public double getStartAngle();

    public double getEndAngle();
}
