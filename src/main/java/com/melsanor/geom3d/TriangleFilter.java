package com.melsanor.geom3d;

/**
 * A filter turns one triangle strip into a filtered strip.
 */
public interface TriangleFilter {
    /**
     * Tells whether this filter is usable.
     */
    public boolean isValid();

    /**
     * Filters the given triangle strip.
     * 
     * @param tsfPaStrip
     *            list of vertices to be used as a strip of triangle(s).
     * @param tsfPaSpare
     *            a flag passed to the filter
     * @return the filtered result.
     * 
     */
    public TriangleStrip filter(TriangleStrip tsfPaStrip, boolean tsfPaSpare);
}
