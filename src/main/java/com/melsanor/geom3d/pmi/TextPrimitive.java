/*
 * Lays out a string as glyph outlines taken from a shared cache keyed by character and font id,
 * and serves the result contour by contour. load reads the text and its placement, builds the
 * rotation/skew matrix and the scale/plane matrix, sums counts and bounds from the cache, and
 * places the box and underline points. tessellate converts each glyph's outline once, storing the
 * result back in the cache entry, and appends box and underline as extra contours after the glyph
 * contours. getIndexRange with getPoint, and getContourPoints, keep a cursor (glyph, first contour
 * number, pen position) that contour 0 resets and each later call advances. The cache must be set
 * before load or tessellate.
 */
package com.melsanor.geom3d.pmi;

import com.melsanor.core.HMatrix;
import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.io.ConvertedInputStream;
import com.melsanor.util.Enumerator;
import com.melsanor.util.Messages;
import com.melsanor.util.Util;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Container for a string of text
 */
public class TextPrimitive extends Primitive {
    public static final int ALIGN_TOP_LEFT = 0x0001;
    public static final int ALIGN_TOP_CENTER = 0x0002;
    public static final int ALIGN_TOP_RIGHT = 0x0004;
    public static final int ALIGN_MIDDLE_LEFT = 0x0008;
    public static final int ALIGN_CENTER = 0x0010;
    public static final int ALIGN_MIDDLE_RIGHT = 0x0020;
    public static final int ALIGN_BOTTOM_LEFT = 0x0040;
    public static final int ALIGN_BOTTOM_CENTER = 0x0080;
    public static final int ALIGN_BOTTOM_RIGHT = 0x0100;
    private static final int UNDERLINE_FLAG = 0x0001;
    private static final int BOX_FLAG = 0x0002;
    /**
     * Axis for the in-plane rotation built in load.
     */
    private static final PAN_CtlPoint Z_AXIS = new PAN_CtlPoint(0, 0, 1.0);
    private final PAN_CtlPoint origin = new PAN_CtlPoint();
    /**
     * Local-space start point: origin mapped back through the inverse of combinedMatrix, so that
     * applying combinedMatrix later lands it on origin; kept only when there is no rotation.
     */
    private final PAN_CtlPoint transformedOrigin = new PAN_CtlPoint();
    /**
     * Glyph units are multiplied by this; it stays 0 until load reads it.
     */
    private double scale = 0.0;
    private StringBuffer text = new StringBuffer();
    private Hashtable glyphCache = null;
    /**
     * When false, getIndexRange and getPoint skip the plane matrix.
     */
    private boolean applyPlaneTransform = true;
    private final HMatrix planeMatrix = new HMatrix();
    private boolean hasPlane = false;
    private final HMatrix rotationMatrix = new HMatrix();
    private boolean hasRotation = false;
    private final HMatrix skewMatrix = new HMatrix();
    /**
     * Scale alone, or scale multiplied with planeMatrix when a plane is set; rebuilt by
     * updateMatrices.
     */
    private final HMatrix combinedMatrix = new HMatrix();
    private boolean hasCombinedTransform = false;
    private final HMatrix inverseMatrix = new HMatrix();
    private byte flags = 0;
    /**
     * Despite its name, vertexCount counts contours: the summed lengths of each glyph's index
     * array plus one each for box and underline.
     */
    private int pointCount = 0;
    private int vertexCount = 0;
    private int fontId = 0;
    /**
     * Built by tessellate: each glyph's edge-flag entries in text order, then a 5 for the box and
     * for the underline when present.
     */
    private int[] contourIndices = null;
    private int alignment = ALIGN_BOTTOM_LEFT;
    /**
     * Shift computed by applyAlignment from the text bounds and added to the pen start, glyph
     * points and box/underline points.
     */
    private final PAN_CtlPoint alignOffset = new PAN_CtlPoint();
    /**
     * Reused for every getContourPoints result, so a returned object is overwritten by the next
     * call.
     */
    private final GlyphPoints pointBuffer = new GlyphPoints();
    /**
     * Contour numbers of the box and underline, or -1 when tessellate hasn't added them.
     */
    private int boxIndex = -1;
    /**
     * Five points forming a closed loop, the last equal to the first.
     */
    private PAN_CtlPoint[] boundingBox = new PAN_CtlPoint[5];
    private int baselineIndex = -1;
    private PAN_CtlPoint[] baseline = new PAN_CtlPoint[2];
    private final HMatrix scaleMatrix = new HMatrix();
    /**
     * Iteration cursor: charIndex is the text position, currentVertex the contour number of
     * currentGlyph's first contour, specialKind 0 for glyphs, 1 for underline and 2 for box.
     */
    private int charIndex = 0;
    private int currentVertex = 0;
    private CurveData currentGlyph = null;
    private PAN_CtlPoint penPosition = new PAN_CtlPoint();
    private PAN_CtlPoint glyphAdvance = new PAN_CtlPoint();
    private int specialKind = 0;
    private final HMatrix tmpMatrix = new HMatrix();
    private final HMatrix tmpMatrix2 = new HMatrix();
    private final PAN_CtlRange textBounds = new PAN_CtlRange();
    private final PAN_CtlRange glyphBounds = new PAN_CtlRange();

