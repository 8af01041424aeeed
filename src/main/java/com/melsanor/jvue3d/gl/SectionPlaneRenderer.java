package com.melsanor.jvue3d.gl;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.jvue3d.SectioningOptions;
import com.melsanor.jvue3d.Vue3DUtil;

import java.util.Enumeration;

import javax.media.opengl.GL;

/**
 * Renders the section plane.
 */
class SectionPlaneRenderer {
    private SectioningOptions sectioningOptions = null;

    /**
     * Draws the section plane.
     *
     * @param g the GL rendering context.
     */
    void drawSectionPlane(GL g) {
        // Nothing is drawn until setSectioningOptions has supplied options and the show-plane
        // option is on.
        if ((sectioningOptions == null) ||
                !sectioningOptions.getOptionShowPlane()) {
            return;
        }

        PAN_CtlPoint planeNormal = sectioningOptions.getPlaneNormal(null);
        PAN_CtlPoint planeOrigin = sectioningOptions.getPlaneOrigin(null);
        if ((planeNormal == null) || (planeOrigin == null)) {
            return;
        }

        // The quad is sized from the bounding box of the sectioned entities, so a null box from
        // this call leaves the plane undrawn.
        PAN_CtlRange boundingBox =
                Vue3DUtil.getBoundingBox(sectioningOptions.getEntities());

        drawPlaneQuad(g, planeOrigin, planeNormal, boundingBox);
    }

