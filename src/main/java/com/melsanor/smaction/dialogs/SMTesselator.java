package com.melsanor.smaction.dialogs;

import javax.media.opengl.GL;

/** Draws the spheres of the light dialog. */
class SMTesselator {
    /**
     * A sphere of radius r about (x, y, z), with normals, outside faces counter-clockwise: the
     * degrees of longitude swept in n slices, and n / 2 stacks from pole to pole.
     */
    static void sphere(GL gl, double x, double y, double z, double r, int degrees, double n) {
        // At least 3 slices and 2 stacks. For example, n = 16 gives 16 slices and 8 stacks.
        int slices = Math.max(3, (int) n), stacks = Math.max(2, slices / 2);
        for (int i = 0; i < stacks; i++) {
            // Latitude runs from -90 degrees up; each stack spans 180 / stacks degrees.
            double a0 = Math.PI * i / stacks - Math.PI / 2, a1 = a0 + Math.PI / stacks;
            gl.glBegin(GL.GL_QUAD_STRIP);
            for (int j = 0; j <= slices; j++) {
                double b = Math.toRadians(degrees) * j / slices;
                vertex(gl, x, y, z, r, a1, b);
                vertex(gl, x, y, z, r, a0, b);
            }
            gl.glEnd();
        }
    }

    private static void vertex(GL gl, double x, double y, double z, double r, double a, double b) {
        // The unit normal is also the offset from the centre, scaled by r.
        double nx = Math.cos(a) * Math.cos(b), ny = Math.cos(a) * Math.sin(b), nz = Math.sin(a);
        gl.glNormal3d(nx, ny, nz);
        gl.glVertex3d(x + r * nx, y + r * ny, z + r * nz);
    }
}