    /**
     * Box and underline points are allocated once here because load overwrites them in place.
     */
    public TextPrimitive() {
        for (int i = 0; i < boundingBox.length; i++) {
            boundingBox[i] = new PAN_CtlPoint();
        }
        for (int i = 0; i < baseline.length; i++) {
            baseline[i] = new PAN_CtlPoint();
        }
    }

    /**
     * Glyph cache and contourIndices are shared by reference with the source, while box and
     * underline points are copied.
     */
    public TextPrimitive(final TextPrimitive src) {
        super(src);
        origin.setPoint(src.origin);
        this.scale = src.scale;
        this.text = new StringBuffer(src.text.toString());
        this.hasPlane = src.hasPlane;
        if (this.hasPlane) {
            this.planeMatrix.setMatrix(src.planeMatrix);
        }
        this.alignOffset.setPoint(src.alignOffset);
        this.hasRotation = src.hasRotation;
        if (this.hasRotation) {
            this.rotationMatrix.setMatrix(src.rotationMatrix);
        }
        // Must follow the copying of scale, plane, rotation and origin, since combinedMatrix and
        // transformedOrigin are derived from all four.
        updateMatrices();
        this.flags = src.flags;
        this.glyphCache = src.glyphCache;
        this.pointCount = src.pointCount;
        this.vertexCount = src.vertexCount;
        this.contourIndices = src.contourIndices;
        this.fontId = src.fontId;
        for (int i = 0; i < boundingBox.length; i++) {
            boundingBox[i] = new PAN_CtlPoint(src.boundingBox[i]);
        }
        for (int i = 0; i < baseline.length; i++) {
            baseline[i] = new PAN_CtlPoint(src.baseline[i]);
        }
        this.boxIndex = src.boxIndex;
        this.baselineIndex = src.baselineIndex;
    }

    /**
     * With no plane, combinedMatrix is only the scale; for scale 1 that is the identity,
     * hasCombinedTransform is false and transformedOrigin equals origin. If the scale is 2, origin
     * (4,6,0) maps back to (2,3,0).
     */
    private void updateMatrices() {
        if (hasPlane) {
            this.scaleMatrix.loadIdentity();
            this.scaleMatrix.scale(scale, true);
            this.scaleMatrix.mult(planeMatrix, combinedMatrix);
        } else {
            this.combinedMatrix.loadIdentity();
            this.combinedMatrix.scale(scale, true);
        }
        hasCombinedTransform = !combinedMatrix.isIdentity();
        // With rotation, getContourPoints starts the pen at origin and getTextTransform supplies
        // the full matrix, so the inverse isn't needed.
        if (!hasRotation) { // inverseMatrix and transformedOrigin are only for this
            if (hasCombinedTransform) {
                inverseMatrix.setMatrix(combinedMatrix);
                inverseMatrix.invert();
                inverseMatrix.transform(origin, transformedOrigin);
            } else {
                transformedOrigin.setPoint(origin);
            }
        }
    }

