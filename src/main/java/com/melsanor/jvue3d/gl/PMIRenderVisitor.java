/*
 * Draws PMI primitives (segments, lines, splines, arcs, text, labels, cones, stencil polygons,
 * regions, meshes and groups) with OpenGL immediate-mode calls. A traversal starts with begin,
 * which stores the GL handles, render state, colour choices and render mode and then calls the
 * base-class init; after that the base class or a caller dispatches each primitive to the matching
 * visit method. Most visit methods first ask shouldRender whether the current render mode and
 * group state allow drawing, then resolve a colour with applyColor, tessellate, and emit vertices.
 * The fields currentColor, overrideColor, inGroupPass and matrixBuffer are shared across visits,
 * and each method that changes one saves and restores it around its work. drawDecoration builds
 * the symbols drawn at dimension ends, such as arrowheads, circles, crosses and boxes.
 */
package com.melsanor.jvue3d.gl;

import com.melsanor.core.HMatrix;
import com.melsanor.core.PAN_Ctl3DLineStyle;
import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlPolygon;
import com.melsanor.geom3d.ElementContext;
import com.melsanor.geom3d.GeomEntity;
import com.melsanor.geom3d.MeshSurface;
import com.melsanor.geom3d.pmi.AbstractPmiVisitor;
import com.melsanor.geom3d.pmi.ArcPrimitive;
import com.melsanor.geom3d.pmi.ConePrimitive;
import com.melsanor.geom3d.pmi.CylinderPrimitive;
import com.melsanor.geom3d.pmi.GlyphPoints;
import com.melsanor.geom3d.pmi.LinePrimitive;
import com.melsanor.geom3d.pmi.MeshPrimitive;
import com.melsanor.geom3d.pmi.MultiPrimitive;
import com.melsanor.geom3d.pmi.PmiDimension;
import com.melsanor.geom3d.pmi.PmiLabel;
import com.melsanor.geom3d.pmi.PmiRegion;
import com.melsanor.geom3d.pmi.PmiSegment;
import com.melsanor.geom3d.pmi.Primitive;
import com.melsanor.geom3d.pmi.RenderMode;
import com.melsanor.geom3d.pmi.SplineCurvePrimitive;
import com.melsanor.geom3d.pmi.TextPrimitive;
import com.melsanor.geom3d.pmi.TransformHit;
import com.melsanor.geom3d.pmi.TypedPrimitive;
import com.melsanor.util.Enumerator;
import com.melsanor.util.Maths;
import com.melsanor.util.Messages;
import com.melsanor.util.Util;

import java.awt.Color;
import java.util.Enumeration;

import javax.media.opengl.GL;
import javax.media.opengl.glu.GLU;
import javax.media.opengl.glu.GLUquadric;

/**
 * Renders PMI entities with OpenGL immediate mode calls.
 */
public class PMIRenderVisitor extends AbstractPmiVisitor {

    /**
     * GL handle set only by begin; every visit method calls through it, so begin must run before
     * any visit.
     */
    private GL gl;

    private GLU glu;

    /**
     * Colour bound for the primitive being drawn. Visit methods save it, replace it with the
     * applyColor result and restore it afterwards, and endTransparency and drawDecoration reset
     * the GL colour back to it.
     */
    private Color currentColor;

    /**
     * Supplies scratch points, the tesselator, the view settings with the background colour, and
     * the force-redraw flag used when blending.
     */
    private RenderState context;

    /**
     * Non-null only while a PmiDimension child is visited. createTransparency then treats the
     * child as transparent and fills it with this colour.
     */
    private Color overrideColor = null;

    /**
     * When non-null, applyColor uses this colour for every primitive and createTransparency
     * returns null, so no transparent fills are drawn.
     */
    private Color fixedColor;

    /**
     * Used by applyColor in place of the per-primitive colour attribute when no fixed colour is
     * set.
     */
    private Color defaultColor;

    /**
     * One of the MODE_ constants and read by shouldRender. The constructor sets MODE_HIDDEN_ONLY,
     * which reaches the default branch there, so every primitive passes.
     */
    private int renderMode;

    /**
     * Reusable array for GLConversions.matrixToArrayInto; each call's returned array is stored
     * back here before glMultMatrixd reads it.
     */
    private double[] matrixBuffer;

    /**
     * True while children of a MultiPrimitive with a transform are visited. shouldRender reads it
     * for text primitives.
     */
    private boolean inGroupPass = false;

    /**
     * Source of the highlight colour fallback in applyColor and of the value behind
     * get/setMinScale; it stays null until begin runs.
     */
    private ViewSettings styleSource = null;

    /**
     * Render-mode values passed to begin; the exact effect of each is defined only by the switch
     * in shouldRender.
     */
    public static final int MODE_ALWAYS = 1;

    public static final int MODE_OPAQUE_ONLY = 2;

    public static final int MODE_TRANSPARENT_ONLY = 3;

    public static final int MODE_SELECTED_ONLY = 4;

    public static final int MODE_HIDDEN_ONLY = 5;

    /**
     * Decoration style codes that drawDecoration compares for equality, so a value with several
     * bits set matches no case and draws nothing.
     */
    private static final int PRIM_NONE = 0;

    private static final int PRIM_POINT = 1;

    private static final int PRIM_LINE = 2;

    private static final int PRIM_FLAG_4 = 4;

    private static final int PRIM_FLAG_8 = 8;

    private static final int PRIM_FLAG_16 = 16;

    private static final int PRIM_FLAG_32 = 32;

    private static final int PRIM_FLAG_64 = 64;

    private static final int PRIM_FLAG_128 = 128;

    private static final int PRIM_FLAG_256 = 256;

    private static final int PRIM_FLAG_512 = 512;

    private static final int PRIM_FLAG_1024 = 1024;

    private static final int PRIM_FLAG_2048 = 2048;

    private static final int PRIM_FLAG_4096 = 4096;

    private static final int PRIM_FLAG_8192 = 8192;

    private static final int PRIM_FLAG_16384 = 16384;

    private static final int PRIM_FLAG_32768 = 32768;

    private static final int PRIM_FLAG_65536 = 65536;

    private static final int PRIM_FLAG_131072 = 131072;

    private static final int PRIM_FLAG_262144 = 262144;

    private static final int PRIM_FLAG_524288 = 524288;

    /**
     * The transform flag goes to the base class; drawing state stays unset until begin supplies
     * it.
     */
    public PMIRenderVisitor(boolean transform) {

        super(transform);

        gl = null;
        glu = null;
        currentColor = null;
        fixedColor = null;
        context = null;
        defaultColor = null;
        renderMode = MODE_HIDDEN_ONLY;
        matrixBuffer = null;
    }

    /**
     * Forwards the value to styleSource.setRotation, so it needs begin to have stored a non-null
     * styler first.
     */
    protected void setMinScale(double scale) {

        styleSource.setRotation(scale);
    }

    /**
     * Reads the value back through styleSource.getRotation and needs the same non-null styler as
     * setMinScale.
     */
    protected double getMinScale() {

        return styleSource.getRotation();
    }

