package com.melsanor.jvue3d;

import com.melsanor.core.HMatrix;
import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlRange;

/**
 * The camera of a model: the model transform (world to model-tip space), the view transform
 * (model-tip to view space, from the camera position, target and up direction) and the clip
 * volume (view space; z from near to far distance). The boolean of the setters tells the views to
 * update now; angles are in degrees.
 */
public interface VueCamera
{
    /**
     * The near and far distances bound z in view space, after the view transform.
     */
    public PAN_CtlRange getClipVolume( PAN_CtlRange range );

    public void setClipVolume( PAN_CtlRange range );

    public boolean isPerspectiveView();

    public void setPerspectiveView( boolean perspective );

    /**
     * Maps world to model-tip space; translate and rotate work in model-tip space.
     */
    public HMatrix getModelTransform( HMatrix m );

    /**
     * Pass false to hold back the view update, e.g. for all but the last of several changes.
     */
    public void setModelTransform( HMatrix m, boolean update );

    public HMatrix getViewTransform( HMatrix m );

    /** The view transform times the model transform. */
    public HMatrix getModelViewTransform( HMatrix m );

    public PAN_CtlPoint getCameraPosition( PAN_CtlPoint p );

    /**
     * Position, target and up direction together define the view transform, so each of their
     * setters changes getViewTransform.
     */
    public void setCameraPosition( PAN_CtlPoint p, boolean update );

    public PAN_CtlPoint getCameraTargetPosition( PAN_CtlPoint p );

    public void setCameraTargetPosition( PAN_CtlPoint p, boolean update );

    public PAN_CtlPoint getCameraUpDirection( PAN_CtlPoint p );

    public void setCameraUpDirection( PAN_CtlPoint p, boolean update );

    /** Moves the model by the vector (model-tip space). */
    public void translate( PAN_CtlPoint offset, boolean update );

    /** Turns the model by degrees about the axis through center (model-tip space). */
    public void rotate( PAN_CtlPoint center, PAN_CtlPoint axis, double degrees, boolean update );
}