    /**
     * findGlyph and tessellate call get on this table directly; load only logs an error when it is
     * missing.
     */
    public void setGlyphCache(final Hashtable glyphCache) {
        this.glyphCache = glyphCache;
    }

    /**
     * Tessellate the string, filling in the contour index array.
     * <p>The contour info only identifies the contour boundaries; the vertices and such are still
     * in the individual glyph cache entries and are accessed separately.
     */
    public void tessellate(final com.melsanor.geom3d.Tessellator gl) {
        // Counts are rebuilt from scratch on each call.
        vertexCount = 0;
        pointCount = 0;
        final Vector v = new Vector();
        CurveData gi;
        char ch;
        int i;
        int[] ind;
        for (int ptr = 0; ptr < text.length(); ptr++) {
            ch = text.charAt(ptr);
            gi = (CurveData) glyphCache.get(CurveData.makeKey(ch, fontId));
            if (gi != null) {
                final PAN_CtlPoint[] pt = gi.getPoints();
                // A glyph not yet marked enabled is tessellated once and the result stored in the
                // shared cache entry, so later strings using the same glyph skip this work.
                if (!gi.isEnabled()) {
                    final ContourTessellator vt = new ContourTessellator(gl, pt.length);
                    vt.tessellate(gi);
                    final int[] vi = vt.getVertexIndices();
                    final PAN_CtlPoint[] p2 = vt.getVertices();
                    final PAN_CtlPoint[] newpt = new PAN_CtlPoint[vi.length];
                    int k = 0;
                    // Indices below pt.length select original outline points; higher ones select
                    // vertices the tessellator added, offset by pt.length. With 10 outline points,
                    // index 12 picks p2[2]; an index past both arrays leaves a null slot.
                    for (i = 0; i < vi.length; i++) {
                        k = vi[i];
                        if (k < pt.length) {
                            newpt[i] = pt[vi[i]];
                        } else if (k - pt.length < p2.length) {
                            newpt[i] = p2[k - pt.length];
                        }
                    }
                    gi.setPoints(newpt);
                    // Contour sizes become the glyph's index array, read by getIndexRange and
                    // getContourPoints as end offsets of each contour.
                    ind = vt.getContourSizes();
                    gi.setIndices(ind);
                    ind = vt.getEdgeFlags();
                    gi.setExtraIndices(ind);
                    gi.setEnabled(true);
                    gi.getPoints();
                }
                vertexCount += gi.getIndices().length;
                pointCount += gi.getPoints().length;
                ind = gi.getExtraIndices();
                for (i = 0; i < ind.length; i++) {
                    v.addElement(new Integer(ind[i]));
                }
            } else {
                // A missing glyph adds no contours or points and is skipped by findGlyph during
                // iteration.
                Messages.error("Missing outline for ch = " + text.charAt(ptr));
            }
        }
        // The box becomes the contour right after all glyph contours, and the underline follows it
        // when both flags are set.
        if ((flags & BOX_FLAG) != 0) {
            v.addElement(new Integer(5));
            boxIndex = vertexCount;
            vertexCount++;
            pointCount += boundingBox.length;
        }
        if ((flags & UNDERLINE_FLAG) != 0) {
            v.addElement(new Integer(5));
            baselineIndex = vertexCount;
            vertexCount++;
            pointCount += baseline.length;
        }
        contourIndices = new int[v.size()];
        for (i = 0; i < v.size(); i++) {
            contourIndices[i] = ((Integer) v.elementAt(i)).intValue();
        }
    }