    /**
     * Must be called before the visitor is used. It stores all per-traversal state, then hands the
     * visible enumeration, pass and cache to the base-class init, so the fields are already set
     * when init runs.
     */
    public void begin(Enumeration visible, MeshSurface pass, RenderState state,
            ElementContext cache, Color current, GL gl2d, GLU glu2d, boolean transform,
            Color fixed, Color defaultColor, int renderMode, ViewSettings styler) {

        context = state;
        gl = gl2d;
        glu = glu2d;
        currentColor = current;
        fixedColor = fixed;
        this.renderMode = renderMode;

        // The base-class init receives 3 when a fixed colour is given and 1 otherwise.
        int init;
        if (fixed == null) {
            init = 1;
        } else {
            init = 3;
        }
        // Reset so each traversal starts outside any transformed group, whatever a previous
        // traversal left.
        inGroupPass = false;
        styleSource = styler;
        this.defaultColor = defaultColor;

        init(visible, pass, cache, init);
    }

    /*
     * Visits methods.
     */

    public void visit(PmiSegment segment) {

        // Drawn as outlines only; no transparent fill is drawn first.
        renderNode(segment, false);
    }

    public void visit(LinePrimitive line) {

        renderNode(line, false);
    }

    /**
     * Draws a dimension-end decoration at the label's reference point, then a transparent fill of
     * the label's own index ranges when createTransparency allows one.
     */
    public void visit(PmiLabel label) {

        if (!shouldRender(label)) {
            return;
        }
        RenderState context = this.context;

        Color prevcolor = currentColor;
        Color color = applyColor(label);
        currentColor = color;

        // Scratch points come from the render state, so no new objects are made per label; the
        // getters below fill them and return the point to use.
        PAN_CtlPoint[] points = context.allocatePoints(3);
        PAN_CtlPoint pt = points[0];
        PAN_CtlPoint tail = points[1];
        PAN_CtlPoint arrowdir = points[2];

        tail = label.getReference(tail);
        PAN_CtlPoint head = label.getCenterPoint(pt);

        // The centre point is passed as dimEnd, so its length sets the decoration size. The axis
        // point is passed as normVec0, which drawDecoration overwrites with a cross product.
        drawDecoration(tail, label.getAxis(arrowdir), head, label
                .getLabelIndex(), label.getFactor(), context
                .getSettings().getBackgroundColor());
        renderTransparentNode(label);
        // Restores the colour of the enclosing primitive for the next visit.
        currentColor = prevcolor;
    }

    /**
     * Draws a solid cone with lighting turned on. The lighting state is pushed first and popped in
     * finally, so lighting is restored even if drawing throws.
     */
    public void visit(ConePrimitive cone) {

        if (!shouldRender(cone)) {
            return;
        }
        Color prevcolor = currentColor;

        Color color = applyColor(cone);
        currentColor = color;
        gl.glPushAttrib(GL.GL_LIGHTING_BIT);
        gl.glEnable(GL.GL_LIGHTING);
        try {
            PAN_CtlPoint[] points = context.allocatePoints(3);

            PAN_CtlPoint tip = points[0];
            PAN_CtlPoint origin = points[1];
            PAN_CtlPoint dir = points[2];
            // getDimensions packs the cone size into one point: y is used as the cap radius and x
            // as the cone height.
            tip = cone.getEndAxisPoint(tip);
            origin = cone.getCenterPoint(origin);
            dir = cone.getDimensions(dir);

            // With bottomRadius 0 and tubeRatio 0, drawCone emits a zero-radius shaft, a disk of
            // radius dir.y at distance length minus dir.x from origin, and a cone that narrows
            // from dir.y to a point over dir.x, so the point lands exactly on tip.
            drawCone(origin, tip, 0, dir.y, dir.x, 0);
        } finally {
            currentColor = prevcolor;
            gl.glPopAttrib();
        }
    }

    /**
     * Draws a shaft, an optional ring and a cone along the segment from startPos to endPos, in a
     * local frame whose Z axis is rotated onto that segment. Example: length 10, height 2 and
     * tubeRatio 0.25 give tube 8, ringHeight 0.5 and coneHeight 1.5. The shaft spans 0 to 8.5, the
     * ring spans 8 to 8.5, and the cone runs from 8 to 10.
     */
    private void drawCone(PAN_CtlPoint startPos, PAN_CtlPoint endPos,
            double bottomRadius, double topRadius, double height,
            double tubeRatio) {

        // Slice counts grow with radius as truncated pi times radius. A radius of 3 gives 9
        // slices, and any radius under about 0.32 gives 0.
        int topSides = (int) (Math.PI * topRadius);
        int sides = (int) (Math.PI * bottomRadius);

        PAN_CtlPoint length = new PAN_CtlPoint(endPos).subtract(startPos);
        // Shaft length is what remains of the segment after the head height.
        double tube = length.norm() - height;
        double ringHeight = height * tubeRatio;
        double coneHeight = height * (1 - tubeRatio);

        // Normalised only after the length has been taken, because the rotation below needs a unit
        // vector.
        length.normalize();

        gl.glPushMatrix();
        double angle;

        gl.glTranslated(startPos.x, startPos.y, startPos.z);

        // compute the rotation from the positive Z axis (along which glu
        // draws the cylinder) to the direction of the tube
        PAN_CtlPoint z = new PAN_CtlPoint(0, 0, 1);
        PAN_CtlPoint axisPoint = z.cross(length);
        // A zero cross product means the segment is parallel to Z. Then no rotation is needed,
        // unless it points down Z, in which case a half turn about X flips it.
        if (axisPoint.norm() != 0) {
            axisPoint.normalize();
            angle = Math.acos(length.dot(z));
            gl.glRotated((180 / Math.PI) * angle, axisPoint.x, axisPoint.y, axisPoint.z);
        } else if (length.z < 0) {
            gl.glRotated(180, 1, 0, 0);
        }

        // The quadric is created per call and deleted before the matrix is popped.
        GLUquadric quadric = glu.gluNewQuadric();
        glu.gluQuadricDrawStyle(quadric, GLU.GLU_FILL);
        glu.gluQuadricNormals(quadric, GLU.GLU_SMOOTH);

        // tube
        glu.gluQuadricOrientation(quadric, GLU.GLU_OUTSIDE);
        // The shaft runs past the head start by ringHeight, so it overlaps the ring section.
        glu.gluCylinder(quadric, bottomRadius, bottomRadius, tube
                + ringHeight, sides, 1);

        // Moves the origin to the head start; the ring and cone below are both placed from here.
        gl.glTranslated(0, 0, tube);

        // cone
        if (ringHeight == 0) {
            // Without a ring, a flat annulus from the shaft radius to the cap radius closes the
            // base of the cone.
            glu.gluDisk(quadric, bottomRadius, topRadius, topSides, 1);
        } else {
            // The ring widens back from the cap radius to the shaft radius, so its normals are
            // turned inward to face outside.
            glu.gluQuadricOrientation(quadric, GLU.GLU_INSIDE);
            glu.gluCylinder(quadric, topRadius, bottomRadius, ringHeight, topSides, 1);
        }
        // Outward orientation is restored so the cone normals face outside after an
        // inward-oriented ring.
        glu.gluQuadricOrientation(quadric, GLU.GLU_OUTSIDE);
        glu.gluCylinder(quadric, topRadius, 0, coneHeight + ringHeight, topSides, 1);

        glu.gluDeleteQuadric(quadric);
        gl.glPopMatrix();
    }

