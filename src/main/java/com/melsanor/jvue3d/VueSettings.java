/*
 * Exposes a model's display options through getters only, with no setters, so callers read current
 * values here; the boolean getters are on/off switches and the colour getters return
 * java.awt.Color objects.
 */
package com.melsanor.jvue3d;

import java.awt.Color;

/**
 * The display options of a model (VueModelAttributes of the model, else the profile's).
 */
public interface VueSettings
{
    public boolean getOptionShowAxes();

    public boolean getOptionBackFaceCulling();

    public boolean getOptionLineStyle();

    public boolean getOptionSmoothShading();

    public int getOptionDynamicDisplayMode();

    public Color getOptionBackgroundColor();

    public Color getOptionDefaultForegroundColor();

    public Color getOptionSectionEdgeColor();

    public Color getOptionSectionFillHatchColor();

    public Color getOptionSectionFillColor();

    public boolean getOptionMouseActionActivated();

    public int getPmiTextRenderingStyle();
}
