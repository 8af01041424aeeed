package com.melsanor.geom3d.pmi;

import com.melsanor.core.HMatrix;
import com.melsanor.core.PAN_CtlPoint;

/**
 * Points for a glyph, as returned by getContourPoints. Whether or not the points in this object
 * exist in the underlying glyph cache or are a local expanded copy depends on if the text is in the
 * XY plane or not.
 */
public final class GlyphPoints {
    /**
     * basePoints is an owned scratch array of translated copies that grows and is reused.
     * translatedPoints holds a caller's array by reference, and when it is set it takes precedence
     * over basePoints.
     */
    private PAN_CtlPoint[] basePoints;
    private PAN_CtlPoint[] translatedPoints;
    private int startIndex;
    private int length;
    private HMatrix transform = null;

    public GlyphPoints() {
        basePoints = null;
        length = 0;
        startIndex = length;
        translatedPoints = null;
    }

    /**
     * Get the points in this object.
     */
    public final PAN_CtlPoint[] getPoints() {
        if (translatedPoints != null) {
            return translatedPoints;
        }
        return basePoints;
    }

    /**
     * Get the transform for the points, or <code>null</code> if they need none.
     */
    public HMatrix getTransform() {
        return transform;
    }

    /**
     * Set the transform for the points.
     */
    void setTransform(final HMatrix mat) {
        transform = mat;
    }

    /**
     * Get the index into the points array of the first point in the object.
     */
    public final int getStartIndex() {
        return startIndex;
    }

    /**
     * Get the number of points stored.
     */
    public final int getLength() {
        return length;
    }

    /**
     * Get the index into the array of the first point to use.
     */
    public final int getFirstIndex() {
        return startIndex;
    }

    /**
     * Holds the caller's array without copying it, so the caller must not change it while this
     * object is in use.
     */
    private final void setPoints(final PAN_CtlPoint[] pt, final int offs, final int len) {
        translatedPoints = pt;
        startIndex = offs;
        length = len;
    }

    /**
     * Transform a set of points into this object by simple translation. This fills the base point
     * array with translated copies of the points.
     */
    private void translatePoints(final PAN_CtlPoint[] pt, final int k, final int kend,
            final PAN_CtlPoint v2) {
        length = kend - k;
        ensureCapacity(length);
        final PAN_CtlPoint[] pi = basePoints;
        translatedPoints = null;
        startIndex = 0;
        PAN_CtlPoint p, src;
        double x2 = v2.x, y2 = v2.y, z2 = v2.z;
        for (int j = 0; j < length; j++) { // extract and translate the range
            src = pt[k + j]; // point to transform
            if (src != null) {
                p = pi[j]; // destination point
                if (p == null) {
                    p = new PAN_CtlPoint(src);
                } else {
                    p.setPoint(src);
                }
                p.x += x2;
                p.y += y2;
                p.z += z2;
                pi[j] = p;
            } else {
                pi[j] = null;
            }
        }
    }

    private void ensureCapacity(final int sz) {
        // Only ever grows, keeping old point objects so they can be reused.
        if (basePoints == null || basePoints.length < sz) {
            final PAN_CtlPoint[] pp = new PAN_CtlPoint[sz];
            if (basePoints != null) {
                System.arraycopy(basePoints, 0, pp, 0, basePoints.length);
            }
            basePoints = pp;
        }
    }

    /**
     * Store the given points array into the object, as is.
     */
    static void assignRange(final GlyphPoints gp, final PAN_CtlPoint[] pt, final int offs,
            final int len) {
        gp.setPoints(pt, offs, len);
    }

    /**
     * Set up the points in the buffer where they need to be added to the character position vector.
     */
    static void translateRange(final GlyphPoints gp, final PAN_CtlPoint[] pt, final int k,
            final int kend, final PAN_CtlPoint v2) {
        gp.translatePoints(pt, k, kend, v2);
    }
}