    /**
     * Writes the polygon only into bit 1 of the stencil buffer, then leaves the stencil test
     * enabled with EQUAL 1. Later drawing therefore appears only where the polygon covered, until
     * a TypedPrimitive switch disables the test or clears the stencil. Nothing is done when the
     * polygon is null or the primitive is filtered out.
     */
    public void visit(CylinderPrimitive cyl) {

        CylinderPrimitive cylinder = cyl;
        PAN_CtlPolygon polygon = cylinder.getPolygon();
        if (!shouldRender(cylinder) || polygon == null) {
            return;
        }

        // Only the colour and depth buffer bits are pushed, so the stencil settings made here
        // outlive the pop.
        gl.glPushAttrib(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);

        // hide the depth and color buffer, but only update the stencil buffer
        gl.glColorMask(false, false, false, false);
        gl.glDepthMask(false);
        // Limits stencil writes to bit 1, the same bit the test below compares.
        gl.glStencilMask(1);

        // Set up the stencil buffer
        gl.glEnable(GL.GL_STENCIL_TEST);

        // draw the polygon into the stencil buffer
        gl.glStencilFunc(GL.GL_ALWAYS, 1, 1);
        // REPLACE on every outcome writes the reference value 1 wherever the polygon rasterises,
        // whether or not it passes the depth test.
        gl.glStencilOp(GL.GL_REPLACE, GL.GL_REPLACE, GL.GL_REPLACE);

        gl.glBegin(GL.GL_POLYGON);
        try {
            for (int i = 0; i < polygon.npoints; i++) {
                PAN_CtlPoint point = polygon.points[i];
                gl.glVertex3f((float) point.x, (float) point.y, (float) point.z);
            }
        } finally {
            gl.glEnd();
            // Any stipple enabled earlier is switched off here as well.
            gl.glDisable(GL.GL_LINE_STIPPLE);

            // restores the color and depth masks
            gl.glPopAttrib();

            // disable stencil buffer updates and only draw where it is set
            gl.glStencilMask(0);
            // Writes to the stencil are masked off from now on, so later geometry only reads the
            // mask.
            gl.glStencilFunc(GL.GL_EQUAL, 1, 1);
            gl.glStencilOp(GL.GL_KEEP, GL.GL_KEEP, GL.GL_KEEP);
        }
    }

    /**
     * Acts only when the group state is textured or shaded. It then draws the child again as a
     * fill in the group's fill colour, pushed back in depth by the polygon offset so coplanar
     * outlines stay visible. Fill code -1 or an invalid RGB code gives a null colour and draws
     * nothing.
     */
    public void visit(PmiDimension dimension) {

        RenderMode mode = getGroupState();
        if (mode.isTexturedOrShaded()) {
            Primitive primitive = dimension.getChild();
            // The fill code is resolved through colorFromCode, so -2 selects the view's background
            // colour.
            overrideColor = colorFromCode(mode.getFillColor());
            if (overrideColor == null) {
                return;
            }
            gl.glEnable(GL.GL_POLYGON_OFFSET_FILL);
            gl.glPolygonOffset(0, 1);
            // The child reads overrideColor in createTransparency, so it must be set before this
            // call and cleared after it.
            primitive.accept(this);
            gl.glPolygonOffset(0, 0);
            gl.glDisable(GL.GL_POLYGON_OFFSET_FILL);
            overrideColor = null;
        }
    }

    /**
     * Kind 0 enables the stencil test and kind 1 disables it. Kind 2 clears the stencil to 0,
     * opening the write mask just for the clear and closing it again so later drawing leaves the
     * stencil untouched. Any other kind only logs an error.
     */
    public void visit(TypedPrimitive primitive) {

        switch (primitive.getKind()) {
            case 0:
                gl.glEnable(GL.GL_STENCIL_TEST);
                break;
            case 1:
                gl.glDisable(GL.GL_STENCIL_TEST);
                break;
            case 2:
                // glClear obeys the stencil write mask, so bit 1 must be writable for the clear to
                // reset it.
                gl.glStencilMask(1);

                gl.glEnable(GL.GL_STENCIL_TEST);
                gl.glClearStencil(0);
                gl.glClear(GL.GL_STENCIL_BUFFER_BIT);

                gl.glStencilMask(0);
                break;
            default:
                Messages.error("Unsupported state switch state in PMIRenderVisitor.visitStateSwitch");
                break;
        }
    }

    /**
     * Drawn as outlines only; no transparent fill is drawn first.
     */
    public void visit(SplineCurvePrimitive spline) {

        renderNode(spline, false);
    }

    /**
     * Arcs are the only renderNode callers that also get a transparent fill drawn before their
     * outlines.
     */
    public void visit(ArcPrimitive arc) {

        renderNode(arc, true);
    }

    /**
     * Draws text either through the styled line path, or directly as glyph contours under the text
     * transform. In a textured or shaded group, a box filled in the background colour is drawn
     * first, behind the glyphs.
     */
    public void visit(TextPrimitive text) {

        if (!shouldRender(text)) {
            return;
        }
        Color prevcolor = currentColor;
        Color color = applyColor(text);
        currentColor = color;
        // Called before tessellation; a pixel-space style has already turned on GL stipple at this
        // point, and a non-null result selects the styled path.
        PAN_Ctl3DLineStyle lineStyle = getLineStyle(text);
        try {
            // A tessellation failure is printed and drawing carries on with whatever data the
            // primitive already holds.
            text.tessellate(context.getTesselator());
        } catch (InstantiationException e) {
            e.printStackTrace();
        }

        // The styled path goes through renderNode, which checks shouldRender, applies the colour
        // and tessellates a second time.
        if (lineStyle != null) {
            renderNode(text, false);
        } else {
            HMatrix matrix = text.getTransform();
            boolean transform = matrix != null;
            if (transform) {
                gl.glMatrixMode(GL.GL_MODELVIEW);
                gl.glPushMatrix();
                // The text transform multiplies onto the modelview matrix and is popped in the
                // finally below, so glyph transforms nest inside it.
                matrixBuffer = GLConversions.matrixToArrayInto(matrix, matrixBuffer);
                gl.glMultMatrixd(matrixBuffer, 0);
            }
            try {
                if (getGroupState().isTexturedOrShaded()) {
                    gl.glBegin(GL.GL_POLYGON);

                    try {

                        // If the background colour is null, the box is filled in whatever colour
                        // is currently set.
                        Color fill = context.getSettings().getBackgroundColor();

                        if (fill != null) {
                            setColor(fill, 1);
                        }
                        PAN_CtlPoint[] points;
                        points = text.getBoundingBox();
                        for (int i = 0; i < points.length; i++) {
                            PAN_CtlPoint point = points[i];
                            gl.glVertex3f((float) point.x, (float) point.y, (float) point.z);
                        }

                        // The text colour is applied again after the box so the glyphs are not
                        // drawn in the background colour.
                        if (fill != null) {
                            currentColor = applyColor(text);
                        }
                    } finally {
                        gl.glEnd();
                    }
                }

                Enumerator cache = text.enumerateIndices();
                while (cache.hasNext()) {
                    int index = cache.next();
                    // Each contour can carry its own transform, which is pushed and popped around
                    // that contour alone.
                    GlyphPoints data = text.getContourPoints(index);
                    HMatrix transform2 = data.getTransform();
                    if (transform2 != null) {
                        gl.glMatrixMode(GL.GL_MODELVIEW);
                        gl.glPushMatrix();
                        matrixBuffer = GLConversions.matrixToArrayInto(transform2, matrixBuffer);
                        gl.glMultMatrixd(matrixBuffer, 0);
                    }
                    try {
                        int type = getPrimitiveType(text, index);
                        drawBatch(data, type);
                        // Triangle contours are drawn filled and then as outlines, with the
                        // polygon mode pushed and restored. Any other type is drawn as its own
                        // type and then again as a line strip.
                        if (type == GL.GL_TRIANGLES) {

                            // draw the triangles again as outlines
                            try {
                                gl.glPushAttrib(GL.GL_POLYGON_BIT);
                                gl.glPolygonMode(GL.GL_FRONT_AND_BACK,
                                        GL.GL_LINE);
                                drawBatch(data, GL.GL_TRIANGLES);
                            } finally {
                                gl.glPopAttrib();
                            }
                        } else {
                            drawBatch(data, GL.GL_LINE_STRIP);
                        }
                    } finally {
                        if (transform2 != null) {
                            gl.glPopMatrix();
                        }
                    }
                }

                // make sure line stipple is off
                gl.glDisable(GL.GL_LINE_STIPPLE);
            } finally {
                // Pops only when a matrix was pushed above, which keeps the modelview stack
                // balanced on every path.
                if (transform) {
                    gl.glPopMatrix();
                }
            }
        }

        currentColor = prevcolor;
    }

