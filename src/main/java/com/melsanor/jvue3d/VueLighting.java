package com.melsanor.jvue3d;

import com.melsanor.core.PAN_CtlPoint;

/**
 * The lights of a model: an ambient intensity (0..1) and up to getMaxSources directional lights,
 * each a direction (view space) with a diffuse and a specular RGB colour.
 */
public interface VueLighting
{
    public int getMaxSources();

    public double getAmbientLight();

    public void setAmbientLight( double ambient );

    public boolean isEnabled( int i );

    public void enable( int i, boolean enabled );

    /**
     * A direction in view space, not a point the light sits at.
     */
    public PAN_CtlPoint getPosition( int i, PAN_CtlPoint p );

    public void setPosition( int i, PAN_CtlPoint p );

    /**
     * The diffuse colour as an RGB int; the specular colour is set separately.
     */
    public int getColor( int i );

    public void setColor( int i, int rgb );

    public int getSpecularColor( int i );

    public void setSpecularColor( int i, int rgb );

    /** Back to the default lights. */
    public void restoreDefaults();
}