    /**
     * side is norm crossed with up; a resulting identity matrix leaves hasPlane false, so no plane
     * transform is applied.
     */
    public void setPlane(final PAN_CtlPoint norm, final PAN_CtlPoint up) {
        final PAN_CtlPoint zAxis = new PAN_CtlPoint(norm);
        final PAN_CtlPoint side = zAxis.cross(up, zAxis);
        planeMatrix.setMatrix(norm, up, side);
        hasPlane = !planeMatrix.isIdentity();
        updateMatrices();
    }

    /**
     * Create a copy of this primitive.
     */
    public Primitive copy() {
        return new TextPrimitive(this);
    }

    /**
     * Return the number of points in this object.
     */
    public int getPointCount() {
        return pointCount;
    }

    /**
     * Get the number of contours in the object.
     */
    public int getVertexCount() {
        return vertexCount;
    }

    /**
     * Index ranges are served per contour through getIndexRange instead of as one array.
     */
    public int[] getIndices() {
        return null;
    }

    /**
     * Returns the glyph at charIndex, moving charIndex past characters with no cached glyph, or
     * null when the end of the text is reached.
     */
    private CurveData findGlyph() {
        // Doesn't step past the glyph it finds; callers increment charIndex once they have used
        // it.
        CurveData cd = null;
        while (cd == null && charIndex < text.length()) {
            cd = (CurveData) glyphCache.get(CurveData.makeKey(text.charAt(charIndex), fontId));
            if (cd == null) {
                ++charIndex;
            }
        }
        return cd;
    }

    /**
     * Get the indices for a given contour.
     */
    public Enumerator getIndexRange(int index) {
        // Contours must be requested in ascending order starting at 0, because index 0 resets the
        // cursor and later indices only move it forward.
        specialKind = 0;
        if (index == 0) {
            charIndex = 0;
            currentVertex = 0;
            penPosition.setPoint(origin);
            currentGlyph = null;
        } else if (index == boxIndex) {
            currentGlyph = null;
            specialKind = 2; // box outline
            return Util.succession(0, boundingBox.length);
        } else if (index == baselineIndex) {
            currentGlyph = null;
            specialKind = 1; // underline
            return Util.succession(0, baseline.length);
        }
        if (currentGlyph == null) {
            currentGlyph = findGlyph();
            if (currentGlyph == null) {
                return Util.succession(0, 0);
            }
        }
        int[] vi = currentGlyph.getIndices();
        int k;
        // When index is one past the current glyph's last contour, the pen moves by that glyph's
        // last point (scaled, rotated, placed in the plane) and the next glyph becomes current.
        // The loop repeats only if that glyph has no contours.
        while (index - currentVertex == vi.length) {
            glyphAdvance.setPoint(currentGlyph.getLastPoint());
            glyphAdvance.scale(scale);
            if (hasRotation) {
                rotationMatrix.transform(glyphAdvance, glyphAdvance);
            }
            if (applyPlaneTransform && hasPlane) {
                planeMatrix.transform(glyphAdvance, glyphAdvance);
            }
            penPosition.translate(glyphAdvance);
            currentVertex = index;
            ++charIndex;
            final CurveData next = findGlyph();
            if (next == null) {
                return Util.succession(0, 0);
            }
            currentGlyph = next;
            vi = currentGlyph.getIndices();
        }
        // Contour n within the glyph spans offsets vi[n-1] (or 0) up to vi[n]. With vi = {4, 9},
        // contour 0 covers 0 to 4 and contour 1 covers 4 to 9, passing 4 and 5.
        int n = index - currentVertex;
        if (n == 0) {
            k = 0;
        } else {
            k = vi[n - 1];
        }
        return Util.succession(k, vi[n] - k);
    }