    /**
     * Draws one point at the region position with an optional point size. shouldRender is not
     * consulted, so it is drawn in every render mode.
     */
    public void visit(PmiRegion region) {

        Color prevcolor = currentColor;
        Color color = applyColor(region);
        currentColor = color;

        // The point state is pushed and popped under the same condition, so a size of 0 or less
        // leaves the current point size as it is.
        if (region.getPointSize() > 0) {
            gl.glPushAttrib(GL.GL_POINT_BIT);
            gl.glPointSize(region.getPointSize());
        }
        gl.glBegin(GL.GL_POINTS);
        try {
            PAN_CtlPoint position = region.getPosition();
            gl.glVertex3f((float) position.x, (float) position.y, (float) position.z);
        } finally {
            gl.glEnd();
        }
        if (region.getPointSize() > 0) {
            gl.glPopAttrib();
        }

        currentColor = prevcolor;
    }

    /**
     * Emits all mesh points as GL_POINTS within a single begin/end pair; a null points array draws
     * nothing. shouldRender is not consulted.
     */
    public void visit(MeshPrimitive mesh) {

        Color prevColor = currentColor;
        Color color = applyColor(mesh);
        currentColor = color;
        gl.glBegin(GL.GL_POINTS);
        try {
            PAN_CtlPoint[] points = mesh.getPoints();
            for (int i = 0; points != null && i < points.length; i++) {
                PAN_CtlPoint point = points[i];
                gl.glVertex3f((float) point.x, (float) point.y, (float) point.z);
            }
        } finally {
            gl.glEnd();
        }
        currentColor = prevColor;
    }

    /**
     * Visits a group's children, applying the group transform from pushVisit to the modelview
     * matrix while they are drawn.
     */
    public void visit(MultiPrimitive primitive) {

        boolean oldInGroup = inGroupPass;
        // A null hit skips the whole group and returns before the try, so popVisitState is not
        // called in that case.
        TransformHit hit = pushVisit(primitive);
        if (hit == null) {
            return;
        }
        boolean transform = hit.hasTransform();
        if (transform) {
            // The flag is set only for groups with a transform. A nested group without one keeps
            // its parent's value, and the saved value is restored in finally.
            inGroupPass = true;
        }
        try {
            if (transform) {
                gl.glMatrixMode(GL.GL_MODELVIEW);
                gl.glPushMatrix();
                matrixBuffer = GLConversions.matrixToArrayInto(hit.getTransform(), matrixBuffer);
                gl.glMultMatrixd(matrixBuffer, 0);
            }
            try {
                // Children are dispatched here, so each nested visit sees the pushed matrix and
                // the current inGroupPass.
                visitChildren(primitive);
            } finally {
                if (transform) {
                    gl.glPopMatrix();
                }
            }
        } finally {
            popVisitState();
            inGroupPass = oldInGroup;
        }
    }

    /*
     * Internal methods.
     */

    private void renderNode(Primitive primitive, boolean isArc) {

        // Common path for outline primitives. It filters with shouldRender, sets the colour,
        // resolves the line style (which may enable stipple), tessellates, optionally draws a
        // transparent fill, and then draws each index range.
        if (!shouldRender(primitive)) {
            return;
        }
        Color prevcolor = currentColor;
        Color color = applyColor(primitive);
        currentColor = color;

        PAN_Ctl3DLineStyle lineStyle = getLineStyle(primitive);
        try {
            // Tessellation must run before enumerateIndices below, since the ranges and point
            // types come from the tessellated data.
            primitive.tessellate(context.getTesselator());
        } catch (InstantiationException e) {
            e.printStackTrace();
        }

        if (isArc) {
            renderTransparentNode(primitive);
        }
        if (lineStyle == null) {
            // Each index range is drawn as its own GL primitive, with the type chosen by that
            // range's point type.
            Enumerator cache = primitive.enumerateIndices();
            while (cache.hasNext()) {
                int index = cache.next();
                int type = getPrimitiveType(primitive, index);
                drawPrimitive(primitive, index, type);
            }

            // make sure line stipple is off
            gl.glDisable(GL.GL_LINE_STIPPLE);
        } else { // handle line style ...
            // Non-solid, non-pixel styles are drawn range by range by EntityRenderer.drawStyled,
            // with stipple turned off after each range.
            Enumerator cache = primitive.enumerateIndices();
            while (cache.hasNext()) {
                Enumerator points = primitive.getIndexRange(cache.next());
                EntityRenderer.drawStyled(gl, getPmiSettings(), points,
                        lineStyle);

                // make sure line stipple is off
                gl.glDisable(GL.GL_LINE_STIPPLE);
            }
        }

        currentColor = prevcolor;
    }

    /**
     * Fills the primitive as one polygon when createTransparency returns a style. Every index
     * range feeds the same GL_POLYGON, because beginTransparency opens a single glBegin.
     */
    private void renderTransparentNode(Primitive primitive) {

        LineStyle transparent = createTransparency(primitive);
        if (transparent != null) {
            beginTransparency(transparent);
            try {
                Enumerator cache = primitive.enumerateIndices();
                while (cache.hasNext()) {
                    emitVertices(primitive, cache.next());
                }
            } finally {
                endTransparency(transparent);
            }
        }
    }