    /**
     * Builds an in-plane basis from the normal, sizes it to the clipping box and draws a
     * translucent filled quad with a blue outline. All GL state it changes is restored before it
     * returns.
     */
    private void drawPlaneQuad(GL g, PAN_CtlPoint origin, PAN_CtlPoint n,
            PAN_CtlRange clippingBox) {
        if ((n == null) || (origin == null)) {
            return;
        } else if (clippingBox == null) {
            return;
        }

        // Enlarge the clipping box slightly.
        clippingBox.scale(1.1);

        double minX = origin.getX();
        double minY = origin.getY();
        double minZ = origin.getZ();

        double nx = n.getX();
        double ny = n.getY();
        double nz = n.getZ();

        // To draw the plane we need to visualize a second normal vector.
        // Find an arbitrary vector in the plane. Then take the
        // cross product of the two normal vectors to get the third vector.
        PAN_CtlPoint v = null;
        // 0.0001 is the threshold below which a normal component counts as zero. Each branch picks
        // a v that differs from n so that v x n is non-zero.
        if ((Math.abs(nx) >= 0.0001) && (Math.abs(ny) >= 0.0001) &&
                (Math.abs(nz) >= 0.0001)) {
            // v = (1, 1, z), where z is chosen so v and n are perpendicular,
            // which is needed to avoid singularity.
            double x = 1;
            double y = 1;
            // Example: n = (1, 2, 2) gives z = (-1 - 2) / 2 = -1.5, so v = (1, 1, -1.5) and v . n
            // = 1 + 2 - 3 = 0.
            double z = (-(nx) - (ny)) / nz;
            v = new PAN_CtlPoint(x, y, z);
        } else if ((Math.abs(nx) >= 0.0001) && (Math.abs(ny) >= 0.0001)) {
            v = new PAN_CtlPoint(ny, -nx, nz);
        } else if ((Math.abs(nx) >= 0.0001) && (Math.abs(nz) >= 0.0001)) {
            v = new PAN_CtlPoint(nz, ny, -nx);
        } else if ((Math.abs(ny) >= 0.0001) && (Math.abs(nz) >= 0.0001)) {
            v = new PAN_CtlPoint(nx, nz, -ny);
        } else if (Math.abs(nx) >= 0.0001) {
            v = new PAN_CtlPoint(0, 0, nx);
        } else if (Math.abs(ny) >= 0.0001) {
            v = new PAN_CtlPoint(ny, 0, 0);
        } else if (Math.abs(nz) >= 0.0001) {
            v = new PAN_CtlPoint(nz, 0, 0);
        } else {
            // A zero-length normal defines no plane, so this is the only input that throws instead
            // of drawing.
            throw new IllegalArgumentException("normal is (0.0, 0.0, 0.0)");
        }

        // Third normal vector is v x n.
        PAN_CtlPoint w = v.cross(n);

        // Normalizing comes after the cross product so that computeExtent receives unit vectors,
        // as its projection requires.
        v.normalize();
        w.normalize();

        // See how far along these vectors we need to go to stay within
        // the clipping box.
        double lengthAlongU = computeExtent(v, clippingBox);
        double lengthAlongW = computeExtent(w, clippingBox);
        // The quad spans from -half to +half of the box's extent along each axis. For example, an
        // extent of 10 places each edge 5 from the center.
        double scaleU = lengthAlongU * .5;
        double scaleW = lengthAlongW * .5;

        // These are the basis vectors
        v.scale(scaleU);
        w.scale(scaleW);

        // These subtract the basis vectors from the center of the clipping box.
        // This allows us to get back around to our starting point.
        PAN_CtlPoint v2 = new PAN_CtlPoint(v);
        v2.scale(-1);
        PAN_CtlPoint w2 = new PAN_CtlPoint(w);
        w2.scale(-1);

        // Move the clipping box center along n onto the plane.
        PAN_CtlPoint dotN = new PAN_CtlPoint(n).scale(clippingBox.center().subtract(origin).dot(n));
        PAN_CtlPoint rangeCenterOnNPlane = clippingBox.center().subtract(dotN);
        PAN_CtlPoint[] vertices = new PAN_CtlPoint[4];

        // Corner order is (+v+w), (+v-w), (-v-w), (-v+w), so the four corners go around the quad
        // without the edges crossing.
        for (int count = 0; count < vertices.length; count++) {
            vertices[count] = new PAN_CtlPoint(rangeCenterOnNPlane);
            vertices[count] = vertices[count].translate((count < 2) ? v : v2);
            vertices[count] = vertices[count].translate(((count % 3) == 0) ? w : w2);
        }

        // Pushing these attribute groups lets the finally block restore every enable, depth,
        // polygon, line and color state changed below.
        g.glPushAttrib(GL.GL_ENABLE_BIT | GL.GL_DEPTH_BUFFER_BIT |
                GL.GL_POLYGON_BIT | GL.GL_LINE_BIT | GL.GL_CURRENT_BIT);

        try {
            // Clip plane 1 is turned off, otherwise the plane being drawn could be clipped away.
            g.glDisable(GL.GL_CLIP_PLANE1);
            // Make sure we can see both sides of the plane.
            g.glDisable(GL.GL_CULL_FACE);
            g.glDisable(GL.GL_LIGHTING);
            g.glEnable(GL.GL_DEPTH_TEST);
            g.glDepthFunc(GL.GL_LESS);
            g.glEnable(GL.GL_BLEND);
            g.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);

            g.glPolygonMode(GL.GL_FRONT_AND_BACK, GL.GL_FILL);
            // An alpha of 0.5 with the blend function above keeps geometry behind the plane
            // visible.
            g.glColor4f(1f, 1f, 1f, .5f);
            g.glBegin(GL.GL_POLYGON);

            for (int count = 0; count < vertices.length; count++) {
                g.glVertex3f((float) vertices[count].getX(),
                        (float) vertices[count].getY(),
                        (float) vertices[count].getZ());
            }

            g.glEnd();

            g.glColor3f(0, 0, 1);
            // The same four vertices are drawn a second time in line mode to outline the quad.
            g.glPolygonMode(GL.GL_FRONT_AND_BACK, GL.GL_LINE);
            g.glLineWidth(2);
            g.glBegin(GL.GL_POLYGON);

            for (int count = 0; count < vertices.length; count++) {
                g.glVertex3f((float) vertices[count].getX(),
                        (float) vertices[count].getY(),
                        (float) vertices[count].getZ());
            }

            g.glEnd();
        } finally {
            g.glPopAttrib();
        }
    }

    void setSectioningOptions(SectioningOptions sectioningOptions) {
        this.sectioningOptions = sectioningOptions;
    }

    /**
     * Returns the width of the box measured along unitVector, that is, max minus min of the corner
     * projections onto it.
     */
    private double computeExtent(PAN_CtlPoint unitVector,
            PAN_CtlRange clippingRange) {
        PAN_CtlPoint point = new PAN_CtlPoint();
        PAN_CtlPoint clippingBoxCenter = new PAN_CtlPoint();
        // Starting min and max at 0 gives the right span because the vertices are centered first,
        // so their projections straddle zero.
        double min = 0;
        double max = 0;
        Enumeration enum_ = clippingRange.enumVertices(3, point);

        while (enum_.hasMoreElements()) {
            PAN_CtlPoint v = (PAN_CtlPoint) enum_.nextElement();

            // Shift the vertex so it's centered at the origin instead
            // of at the center of the clipping range.
            v.subtract(clippingRange.center(clippingBoxCenter));

            // Project the vertex onto the unit vector we are
            // checking.
            double l = v.dot(unitVector);

            // This is an else-if, so a single value can update only one bound. That is enough once
            // min and max start at 0.
            if (l < min) {
                min = l;
            } else if (l > max) {
                max = l;
            }
        }

        return max - min;
    }
}
