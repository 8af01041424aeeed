package com.melsanor.core;

import java.io.Serializable;

/**
 * Line style of 3D annotation geometry: solid, a pixel-space stipple (repeat factor and 16-bit
 * pattern), or a model-space dash pattern (positive dash, negative gap lengths).
 */
public class PAN_Ctl3DLineStyle implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 0 solid, 1 pixel space, 2 model space. */
    public int type;
    /**
     * Stipple repeat factor; used only with the pixel-space type.
     */
    public int scale;
    /**
     * A short holds the 16 bits, so a set top bit reads as negative; mask with 0xFFFF to test
     * bits.
     */
    public short pattern;
    public double[] dashes;

    public PAN_Ctl3DLineStyle(int type, int scale, short pattern, double[] dashes) {
        this.type = type;
        this.scale = scale;
        this.pattern = pattern;
        this.dashes = dashes;
    }

    public boolean isSolid() {
        return type == 0;
    }

    public boolean isPixelSpace() {
        return type == 1;
    }

    public int pixelScale() {
        return scale;
    }

    public short pixelPattern() {
        return pattern;
    }

    /**
     * The array is returned as stored, not copied.
     */
    public double[] getDashes() {
        return dashes;
    }
}