    /**
     * The value read from getWidth is used as alpha. The fill colour is set only when the style is
     * marked visible; otherwise the polygon is drawn in the colour already current.
     */
    private void beginTransparency(LineStyle transparent) {

        double transparency = transparent.getWidth();
        if (transparent.isVisible()) {
            setColor(transparent.getColor(), transparency);
        }
        // Blending is set up only for alpha below 1. With force redraw, depth writes are off so
        // the fill does not hide geometry drawn after it.
        if (transparency < 1) {
            gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);
            gl.glEnable(GL.GL_BLEND);
            if (context.isForceRedraw()) {
                gl.glDepthMask(false);
            } else {
                gl.glDepthMask(true);
            }
        }
        gl.glBegin(GL.GL_POLYGON);
    }

    /**
     * Undoes beginTransparency in reverse order, using the same tests on alpha and visibility so
     * the blend and depth state end up restored.
     */
    private void endTransparency(LineStyle transparent) {

        gl.glEnd();
        if (transparent.getWidth() < 1.0) {
            gl.glDepthMask(true);
            gl.glDisable(GL.GL_BLEND);
        }
        if (transparent.isVisible()) {
            // Puts back the primitive's own colour after a visible fill used a different one.
            setColor(currentColor, 1);
        }
    }

    /**
     * Returns a fill style only when no fixed colour is set and the primitive is transparent or a
     * dimension override is active. The colour is chosen from the override first, then the fill
     * attribute, then the current colour.
     */
    private LineStyle createTransparency(Primitive primitive) {

        boolean transparent = fixedColor == null
                && (primitive.isTransparent() || overrideColor != null);
        if (transparent) {
            Color color;
            if (overrideColor != null) {
                color = overrideColor;
            } else {
                Color attributeColor = getAttributeColor(primitive);
                if (attributeColor != null) {
                    color = attributeColor;
                } else {
                    color = currentColor;
                }
            }
            double scale = getOpacity(primitive);
            // The style is marked visible when it actually changes something. Example: opacity 1
            // with a fill colour equal to currentColor gives visible false, so no colour is set
            // and no blending is used.
            boolean visible = scale < 1 || !color.equals(currentColor);
            return new LineStyle(this, color, scale, visible);
        }
        return null;
    }

    /**
     * Wraps one index range in a begin/end pair of the given type.
     */
    private void drawPrimitive(Primitive primitive, int index, int type) {

        try {
            gl.glBegin(type);
            emitVertices(primitive, index);
        } catch (Exception content) {
            // An exception while emitting skips the rest of the range; finally still calls glEnd,
            // so the begin/end pair stays closed.
            return;
        } finally {
            gl.glEnd();
        }
    }

    private void emitVertices(Primitive primitive, int index) {

        // One scratch point is reused: getPoint fills it and returns the point to emit.
        PAN_CtlPoint point = context.allocatePoints(1)[0];
        Enumerator points = primitive.getIndexRange(index);
        while (points.hasNext()) {
            point = primitive.getPoint(points.next(), point);
            gl.glVertex3f((float) point.x, (float) point.y, (float) point.z);
        }
    }

    private void drawBatch(GlyphPoints data, int type) {

        gl.glBegin(type);
        try {
            emitBatchVertices(data);
        } finally {
            gl.glEnd();
        }
    }

    /**
     * getLength is used as the exclusive end index, not as a count. Example: start 4 and length 10
     * emit points 4 to 9, six vertices.
     */
    private void emitBatchVertices(GlyphPoints data) {

        PAN_CtlPoint[] points = data.getPoints();
        int length = data.getLength();
        for (int i = data.getStartIndex(); i < length; i++) {
            PAN_CtlPoint point = points[i];
            gl.glVertex3f((float) point.x, (float) point.y, (float) point.z);
        }
    }

    /**
     * Returns null for solid and pixel-space styles. Pixel-space styles are turned into GL line
     * stipple here, and callers must turn stipple off after drawing.
     */
    private PAN_Ctl3DLineStyle getLineStyle(Primitive primitive) {

        // Only styles that are neither solid nor pixel-space are returned. Pixel-space ones set GL
        // stipple here as a side effect.
        PAN_Ctl3DLineStyle lineStyle = null;
        Object attrib = getPmiSettings().lookup(GeomEntity.ATTRIB_LINESTYLE_KEY, primitive.getId());
        if (attrib != null) {
            lineStyle = (PAN_Ctl3DLineStyle) attrib;
            if (lineStyle.isSolid()) {
                lineStyle = null;
            } else if (lineStyle.isPixelSpace()) {
                // pixel space styles are drawn with the GL line stipple
                try {
                    gl.glLineStipple(lineStyle.pixelScale(), lineStyle
                            .pixelPattern());
                    gl.glEnable(GL.GL_LINE_STIPPLE);
                    lineStyle = null;
                } catch (Exception e) {
                    // If setting the stipple fails, the style is dropped and the line is drawn
                    // solid.
                    lineStyle = null;
                }
            }
        }
        return lineStyle;
    }

    /**
     * Reads the packed RGB colour attribute for this primitive; returns null when none is stored.
     */
    private Color getPmiColor(Primitive primitive) {

        Color color = null;
        Object attrib = getPmiSettings().lookup(GeomEntity.ATTRIB_COLOR_KEY, primitive.getId());
        if (attrib != null) {
            // Color(int) takes the low 24 bits as RGB with full alpha, so any alpha bits in the
            // attribute are ignored.
            color = new Color(((Integer) attrib).intValue());
        }
        return color;
    }

    /**
     * Maps a colour code: -1 gives null, -2 gives the background colour, a code that Util.isRGB
     * rejects gives null, and anything else is taken as packed RGB.
     */
    private Color colorFromCode(int id) {

        Color color;
        if (id == -1) {
            color = null;
        } else if (id == -2) {
            color = context.getSettings().getBackgroundColor();
        } else if (!Util.isRGB(id)) {
            color = null;
        } else {
            color = new Color(id);
        }
        return color;
    }

    /*
     * Getters and setters.
     */

    private int getPrimitiveType(Primitive primitive, int index) {
        // Maps a tessellated point type to a GL primitive: 1 triangles, 2 fan, 3 strip, 4 line
        // loop, and any other code, 0 included, a line strip.
        switch (primitive.getPointType(index)) {
            case 1:
                return GL.GL_TRIANGLES;
            case 2:
                return GL.GL_TRIANGLE_FAN;
            case 3:
                return GL.GL_TRIANGLE_STRIP;
            case 4:
                return GL.GL_LINE_LOOP;
            default:
                return GL.GL_LINE_STRIP;
        }
    }

    /**
     * Colour precedence is the fixed colour, then the default colour, then the primitive's colour
     * attribute, then the highlight colour. The chosen colour is set in GL as opaque. The result
     * may be null, and callers store it in currentColor as returned.
     */
    private Color applyColor(Primitive label) {

        Color color;
        if (fixedColor == null) {
            if (defaultColor == null) {
                color = getPmiColor(label);
            } else {
                color = defaultColor;
            }
        } else {
            color = fixedColor;
        }
        // The highlight colour is only a fallback when no earlier source produced a colour.
        if (color == null && styleSource != null) {
            color = styleSource.getHighlightColor();
        }
        if (color != null) {
            setColor(color, 1);
        }
        return color;
    }

    /**
     * Converts 0-255 channels to 0-1 floats and uses scale as alpha. Example: red 255 with scale
     * 0.5 gives (1.0, g, b, 0.5).
     */
    private void setColor(Color color, double scale) {

        gl.glColor4f(
                color.getRed() / 255.f, color.getGreen() / 255.f,
                color.getBlue() / 255.f, (float) scale
        );
    }

    /**
     * Opacity defaults to 1. A stored transparency attribute is read as a Double and narrowed to
     * float.
     */
    private double getOpacity(Primitive label) {

        float opacity = 1;
        Object attrib = getPmiSettings().lookup(GeomEntity.ATTRIB_TRANSPARENCY_KEY, label.getId());
        if (attrib != null) {
            opacity = ((Double) attrib).floatValue();
        }
        return opacity;
    }

    /**
     * The fill attribute is a colour code, so it goes through colorFromCode, where -2 means the
     * background colour.
     */
    private Color getAttributeColor(Primitive primitive) {

        Object attrib = getPmiSettings().lookup(GeomEntity.ATTRIB_FILL_KEY, primitive.getId());
        if (attrib != null) {
            int colorid = ((Integer) attrib).intValue();
            return colorFromCode(colorid);
        }
        return null;
    }

    /**
     * MODE_ALWAYS draws only text outside transformed groups. MODE_OPAQUE_ONLY draws all non-text,
     * and text only inside a transformed group whose state is not textured or shaded.
     * MODE_TRANSPARENT_ONLY draws when the group state is not textured or shaded, and
     * MODE_SELECTED_ONLY when it is. Any other mode draws everything.
     */
    private boolean shouldRender(Primitive primitive) {

        boolean render;
        switch (renderMode) {
            case MODE_ALWAYS:
                render = primitive.isText() ? !inGroupPass : false;
                break;
            case MODE_OPAQUE_ONLY:
                render = primitive.isText() ? inGroupPass
                        && !getGroupState().isTexturedOrShaded() : true;
                break;
            case MODE_TRANSPARENT_ONLY:
                render = !getGroupState().isTexturedOrShaded();
                break;
            case MODE_SELECTED_ONLY:
                render = getGroupState().isTexturedOrShaded();
                break;
            default:
                render = true;
                break;
        }
        return render;
    }

    /**
     * Draws a dimension end decoration.
     */
    public void drawDecoration(PAN_CtlPoint orgPnt, PAN_CtlPoint normVec0,
            PAN_CtlPoint dimEnd, int decorStyle, double decorSize,
            Color backgroundColor) {

        // orgPnt is where the decoration sits; dimEnd's length sets its size and its direction
        // sets the dimension axis. The normal is the cross product of normVec0 and that direction,
        // written back into normVec0 itself, so the caller's point is changed. decorSize, when
        // positive, sets the width of the arrow styles only.
        PAN_CtlPoint dimDir = new PAN_CtlPoint();
        PAN_CtlPoint tmpVec = new PAN_CtlPoint();
        PAN_CtlPoint pnt1 = new PAN_CtlPoint();
        PAN_CtlPoint pnt2 = new PAN_CtlPoint();
        PAN_CtlPoint pnt3 = new PAN_CtlPoint();
        PAN_CtlPoint xVec = new PAN_CtlPoint();
        PAN_CtlPoint yVec = new PAN_CtlPoint();
        double dimLen = dimEnd.norm();
        GL gl = this.gl;

        dimDir.setPoint(dimEnd);
        dimDir.normalize();
        PAN_CtlPoint normVec = normVec0; // an alias
        normVec0.cross(dimDir, normVec);
        normVec.normalize();
        boolean pushed = false;
        boolean same = false;
        // filled decorations are drawn in the background color and
        // outlined in the current color
        switch (decorStyle) {
            // pushed records that the GL colour was changed here, so it is put back to
            // currentColor after drawing.
            case PRIM_FLAG_65536:
            case PRIM_FLAG_131072:
            case PRIM_FLAG_262144:
            case PRIM_FLAG_524288:
                setColor(backgroundColor, 1);
                same = true;
                pushed = true;
                break;
            default:
                break;
        }
        try {
            // Closed styles (PRIM_LINE, 8, 32, 128, 32768 and the four filled styles) are emitted
            // as polygons. Every other style is emitted as line strips.
            int primType = GL.GL_LINE_STRIP;
            switch (decorStyle) {
                case PRIM_LINE:
                case PRIM_FLAG_8:
                case PRIM_FLAG_32:
                case PRIM_FLAG_128:
                case PRIM_FLAG_32768:
                case PRIM_FLAG_65536:
                case PRIM_FLAG_131072:
                case PRIM_FLAG_262144:
                case PRIM_FLAG_524288:
                    primType = GL.GL_POLYGON;
                    break;
                default:
                    break;
            }
            // Cases may end this pair and open new ones to start a separate stroke; the finally
            // below closes whichever pair is open last.
            gl.glBegin(primType);
            switch (decorStyle) {
                // Two open strokes from the tip back along the dimension, forming an open arrow.
                // Example: dimLen 10 and decorSize 0 put the arm ends 10 back and 5 to each side.
                case PRIM_POINT: {
                    dimDir.scale(dimLen);
                    if (decorSize > 0) {
                        normVec.scale(decorSize * 0.5);
                    } else {
                        normVec.scale(dimLen / 2);
                    }
                    gl.glEnd();
                    gl.glBegin(primType);
                    emitVertex(orgPnt);
                    // subtract returns a moved point while pnt1 is reset from orgPnt before each
                    // use; translate moves the opposite way.
                    pnt1.setPoint(orgPnt);
                    emitVertex(pnt1.subtract(dimDir).subtract(normVec));
                    gl.glEnd();
                    gl.glBegin(primType);
                    pnt1.setPoint(orgPnt);
                    emitVertex(pnt1);
                    emitVertex(pnt1.subtract(dimDir).translate(normVec));
                }
                    break;
                case PRIM_LINE:
                // Closed triangle with its tip at orgPnt and a base dimLen back, drawn filled; the
                // filled variant adds an outline.
                case PRIM_FLAG_262144: {
                    dimDir.scale(dimLen);
                    if (decorSize > 0) {
                        normVec.scale(decorSize * 0.5);
                    } else {
                        normVec.scale(dimLen / 2);
                    }
                    emitVertex(orgPnt);
                    pnt1.setPoint(orgPnt);
                    emitVertex(pnt1.subtract(dimDir).subtract(normVec));
                    pnt1.setPoint(orgPnt);
                    emitVertex(pnt1.subtract(dimDir).translate(normVec));
                    emitVertex(orgPnt);
                    if (same) {
                        gl.glEnd();
                        setColor(currentColor, 1);
                        gl.glBegin(GL.GL_LINE_STRIP);
                        emitVertex(orgPnt);
                        pnt1.setPoint(orgPnt);
                        emitVertex(pnt1.subtract(dimDir).subtract(normVec));
                        pnt1.setPoint(orgPnt);
                        emitVertex(pnt1.subtract(dimDir).translate(normVec));
                        emitVertex(orgPnt);
                    }
                }
                    break;
                case PRIM_FLAG_4:
                case PRIM_FLAG_8:
                case PRIM_FLAG_524288: {
                    // Rectangle reaching dimLen back from orgPnt and dimLen wide. decorSize is not
                    // used here.
                    dimDir.scale(dimLen);
                    normVec.scale(dimLen / 2.);
                    pnt1.setPoint(orgPnt);
                    emitVertex(pnt1.subtract(normVec));
                    pnt1.setPoint(orgPnt);
                    emitVertex(pnt1.translate(normVec));
                    emitVertex(pnt1.subtract(dimDir));
                    pnt1.setPoint(orgPnt);
                    emitVertex(pnt1.subtract(normVec).subtract(dimDir));
                    pnt1.setPoint(orgPnt);
                    emitVertex(pnt1.subtract(normVec));
                    if (same) {
                        gl.glEnd();
                        setColor(currentColor, 1);
                        gl.glBegin(GL.GL_LINE_STRIP);
                        pnt1.setPoint(orgPnt);
                        emitVertex(pnt1.subtract(normVec));
                        pnt1.setPoint(orgPnt);
                        emitVertex(pnt1.translate(normVec));
                        emitVertex(pnt1.subtract(dimDir));
                        pnt1.setPoint(orgPnt);
                        emitVertex(pnt1.subtract(normVec).subtract(dimDir));
                        pnt1.setPoint(orgPnt);
                        emitVertex(pnt1.subtract(normVec));
                    }
                }
                    break;
                case PRIM_FLAG_16:
                case PRIM_FLAG_32:
                case PRIM_FLAG_131072: {
                    // Circle of radius dimLen/2 centred on orgPnt, in the plane built from the
                    // dimension direction and the normal.
                    double size2 = dimLen / 2.0;
                    pnt1.setPoint(orgPnt);
                    // local frame: dimension direction as x axis, normal
                    // vector as y axis, origin at orgPnt
                    HMatrix xform = new HMatrix(dimDir, normVec, normVec0);
                    xform.translate(pnt1, false);
                    pnt1.setPoint(0, 0, 0);
                    pnt2.setPoint(size2, 0, 0);
                    pnt3.setPoint(0, size2, 0);
                    pnt1.setPoint(0, 0, 0);
                    // full circle in 10 degree steps
                    Enumeration iter = Maths.getArcPoints(
                            pnt1, pnt2, pnt3, -Math.PI, Math.PI, 0.17453292519943295);
                    while (iter.hasMoreElements()) {
                        PAN_CtlPoint pnt = (PAN_CtlPoint) iter.nextElement();
                        emitVertex(xform.transform(pnt, pnt));
                    }
                    if (same) {
                        gl.glEnd();
                        setColor(currentColor, 1);
                        gl.glBegin(GL.GL_LINE_STRIP);
                        iter = Maths.getArcPoints(
                                pnt1, pnt2, pnt3, -Math.PI, Math.PI, 0.17453292519943295);
                        while (iter.hasMoreElements()) {
                            PAN_CtlPoint pnt = (PAN_CtlPoint) iter.nextElement();
                            emitVertex(xform.transform(pnt, pnt));
                        }
                    }
                }
                    break;
                // Two open chevrons built from a half-length direction vector. The first has its
                // tip at orgPnt, and the second has its tip half the length back, with arms
                // reaching the full length.
                case PRIM_FLAG_64: {
                    dimDir.scale(dimLen / 2.0);
                    if (decorSize > 0) {
                        normVec.scale(decorSize * 0.5);
                    } else {
                        normVec.scale(dimLen / 2);
                    }
                    pnt1.setPoint(orgPnt);
                    emitVertex(pnt1.subtract(dimDir).subtract(normVec));
                    emitVertex(orgPnt);
                    pnt1.setPoint(orgPnt);
                    emitVertex(pnt1.subtract(dimDir).translate(normVec));
                    gl.glEnd();
                    gl.glBegin(primType);
                    pnt1.setPoint(orgPnt);
                    // Subtracting dimDir twice reaches the full dimension length, because dimDir was
                    // halved above.
                    emitVertex(pnt1.subtract(dimDir).subtract(dimDir).subtract(normVec));
                    pnt1.setPoint(orgPnt);
                    emitVertex(pnt1.subtract(dimDir));
                    pnt1.setPoint(orgPnt);
                    emitVertex(pnt1
                            .subtract(dimDir)
                            .subtract(dimDir)
                            .translate(normVec));
                }
                    break;
                // Same two arrows as the previous case, but each is closed by repeating its first
                // vertex and emitted as a polygon, which gives two filled triangles.
                case PRIM_FLAG_128: {
                    dimDir.scale(dimLen / 2.0);
                    if (decorSize > 0) {
                        normVec.scale(decorSize * 0.5);
                    } else {
                        normVec.scale(dimLen / 2);
                    }
                    pnt1.setPoint(orgPnt);
                    emitVertex(pnt1.subtract(dimDir).subtract(normVec));
                    emitVertex(orgPnt);
                    pnt1.setPoint(orgPnt);
                    emitVertex(pnt1.subtract(dimDir).translate(normVec));
                    pnt1.setPoint(orgPnt);
                    emitVertex(pnt1.subtract(dimDir).subtract(normVec));
                    gl.glEnd();
                    gl.glBegin(primType);
                    pnt1.setPoint(orgPnt);
                    emitVertex(pnt1.subtract(dimDir).subtract(dimDir).subtract(normVec));
                    pnt1.setPoint(orgPnt);
                    emitVertex(pnt1.subtract(dimDir));
                    pnt1.setPoint(orgPnt);
                    emitVertex(pnt1
                            .subtract(dimDir)
                            .subtract(dimDir)
                            .translate(normVec));
                    pnt1.setPoint(orgPnt);
                    emitVertex(pnt1.subtract(dimDir).subtract(dimDir).subtract(normVec));
                }
                    break;
                // Two diagonals crossing at orgPnt, each reaching dimLen/2 along both axes,
                // forming an X.
                case PRIM_FLAG_256: {
                    double length = dimLen;
                    dimDir.scale(length / 2.);
                    normVec.scale(length / 2.);
                    pnt1.setPoint(orgPnt);
                    emitVertex(pnt1.subtract(normVec).subtract(dimDir));
                    pnt1.setPoint(orgPnt);
                    emitVertex(pnt1.translate(normVec).translate(dimDir));
                    gl.glEnd();
                    gl.glBegin(primType);
                    pnt1.setPoint(orgPnt);
                    emitVertex(pnt1.subtract(dimDir).translate(normVec));
                    pnt1.setPoint(orgPnt);
                    emitVertex(pnt1.translate(dimDir).subtract(normVec));
                }
                    break;
                // One open arrow stroke with full length and half-width dimLen/2. decorSize is not
                // used here.
                case PRIM_FLAG_512: {
                    dimDir.scale(dimLen);
                    normVec.scale(dimLen / 2.);
                    pnt1.setPoint(orgPnt);
                    emitVertex(pnt1.subtract(dimDir).translate(normVec));
                    emitVertex(orgPnt);
                    pnt1.setPoint(orgPnt);
                    emitVertex(pnt1.subtract(dimDir).subtract(normVec));
                }
                    break;
                // A single slash from back-below to front-above orgPnt, with half-size components.
                case PRIM_FLAG_1024: {
                    dimDir.scale(dimLen / 2.);
                    normVec.scale(dimLen / 2.);
                    pnt1.setPoint(orgPnt);
                    gl.glEnd();
                    gl.glBegin(primType);
                    emitVertex(pnt1.subtract(dimDir).subtract(normVec));
                    pnt1.setPoint(orgPnt);
                    emitVertex(pnt1.translate(dimDir).translate(normVec));
                }
                    break;
                // Two quarter arcs of radius dimLen/2. dimDir is still a unit vector here, so the
                // scale by -radius places the first frame origin radius behind orgPnt.
                case PRIM_FLAG_2048: {
                    double radius = dimLen / 2;
                    gl.glEnd();
                    gl.glBegin(primType);
                    pnt1.setPoint(dimDir);
                    pnt1.scale(-radius).translate(orgPnt);
                    HMatrix xform = new HMatrix(dimDir, normVec, normVec0);
                    xform.translate(pnt1, false);
                    pnt2.setPoint(radius, 0, 0);
                    pnt3.setPoint(0, radius, 0);
                    pnt1.setPoint(0, 0, 0);
                    Enumeration iter = Maths.getArcPoints(
                            pnt1, pnt2, pnt3, -Math.PI / 2, 0,
                            0.17453292519943295
                    );
                    gl.glEnd();
                    gl.glBegin(primType);
                    while (iter.hasMoreElements()) {
                        PAN_CtlPoint pnt = (PAN_CtlPoint) iter.nextElement();
                        emitVertex(xform.transform(pnt, pnt));
                    }
                    gl.glEnd();
                    gl.glBegin(primType);
                    pnt1.setPoint(dimDir);
                    // The second arc's frame is moved by 2·radius along the dimension before the
                    // π/2 to π arc is generated.
                    pnt1.scale(2 * radius);
                    xform.translate(pnt1, false);
                    pnt1.setPoint(0, 0, 0);
                    Enumeration iter2 = Maths.getArcPoints(
                            pnt1, pnt2, pnt3, Math.PI / 2, Math.PI,
                            0.17453292519943295
                    );
                    while (iter2.hasMoreElements()) {
                        PAN_CtlPoint pnt = (PAN_CtlPoint) iter2.nextElement();
                        emitVertex(xform.transform(pnt, pnt));
                    }
                }
                    break;
                // Cross along the model X and Y axes rather than the dimension frame, each arm
                // dimLen/2 from orgPnt.
                case PRIM_FLAG_4096:
                    xVec.setPoint(dimLen * 0.5, 0, 0);
                    yVec.setPoint(0, dimLen * 0.5, 0);
                    pnt1.setPoint(orgPnt);
                    emitVertex(pnt1.subtract(xVec));
                    pnt1.translate(xVec);
                    emitVertex(pnt1.translate(xVec));
                    gl.glEnd();
                    gl.glBegin(primType);
                    pnt1.setPoint(orgPnt);
                    emitVertex(pnt1.subtract(yVec));
                    pnt1.translate(yVec);
                    emitVertex(pnt1.translate(yVec));
                    break;
                case PRIM_FLAG_8192: {
                    // 0.7071 is about 1/√2, so the two 90-degree arcs meet the dimension axis at
                    // 45 degrees.
                    double radius = 0.7071 * dimLen;
                    gl.glEnd();
                    gl.glBegin(primType);
                    pnt1.setPoint(dimDir);
                    pnt2.setPoint(normVec);
                    pnt2.scale(0.7071 * radius);
                    pnt1.scale(-0.7071 * radius).translate(orgPnt).translate(
                            pnt2);
                    HMatrix xform = new HMatrix(dimDir, normVec, normVec0);
                    xform.translate(pnt1, false);
                    pnt2.setPoint(radius, 0, 0);
                    pnt3.setPoint(0, radius, 0);
                    pnt1.setPoint(0, 0, 0);
                    Enumeration iter = Maths.getArcPoints(
                            pnt1, pnt2, pnt3, -Math.PI / 4, Math.PI / 4,
                            0.17453292519943295
                    );
                    while (iter.hasMoreElements()) {
                        PAN_CtlPoint pnt = (PAN_CtlPoint) iter.nextElement();
                        emitVertex(xform.transform(pnt, pnt));
                    }
                    gl.glEnd();
                    gl.glBegin(primType);
                    pnt1.setPoint(dimDir);
                    pnt2.setPoint(normVec);
                    pnt2.scale(1.4142 * radius);
                    pnt1.scale(1.4142 * radius).subtract(pnt2);
                    xform.translate(pnt1, false);
                    pnt2.setPoint(radius, 0, 0);
                    pnt3.setPoint(0, radius, 0);
                    pnt1.setPoint(0, 0, 0);
                    Enumeration iter2 = Maths.getArcPoints(
                            pnt1, pnt2, pnt3, 3 * Math.PI / 4,
                            1.25 * Math.PI, 0.17453292519943295
                    );
                    while (iter2.hasMoreElements()) {
                        PAN_CtlPoint pnt = (PAN_CtlPoint) iter2.nextElement();
                        emitVertex(xform.transform(pnt, pnt));
                    }
                }
                    break;
                // Circle and cross in the model XY plane: the frame uses fixed unit axes
                // translated to orgPnt, ignoring the dimension direction.
                case PRIM_FLAG_16384: {
                    double radius = dimLen / 2.0;
                    xVec.setPoint(1, 0, 0);
                    yVec.setPoint(0, 1, 0);
                    pnt1.setPoint(0, 0, 1);
                    HMatrix xform = new HMatrix(xVec, yVec, pnt1);
                    xform.translate(orgPnt, false);
                    pnt1.setPoint(0, 0, 0);
                    pnt2.setPoint(radius, 0, 0);
                    pnt3.setPoint(0, radius, 0);
                    pnt1.setPoint(0, 0, 0);
                    Enumeration iter = Maths.getArcPoints(
                            pnt1, pnt2, pnt3, -Math.PI, Math.PI, 0.17453292519943295
                    );
                    while (iter.hasMoreElements()) {
                        PAN_CtlPoint pnt = (PAN_CtlPoint) iter.nextElement();
                        emitVertex(xform.transform(pnt, pnt));
                    }
                    gl.glEnd();
                    gl.glBegin(primType);
                    // center cross
                    xVec.setPoint(radius, 0, 0);
                    // The vertical stroke runs from orgPnt plus radius to orgPnt minus radius; the
                    // subtract before the emit first returns pnt1 to orgPnt.
                    yVec.setPoint(0, radius, 0);
                    pnt1.setPoint(orgPnt);
                    emitVertex(pnt1.subtract(xVec));
                    pnt1.translate(xVec);
                    emitVertex(pnt1.translate(xVec));
                    gl.glEnd();
                    gl.glBegin(primType);
                    pnt1.setPoint(orgPnt);
                    emitVertex(pnt1.translate(yVec));
                    pnt1.subtract(yVec);
                    emitVertex(pnt1.subtract(yVec));
                }
                    break;
                case PRIM_FLAG_32768:
                case PRIM_FLAG_65536: {
                    // Triangle whose apex lies 0.866·dimLen back along the dimension (about √3/2)
                    // and whose base is centred on orgPnt with width dimLen/2. Example: dimLen 10
                    // puts the apex 8.66 back and the base ends 2.5 to each side.
                    dimDir.scale(dimLen);
                    normVec.scale(dimLen / 2.);
                    gl.glEnd();
                    gl.glBegin(primType);
                    pnt1.setPoint(dimDir);
                    pnt1.scale(-0.866);
                    pnt1.translate(orgPnt);
                    emitVertex(pnt1);
                    pnt1.setPoint(normVec);
                    pnt1.scale(-0.5);
                    pnt1.translate(orgPnt);
                    emitVertex(pnt1);
                    pnt1.setPoint(normVec);
                    pnt1.scale(0.5);
                    pnt1.translate(orgPnt);
                    emitVertex(pnt1);
                    pnt1.setPoint(dimDir);
                    pnt1.scale(-0.866);
                    pnt1.translate(orgPnt);
                    emitVertex(pnt1);
                    if (same) {
                        gl.glEnd();
                        setColor(currentColor, 1);
                        gl.glBegin(GL.GL_LINE_STRIP);
                        pnt1.setPoint(dimDir);
                        pnt1.scale(-0.866);
                        pnt1.translate(orgPnt);
                        emitVertex(pnt1);
                        pnt1.setPoint(normVec);
                        pnt1.scale(-0.5);
                        pnt1.translate(orgPnt);
                        emitVertex(pnt1);
                        pnt1.setPoint(normVec);
                        pnt1.scale(0.5);
                        pnt1.translate(orgPnt);
                        emitVertex(pnt1);
                        pnt1.setPoint(dimDir);
                        pnt1.scale(-0.866);
                        pnt1.translate(orgPnt);
                        emitVertex(pnt1);
                    }
                }
                    break;
                // Codes not listed, PRIM_NONE among them, emit nothing between the open begin/end
                // pair.
                default:
                    break;
            }
        } catch (Exception e) {
            // just ignore any decoration errors
        } finally {
            // Closes the last open begin/end pair even when a decoration case threw an exception.
            gl.glEnd();
        }
        // Restores the primitive colour after a filled style ended in the background colour or
        // left the outline colour set.
        if (pushed) {
            setColor(currentColor, 1);
        }

    }

    /**
     * Narrows the double coordinates to float for glVertex3f.
     */
    private void emitVertex(PAN_CtlPoint point) {

        gl.glVertex3f((float) point.x, (float) point.y, (float) point.z);
    }

}