    /**
     * Get the points for a contour.
     *
     * @param n The index of the contour to get the points for.
     * @return The points of the contour, or <code>null</code> if there are none.
     */
    public GlyphPoints getContourPoints(int n) {
        // Walks contours the same way as getIndexRange but returns point arrays; n must likewise
        // start at 0 and rise by one.
        int k;
        int kend;
        PAN_CtlPoint[] pi = null;
        boolean addSource = false;
        if (n == boxIndex) {
            pi = boundingBox;
            k = 0;
            kend = boundingBox.length;
        } else if (n == baselineIndex) {
            pi = baseline;
            k = 0;
            kend = baseline.length;
        } else {
            if (n == 0) {
                charIndex = 0;
                currentVertex = 0;
                // Rotated text starts the pen at origin because getTextTransform adds the scale
                // and plane; otherwise it starts at transformedOrigin, and getTransform's
                // combinedMatrix is applied later.
                if (hasRotation) {
                    penPosition.setPoint(origin);
                } else {
                    penPosition.setPoint(transformedOrigin);
                }
                penPosition.translate(alignOffset);
                currentGlyph = null;
            }
            if (currentGlyph == null) {
                currentGlyph = findGlyph();
                if (currentGlyph == null) {
                    return null;
                }
            }
            int[] vi = currentGlyph.getIndices();
            // Without rotation the glyph's raw advance is added, since combinedMatrix scales the
            // result later; with rotation the advance is taken to final coordinates here.
            while (n - currentVertex == vi.length) {
                glyphAdvance.setPoint(currentGlyph.getLastPoint());
                if (hasRotation) {
                    rotationMatrix.transform(glyphAdvance, glyphAdvance);
                    combinedMatrix.transform(glyphAdvance, glyphAdvance);
                }
                penPosition.translate(glyphAdvance);
                currentVertex = n;
                ++charIndex;
                final CurveData next = findGlyph();
                if (next == null) {
                    pi = null;
                    k = 0;
                    kend = 0;
                    break;
                }
                currentGlyph = next;
                vi = currentGlyph.getIndices();
            }
            final int offs = n - currentVertex;
            if (offs == 0) {
                k = 0;
            } else {
                k = vi[offs - 1];
            }
            kend = vi[offs];
            pi = currentGlyph.getPoints();
            addSource = true;
        }
        // Rotated text gets the pen translation from getTextTransform, so translating the points
        // as well would move them twice.
        if (hasRotation) {
            addSource = false; // save transforming twice
        }
        // An empty range, where k equals kend, returns null.
        if (pi != null && k < kend) {
            pointBuffer.setTransform(getTextTransform());
            if (addSource) {
                // Copies into the buffer's own array so the cached glyph points stay unchanged.
                GlyphPoints.translateRange(pointBuffer, pi, k, kend, this.penPosition);
            } else {
                // Box, underline and rotated glyphs are handed over by reference, so callers must
                // not modify these points.
                GlyphPoints.assignRange(pointBuffer, pi, k, kend);
            }
            return pointBuffer;
        }
        return null;
    }

    /*
     * Get the transform to apply to the glyph points when the text is rotated or skewed.
     * 
     * @return The transform to use, or <code>null</code> if there is no rotation.
     */
    private HMatrix getTextTransform() {
        // Combines combinedMatrix, a translation to the pen position and rotationMatrix into
        // tmpMatrix, which the next call overwrites.
        if (hasRotation) {
            tmpMatrix2.setMatrix(combinedMatrix);
            tmpMatrix2.translate(penPosition, true);
            tmpMatrix2.mult(rotationMatrix, tmpMatrix);
            return tmpMatrix;
        }
        return null;
    }

    /**
     * offset comes from the range getIndexRange just returned, and the result depends on the
     * cursor it left. The point gets alignOffset, then scale, rotation and plane, then the pen
     * position; a null point argument gets a new object.
     */
    public PAN_CtlPoint getPoint(final int offset, final PAN_CtlPoint point) {
        PAN_CtlPoint pt = point;
        if (pt == null) {
            pt = new PAN_CtlPoint();
        }
        if (currentGlyph != null) {
            pt.setPoint(currentGlyph.getPoints()[offset]);
            pt.translate(alignOffset);
        } else if (specialKind == 2) {
            // Box and underline points already include transformedOrigin and alignOffset from
            // load, so the pen is reset to origin.
            penPosition.setPoint(origin);
            pt.setPoint(boundingBox[offset]);
        } else if (specialKind == 1) {
            penPosition.setPoint(origin);
            pt.setPoint(baseline[offset]);
        }
        pt.scale(scale);
        if (hasRotation) {
            rotationMatrix.transform(pt, pt);
        }
        if (applyPlaneTransform && hasPlane) {
            planeMatrix.transform(pt, pt);
        }
        pt.translate(penPosition);
        return pt;
    }

