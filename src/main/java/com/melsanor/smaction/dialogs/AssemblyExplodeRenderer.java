/*
 * Draws an overlay for the assembly explode dialog into the current OpenGL context. Starting at
 * the dialog's root entity, it walks visible, explodable children down to the current explode
 * level. For each child that has an explode offset, it draws a line from its world bounding box
 * center back by that offset. The marker radius is recomputed every frame from the view scale, and
 * one GLU quadric is created per frame and always deleted. Helpers are also present for computing
 * an offset point outside a box and for drawing a cone-shaped arrow oriented along a direction.
 */
package com.melsanor.smaction.dialogs;

import com.melsanor.core.HMatrix;
import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.jvue3d.Vue3DUtil;
import com.melsanor.jvue3d.VueEntity;
import com.melsanor.jvue3d.VueEntityAttributes;
import com.melsanor.jvue3d.gl.GLConversions;
import com.melsanor.util.Maths;

import javax.media.opengl.GL;
import javax.media.opengl.GLContext;
import javax.media.opengl.glu.GLUquadric;


class AssemblyExplodeRenderer implements com.melsanor.view.OverlayRenderer
{
    private final AssemblyExplodeDialog dialog;
    /**
     * Multiplier applied to the world size of one screen pixel step when sizing markers.
     */
    private double scaleFactor;
    /**
     * Marker size in world units, refreshed by each render call.
     */
    double radius;
    
    AssemblyExplodeRenderer(final AssemblyExplodeDialog assemblyExplodeDialog) {
        this.dialog = assemblyExplodeDialog;
        this.scaleFactor = 1.5;
        this.radius = 1.0;
    }
    
    @Override
    public void render() {
        final GLContext current = GLContext.getCurrent();
        // Rendering outside a current GL context draws nothing.
        if (current == null) {
            return;
        }
        final GL gl = current.getGL();
        // The radius must be refreshed before drawing so that marker size follows the current
        // zoom.
        this.updateRadius();
        gl.glColor4f(0.3529412f, 0.7764706f, 0.6f, 1.0f);
        final GLUquadric gluNewQuadric = AssemblyExplodeDialog.getGlu(this.dialog).gluNewQuadric();
        try {
            final VueEntity vueEntity = AssemblyExplodeDialog.getRootEntity(this.dialog);
            // The starting depth is 1 when the root has a parent, so a sub-assembly root uses up
            // one explode level.
            this.drawChildLines(gl, gluNewQuadric, vueEntity, (vueEntity.getParent() != null) ? 1 : 0);
        }
        finally {
            AssemblyExplodeDialog.getGlu(this.dialog).gluDeleteQuadric(gluNewQuadric);
        }
    }
    
    private void updateRadius() {
        // The world distance between client (0,0) and (1,1) measures how large a pixel step is in
        // the scene at the current zoom.
        final PAN_CtlPoint origin = new PAN_CtlPoint(0.0, 0.0);
        final PAN_CtlPoint unit = new PAN_CtlPoint(1.0, 1.0);
        final PAN_CtlPoint clientToWorld = AssemblyExplodeDialog.getView(this.dialog).clientToWorld(origin, origin);
        this.radius = this.scaleFactor * clientToWorld.subtract(AssemblyExplodeDialog.getView(this.dialog).clientToWorld(unit, unit)).norm();
    }
    
