/*
 * Writes the mesh record of a unit cube into a little-endian byte buffer and reads it into a Solid
 * through ConvertedInputStream. It then checks the triangle count, the bounds and the ray
 * intersections. Each test rebuilds the cube through readCube, so no state is shared between
 * tests. The ray tests cast along +z from z = -5 or from inside the cube, at (0.3, 0.6), which
 * lies over the cube's square, or at (1.5, 0.6), which lies beside it.
 */
package com.melsanor.geom3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.io.ConvertedInputStream;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Vector;

import org.junit.Test;

/** Reads a unit cube laid out as /work/tools/mesh-layout.md (format header 2) and traces rays at it. */
public class MeshTest {

    /** The 12 triangles of the unit cube, counter-clockwise from outside: corner bits x=1, y=2, z=4. */
    private static final int[][] CUBE = { { 0, 2, 3 }, { 0, 3, 1 }, { 4, 5, 7 }, { 4, 7, 6 }, { 0, 1, 5 },
            { 0, 5, 4 }, { 2, 6, 7 }, { 2, 7, 3 }, { 0, 4, 6 }, { 0, 6, 2 }, { 1, 3, 7 }, { 1, 7, 5 } };

    private static Solid readCube() {
        int t = CUBE.length;
        // The size is exact: 22 header bytes, 36 bytes of vertex floats per triangle, two index
        // blocks of 12 bytes per triangle, one 4-byte count and 12 bytes of normal per triangle.
        // That gives 30 + 72 * t, which is 894 for 12 triangles, and the remaining() check below
        // proves nothing is left unwritten.
        ByteBuffer b = ByteBuffer.allocate(30 + 72 * t).order(ByteOrder.LITTLE_ENDIAN);
        // The header declares 3 * t vertices and t triangles, because every triangle gets its own
        // three vertices and none are shared.
        b.put((byte) 2).putInt(10).putInt(3 * t).putInt(t).putInt(t).put((byte) 0);
        b.putInt(3 * t);
        for (int i = 0; i < t; i++)
            for (int k = 0; k < 3; k++)
                b.putFloat(CUBE[i][k] & 1).putFloat(CUBE[i][k] >> 1 & 1).putFloat(CUBE[i][k] >> 2 & 1);
        b.putInt(t);
        // Triangle i points at vertices 3i, 3i + 1 and 3i + 2, matching the per-triangle vertex
        // order written above.
        for (int i = 0; i < t; i++) b.putInt(3 * i).putInt(3 * i + 1).putInt(3 * i + 2);
        // A second block of three ints per triangle, each set to the triangle's own index.
        for (int i = 0; i < t; i++) b.putInt(i).putInt(i).putInt(i);
        b.putInt(t);
        for (int i = 0; i < t; i++) {
            PAN_CtlPoint[] p = new PAN_CtlPoint[3];
            for (int k = 0; k < 3; k++)
                p[k] = new PAN_CtlPoint(CUBE[i][k] & 1, CUBE[i][k] >> 1 & 1, CUBE[i][k] >> 2 & 1);
            // (p1 - p0) x (p2 - p0) points outward because the corners run counter-clockwise from
            // outside. For triangle {0, 2, 3} this is (0, 1, 0) x (1, 1, 0) = (0, 0, -1), which is
            // outward for the z = 0 face.
            PAN_CtlPoint n = new PAN_CtlPoint(p[1]).subtract(p[0]).cross(new PAN_CtlPoint(p[2]).subtract(p[0])).normalize();
            b.putFloat((float) n.x).putFloat((float) n.y).putFloat((float) n.z);
        }
        assertEquals(0, b.remaining());
        Solid cube = GeomFactory.createSolid(7);
        // This is the same three-argument reader that ConvertedStreamTest shows reading
        // little-endian data.
        assertTrue(cube.read(new ConvertedInputStream(new ByteArrayInputStream(b.array()), true, true)));
        return cube;
    }

    @Test
    public void readsTrianglesAndBounds() {
        Solid cube = readCube();
        // The shell count equals the number of triangles written, 12.
        assertEquals(12, cube.getShellCount());
        PAN_CtlRange range = cube.computeRange(null);
        assertEquals(new PAN_CtlPoint(0, 0, 0), range.min);
        assertEquals(new PAN_CtlPoint(1, 1, 1), range.max);
    }

    @Test
    public void rayThroughHitsBothSides() {
        Vector hits = new Vector();
        // The ray enters at z = 0 with parameter 5 and leaves at z = 1 with parameter 6. Their sum
        // is 11 and their difference is 1 whichever hit comes first.
        assertTrue(readCube().intersects(new PAN_CtlPoint(0.3, 0.6, -5), new PAN_CtlPoint(0, 0, 1), 1e-6, hits, null));
        assertEquals(2, hits.size());
        double t0 = ((RayHit) hits.elementAt(0)).getRayParameter(), t1 = ((RayHit) hits.elementAt(1)).getRayParameter();
        assertEquals(11.0, t0 + t1, 1e-9);
        assertEquals(1.0, Math.abs(t0 - t1), 1e-9);
    }

    @Test
    public void rayBesideMisses() {
        Vector hits = new Vector();
        // x = 1.5 lies outside [0, 1], so no face is crossed and the hit list stays empty.
        assertFalse(readCube().intersects(new PAN_CtlPoint(1.5, 0.6, -5), new PAN_CtlPoint(0, 0, 1), 1e-6, hits, null));
        assertEquals(0, hits.size());
    }

    /** A ray starting inside the cube hits only the face ahead of it, not the one behind its start. */
    @Test
    public void rayFromInsideHitsOnlyAhead() {
        Vector hits = new Vector();
        assertTrue(readCube().intersects(new PAN_CtlPoint(0.3, 0.6, 0.25), new PAN_CtlPoint(0, 0, 1), 1e-6, hits, null));
        assertEquals(1, hits.size());
        // From z = 0.25 the top face at z = 1 is 0.75 ahead, and the bottom face at parameter
        // -0.25 lies behind the start.
        assertEquals(0.75, ((RayHit) hits.elementAt(0)).getRayParameter(), 1e-9);
    }
}