    /**
     * Get the transform for the primitive, if any. Only certain objects will have a transform; most
     * have their geometry precomputed.
     */
    public HMatrix getTransform() {
        // Rotated text returns null here because getContourPoints attaches its own transform to
        // each point set.
        if (this.hasCombinedTransform && !hasRotation) {
            return combinedMatrix;
        }
        return null;
    }

    /**
     * Get all of the points in the object. This creates new objects for each point Vertex, so it
     * should not be used very often (use it for modifying geometry).
     */
    public PAN_CtlPoint[] getAllPoints() {
        // Requests contours 0 upward in order, as the cursor in getIndexRange requires.
        final Vector v = new Vector();
        for (int i = 0; i < vertexCount; i++) {
            final Enumerator e = getIndexRange(i);
            while (e.hasNext()) {
                final PAN_CtlPoint v2 = new PAN_CtlPoint();
                v.addElement(getPoint(e.next(), v2));
            }
        }
        final PAN_CtlPoint[] pt = new PAN_CtlPoint[v.size()];
        v.copyInto(pt);
        return pt;
    }

    /**
     * Valid only after tessellate has built contourIndices.
     */
    public int getContourIndex(int i) {
        return contourIndices[i];
    }

    public void accept(final PmiVisitor v) {
        v.visit(this);
    }

    public boolean isText() {
        return true;
    }

    /**
     * Reads, in order, the text length and characters, origin, scale, rotation, skew, flags byte,
     * alignment and font id; a negative length raises IOException.
     */
    public boolean load(final ConvertedInputStream in) throws IOException {
        if (!super.load(in)) {
            return false;
        }
        final int n = in.readInt();
        if (n < 0) {
            throw new IOException("Invalid text length " + n);
        }
        text.setLength(0);
        for (int i = 0; i < n; i++) {
            final char ch = in.readChar();
            text.append(ch);
        }
        in.readPoint(origin);
        this.scale = in.readDouble();
        final double rot = in.readDouble();
        final double skew = in.readDouble();
        flags = in.readByte();
        alignment = in.readInt();
        fontId = in.readInt();
        // Skew is used only when nonzero and its cosine isn't exactly 0.
        final boolean rotSet = rot != 0;
        final double t = Math.cos(skew);
        final boolean skewSet = (t != 0) && (skew != 0);
        hasRotation = rotSet || skewSet;
        if (hasRotation) {
            rotationMatrix.loadIdentity();
            if (rotSet) {
                rotationMatrix.setMatrix(Z_AXIS, rot);
            }
            if (skewSet) {
                // theta is sqrt(1/cos² - 1), the magnitude of the skew's tangent: at skew 45°,
                // 1/t² is 2 and theta is 1.
                final double theta = Math.sqrt((1 / (t * t)) - 1);
                skewMatrix.loadIdentity();
                skewMatrix.setElement(0, 1, theta);
                rotationMatrix.mult(skewMatrix, rotationMatrix);
            }
            // A rotation and skew that combine to the identity leave hasRotation false.
            hasRotation = !rotationMatrix.isIdentity();
        }
        updateMatrices();
        // Box and underline contour numbers stay -1 until tessellate runs again.
        pointCount = 0;
        vertexCount = 0;
        boxIndex = -1;
        baselineIndex = -1;
        penPosition.setPoint(0, 0, 0);
        if (glyphCache != null) {
            // Layout runs in unscaled glyph units from (0,0,0): each glyph's bounds are shifted by
            // the pen and merged, then the pen moves by the glyph's last point. Two glyphs
            // advancing (0.6,0,0) each leave the pen at (1.2,0,0).
            textBounds.setRange(penPosition, penPosition); // start at origin
            for (int i = 0; i < text.length(); i++) {
                final CurveData cd = (CurveData) glyphCache.get(CurveData.makeKey(text.charAt(i), fontId));
                if (cd != null) {
                    vertexCount += cd.getIndices().length;
                    pointCount += cd.getPoints().length;
                    glyphAdvance.setPoint(cd.getLastPoint());
                    cd.computeBounds(glyphBounds);
                    glyphBounds.translate(penPosition);
                    textBounds.add(glyphBounds);
                    penPosition.translate(glyphAdvance);
                } else {
                    Messages.error("Missing outline for " + text.charAt(i) + " for string " + text);
                }
            }
            boundingBox[0].setPoint(textBounds.min);
            boundingBox[1].setPoint(textBounds.max.x, textBounds.min.y);
            boundingBox[2].setPoint(textBounds.max);
            boundingBox[3].setPoint(textBounds.min.x, textBounds.max.y);
            boundingBox[4].setPoint(textBounds.min);
            // Alignment must come before applyTransform, which adds the alignOffset it sets.
            applyAlignment(textBounds);
            applyTransform(boundingBox);
            if ((flags & UNDERLINE_FLAG) != 0) {
                // The underline spans from the start to the final pen position, following the
                // advances instead of the bounds.
                baseline[0].setPoint(0.0, 0.0);
                baseline[1].setPoint(penPosition);
                applyTransform(baseline);
            }
        } else {
            Messages.error("No char cache when trying to load text! " + text);
        }
        return true;
    }

