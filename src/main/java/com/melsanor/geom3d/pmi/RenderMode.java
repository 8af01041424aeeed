package com.melsanor.geom3d.pmi;

import com.melsanor.core.PAN_CtlPoint;

import java.util.Hashtable;

/**
 * Container for rendering attributes, allowed modes, etc.
 */
public class RenderMode {
    /** No surface to render in shaded or textured mode. */
    public static final int NO_FILL_COLOR = -1;
    /** Unset color value */
    public static final int UNSET = -2;
    /** Render solid surfaces */
    public static final int MODE_SOLID = 1;
    /** Render outlines */
    public static final int MODE_OUTLINE = 2;
    /** Render textured surfaces */
    public static final int MODE_TEXTURED = 4;
    /** Render shaded surfaces */
    public static final int MODE_SHADED = 8;
    /** Convenience for all modes */
    public static final int MODE_ALL = MODE_SOLID | MODE_OUTLINE | MODE_TEXTURED | MODE_SHADED;
    /** Hashtable key for default rendering mode */
    public static final String DEFAULT_KEY = "RenderModeDefault";
    /** Hashtable key for allowed rendering modes */
    public static final String ALLOWED_KEY = "RenderModeAllowed";
    /** Hashtable key for the ratio */
    public static final String RATIO_KEY = "RenderModeRatio";
    /** Hashtable key for solid fill color */
    public static final String FILL_COLOR_KEY = "RenderModeFillColor";
    /** Hashtable key for the reference point */
    public static final String REFERENCE_POINT_KEY = "RenderModeReferencePoint";
    /** Hashtable key for whether reference point is valid */
    public static final String REFERENCE_POINT_VALID_KEY = "RenderModeReferencePointValidity";
    private final int allowedModes;
    private final double ratio;
    private final int fillColor;
    private int renderMode;
    private final PAN_CtlPoint referencePoint;

    /**
     * Create the render mode and set the rendering mode with no other information.
     * 
     * @param mode The mode, one of <code>MODE_SOLID</code>, <code>MODE_OUTLINE</code>,
     *            <code>MODE_TEXTURED</code>, or <code>MODE_SHADED</code>.
     */
    public RenderMode(final int mode) {
        renderMode = mode;
        allowedModes = RenderMode.MODE_ALL;
        ratio = 1;
        fillColor = RenderMode.NO_FILL_COLOR;
        referencePoint = null;
    }

    /**
     * Create the render mode state from a hashtable of drawing state.
     * 
     * @param ht The hashtable of drawing state.
     */
    public RenderMode(final Hashtable ht) {
        Object o;
        o = lookup(ht, DEFAULT_KEY);
        renderMode = (o == null) ? MODE_SOLID : ((Integer) o).intValue();
        o = lookup(ht, ALLOWED_KEY);
        allowedModes = (o == null) ? RenderMode.MODE_ALL : ((Integer) o).intValue();
        o = lookup(ht, RATIO_KEY);
        ratio = (o == null) ? 1 : ((Double) o).doubleValue();
        o = lookup(ht, FILL_COLOR_KEY);
        if (o != null) {
            fillColor = ((Integer) o).intValue();
        } else {
            fillColor = RenderMode.NO_FILL_COLOR;
        }
        final boolean refPointValid =
                Boolean.TRUE.equals(lookup(ht, REFERENCE_POINT_VALID_KEY));
        if (refPointValid) {
            o = lookup(ht, REFERENCE_POINT_KEY);
            // The reference point is copied, so later changes to the table's point do not affect
            // this object.
            referencePoint = new PAN_CtlPoint((PAN_CtlPoint) o);
        } else {
            referencePoint = null;
        }
    }

    /**
     * Get the current rendering mode, which should be one of the MODE constants.
     */
    public int getRenderMode() {
        return renderMode;
    }

    /**
     * Set the rendering mode, which should be one of the MODE constants.
     * 
     * @param mode The new mode to use.
     */
    public void setRenderMode(final int mode) {
        renderMode = mode;
    }

    /**
     * Get the flags for which rendering modes are allowed.
     * 
     * @return A set of bits in the MODE_ constants.
     */
    public int getAllowedModes() {
        return allowedModes;
    }

    /**
     * Get the ratio.
     * 
     * @return The ratio, 1 if not set.
     */
    public double getRatio() {
        return ratio;
    }

    /**
     * Get the color to fill areas in shaded or textured modes.
     * 
     * @return Either a valid color or {@link #NO_FILL_COLOR} for no solid fill color.
     */
    public int getFillColor() {
        return fillColor;
    }

    private Object lookup(final Hashtable ht, final String key) {
        return ht.get(key);
    }

    /**
     * See if the given mode is allowed.
     * 
     * @param mode The mode to check.
     * @return <code>true</code> if the mode is allowed, <code>false</code> if not.
     */
    public boolean isAllowed(final int mode) {
        // True if any bit of mode is allowed, so a combination of modes passes when at least one
        // of them is allowed.
        return (mode & allowedModes) != 0;
    }

    /**
     * See if the mode is textured or shaded.
     * 
     * @return <code>true</code> if the mode is textured or shaded, <code>false</code> otherwise.
     */
    public boolean isTexturedOrShaded() {
        return (renderMode & (MODE_TEXTURED | MODE_SHADED)) != 0;
    }

    /**
     * See if the mode is outline or shaded.
     * 
     * @return <code>true</code> if the mode is outline or shaded, <code>false</code> otherwise.
     */
    public boolean isOutlineOrShaded() {
        return (renderMode & (MODE_OUTLINE | MODE_SHADED)) != 0;
    }

    /**
     * Get the reference point, if set.
     * 
     * @return The reference coordinates, or <code>null</code> if no reference point is set.
     */
    public PAN_CtlPoint getReferencePoint() {
        return referencePoint;
    }
}