    private void drawChildLines(final GL gl, final GLUquadric quadric, final VueEntity vueEntity, int depth) {
        // Post-increment compares the current depth and then passes depth+1 to children; for
        // example, with level 2 and a root at depth 0, two levels of children are drawn and
        // recursion stops at depth 2.
        if (depth++ >= AssemblyExplodeDialog.getExplodeLevelField(this.dialog).getRealValue()) {
            return;
        }
        final VueEntity[] children = vueEntity.getChildren();
        if (children == null || children.length == 0) {
            return;
        }
        for (int i = 0; i < children.length; ++i) {
            if (AssemblyExplodeDialog.isExplodable(this.dialog, children[i])) {
                final Object effectiveAttribute = children[i].getEntityAttributes().getEffectiveAttribute(VueEntityAttributes.ATTRIB_VISIBILITY);
                // A child is hidden only if its visibility attribute is a Boolean false; a missing
                // or non-Boolean attribute counts as visible.
                if (effectiveAttribute == null || !(effectiveAttribute instanceof Boolean) || (Boolean)effectiveAttribute) {
                    final PAN_CtlRange boundingBox = children[i].getEntityInfo().getBoundingBox(null);
                    if (boundingBox != null) {
                        PAN_CtlPoint explodeOffset = (PAN_CtlPoint)AssemblyExplodeDialog.getEntityOffsets(this.dialog).get(children[i]);
                        // The lookup falls back to the ID-keyed offsets when the entity itself has
                        // no entry and that map exists.
                        if (explodeOffset == null && AssemblyExplodeDialog.getIdOffsets(this.dialog) != null) {
                            explodeOffset = (PAN_CtlPoint)AssemblyExplodeDialog.getIdOffsets(this.dialog).get(new Integer(children[i].getID()));
                        }
                        if (explodeOffset != null) {
                            // The bounding box is transformed into world coordinates in place,
                            // using the entity's complete transform.
                            Vue3DUtil.transform(children[i].getEntityTransform().getCompleteTransform(null), boundingBox, null, boundingBox);
                            final PAN_CtlPoint center = boundingBox.center();
                            final PAN_CtlPoint offset = new PAN_CtlPoint(center).subtract(explodeOffset);
                            // GL mode 1 is GL_LINES, so the two vertices form one segment.
                            gl.glBegin(1);
                            try {
                                gl.glVertex3d(center.x, center.y, center.z);
                                gl.glVertex3d(offset.x, offset.y, offset.z);
                            }
                            finally {
                                gl.glEnd();
                            }
                        }
                        // Recursion sits inside the bounding-box check, so descendants of a child
                        // without a box are skipped even when it is expanded.
                        if (AssemblyExplodeDialog.isExpanded(this.dialog, children[i])) {
                            this.drawChildLines(gl, quadric, children[i], depth);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Returns a point on the ray from the box center toward the given point, or null if that point
     * lies within the box's extent in that direction. The limit is the smaller of the box radius
     * and the half-extent along each non-zero axis of the direction. Example: a 2×2×2 box at the
     * origin and the point (6,0,0) give limit 1 and distance 6, so the scale is max(min(1.5, 2),
     * 1) = 1.5 and the result is (1.5,0,0).
     */
    private PAN_CtlPoint computeExplodeOffset(final PAN_CtlRange panCtlRange, final PAN_CtlPoint panCtlPoint) {
        final PAN_CtlPoint center = panCtlRange.center();
        final PAN_CtlPoint normalize = new PAN_CtlPoint(panCtlPoint).subtract(center).normalize();
        double limit = panCtlRange.getRadius();
        if (normalize.x != 0.0) {
            limit = Math.min(limit, panCtlRange.width() / (2.0 * Math.abs(normalize.x)));
        }
        if (normalize.y != 0.0) {
            limit = Math.min(limit, panCtlRange.height() / (2.0 * Math.abs(normalize.y)));
        }
        if (normalize.z != 0.0) {
            limit = Math.min(limit, panCtlRange.depth() / (2.0 * Math.abs(normalize.z)));
        }
        final double distanceFrom = center.distanceFrom(panCtlPoint);
        if (distanceFrom <= limit) {
            return null;
        }
        normalize.scale(Math.max(Math.min(limit * 1.5, distanceFrom / 3.0), distanceFrom / 6.0));
        center.translate(normalize);
        return center;
    }
    
    private boolean drawArrow(final GL gl, final GLUquadric quadric, final PAN_CtlPoint position, final PAN_CtlPoint direction, final int index) {
        // Mode 5888 is GL_MODELVIEW; the push/pop pair keeps the arrow's translation and rotation
        // from affecting later drawing.
        gl.glMatrixMode(5888);
        gl.glPushMatrix();
        gl.glTranslated(position.x, position.y, position.z);
        // Rotating about the cross product of +Z with the direction, by the angle between them,
        // turns the cylinder's +Z axis onto the direction.
        final PAN_CtlPoint normalize = new PAN_CtlPoint(0.0, 0.0, 1.0).cross(direction);
        normalize.normalize();
        gl.glMultMatrixd(GLConversions.matrixToArrayInto(this.axisAngleMatrix(normalize, Maths.getAngle(new PAN_CtlPoint(0.0, 0.0, 1.0), direction)), null), 0);
        // A cylinder with top radius 0 is a cone: base radius equals the marker radius and height
        // is three radii, with 30 slices and 30 stacks.
        AssemblyExplodeDialog.getGlu(this.dialog).gluCylinder(quadric, this.radius, 0.0, this.radius * 3.0, 30, 30);
        gl.glPopMatrix();
        return true;
    }
    
    // Rotation by the given angle about a unit axis
    private HMatrix axisAngleMatrix(final PAN_CtlPoint axis, final double angle) {
        final HMatrix identity = HMatrix.IDENTITY();
        // Near-zero angles return the identity, which also avoids using an axis from a degenerate
        // cross product.
        if (Math.abs(angle) < 1.0E-12) {
            return identity;
        }
        final double cos = Math.cos(angle);
        final double sin = Math.sin(angle);
        // The diagonal terms follow Rodrigues' rotation formula; the axis is expected to be unit
        // length.
        identity.setElement(0, 0, axis.x * axis.x + cos * (1.0 - axis.x * axis.x));
        identity.setElement(1, 1, axis.y * axis.y + cos * (1.0 - axis.y * axis.y));
        identity.setElement(2, 2, axis.z * axis.z + cos * (1.0 - axis.z * axis.z));
        final double xy = axis.x * axis.y * (1.0 - cos);
        final double zSin = axis.z * sin;
        // Each symmetric pair of off-diagonal terms differs only in the sign of its sine term; for
        // axis Z and angle π/2, (0,1) becomes −1 and (1,0) becomes 1, which turns X onto Y.
        identity.setElement(0, 1, xy - zSin);
        identity.setElement(1, 0, xy + zSin);
        final double xz = axis.x * axis.z * (1.0 - cos);
        final double ySin = axis.y * sin;
        identity.setElement(0, 2, xz + ySin);
        identity.setElement(2, 0, xz - ySin);
        final double yz = axis.y * axis.z * (1.0 - cos);
        final double xSin = axis.x * sin;
        identity.setElement(1, 2, yz - xSin);
        identity.setElement(2, 1, yz + xSin);
        return identity;
    }
}