    /**
     * Translation only: scale, rotation and plane come later through getPoint or the transform.
     */
    private void applyTransform(final PAN_CtlPoint[] pi) {
        for (int i = 0; i < pi.length; i++) {
            pi[i].translate(transformedOrigin);
            pi[i].translate(alignOffset);
        }
    }

    public double getMinScale() {
        return -1;
    }

    public int getPrimitiveType() {
        return 5;
    }

    public void setApplyPlaneTransform(final boolean applyPlaneTransform) {
        this.applyPlaneTransform = applyPlaneTransform;
    }

    /**
     * Get the bounding box for this text string.
     * 
     * @return The 5 points defining the corners of the box (first and last are the same).
     */
    public PAN_CtlPoint[] getBoundingBox() {
        return boundingBox;
    }

    /**
     * Adjust the offset for alignment.
     */
    private void applyAlignment(final PAN_CtlRange r) {
        // Shifts the text so the named anchor of its bounds sits at the pen start. For width 4 and
        // height 2, ALIGN_CENTER gives (-2,-1). A value matching no case leaves alignOffset
        // unchanged.
        final double w = r.width(), h = r.height();
        switch (alignment) {
        case ALIGN_TOP_CENTER:
            alignOffset.setPoint(-w / 2, -h);
            break;

        case ALIGN_TOP_LEFT:
            alignOffset.setPoint(0, -h);
            break;

        case ALIGN_TOP_RIGHT:
            alignOffset.setPoint(-w, -h);
            break;

        case ALIGN_CENTER:
            alignOffset.setPoint(-w / 2, -h / 2);
            break;

        case ALIGN_MIDDLE_LEFT:
            alignOffset.setPoint(0, -h / 2);
            break;

        case ALIGN_MIDDLE_RIGHT:
            alignOffset.setPoint(-w, -h / 2);
            break;

        case ALIGN_BOTTOM_CENTER:
            alignOffset.setPoint(-w / 2, 0);
            break;

        case ALIGN_BOTTOM_LEFT:
            alignOffset.setPoint(0, 0, 0);
            break;

        case ALIGN_BOTTOM_RIGHT:
            alignOffset.setPoint(-w, 0);
            break;
        }
    }
}
