/*
 * Builds a gzip-compressed little-endian tree stream with a root, two parts and one body in each
 * part, and loads it into a Model subclass. It can also feed the mesh stream of both bodies
 * through processRequest. The tests check the tree and its bounding boxes, the flags the loading
 * strategies set when meshes are missing, ray picking in a 100 by 100 client rectangle, and the
 * cube's mass properties. Model stubs most hooks and records only the geometry types passed to
 * setGeometryFlag.
 */
package com.melsanor.jvue3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.core.PAN_LAYER;
import com.melsanor.geom3d.GeomEntity;
import com.melsanor.geom3d.Solid;
import com.melsanor.job.JobGroup;
import com.melsanor.job.RequestHandlerJob;
import com.melsanor.jvue3d.common.AbstractVueModel;
import com.melsanor.jvue3d.util.RayTraceQuery;
import com.melsanor.util.Profile;

import java.awt.Rectangle;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;

/**
 * Loads a model as Streaming3DLoader does after its OpenGL check: the tree stream (a model with
 * two parts, each a body: a unit cube, gid 7, and a 2x1x1 box, gid 8, its part moved by x + 3),
 * then the model data stream of their meshes (/work/tools/mesh-layout.md).
 */
public class ModelTest {

    /** Corners (bits x=1, y=2, z=4) of the 12 triangles of a box, counter-clockwise from outside. */
    private static final int[][] BOX = { { 0, 2, 3 }, { 0, 3, 1 }, { 4, 5, 7 }, { 4, 7, 6 }, { 0, 1, 5 },
            { 0, 5, 4 }, { 2, 6, 7 }, { 2, 7, 3 }, { 0, 4, 6 }, { 0, 6, 2 }, { 1, 3, 7 }, { 1, 7, 5 } };

    /** The model of the page, with the loader's side recorded. */
    static class Model extends AbstractVueModel {
        /**
         * Receives one Integer per setGeometryFlag call, in call order.
         */
        final Vector flags = new Vector();
        public Profile getProfile() { return new Profile(); }
        public byte[] getResourceData(String name) { return null; }
        protected void fireEvent(int type, Object o1, Object o2, boolean threaded) { }
        protected void setOption(String key, String value) { }
        protected PAN_LAYER[] getLayers() { return null; }
        protected JobGroup getJobGroup() { return null; }
        protected RequestHandlerJob getRequestHandlerJob() { return null; }
        protected void setGeometryValue(GeomEntity g, int key, double value) { }
        /**
         * Only the geometry's type is recorded; the flag byte is ignored.
         */
        protected void setGeometryFlag(GeomEntity g, byte f) { flags.addElement(new Integer(g.getType())); }
        protected void prepareEntities(VueEntity[] entities) { }
        protected byte[] get3DEntityAttributes(int[] ids) { return null; }
        protected byte[] getEntityDefinitionsData() { return null; }
    }

    private static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static byte[] gzip(ByteBuffer b) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream z = new GZIPOutputStream(out);
        // Only the bytes written so far, up to position, are compressed; the rest of the buffer is
        // left out.
        z.write(b.array(), 0, b.position());
        z.close();
        return out.toByteArray();
    }

    /** One tree record: type, gid, part offset in x, child count; no name, no box. */
    private static void record(ByteBuffer b, int id, int type, int gid, double dx, int children) {
        // The id follows a short and a byte, then comes the gid, then a zero int, then the type.
        b.putShort((short) 0).put((byte) 0).putInt(id).putInt(gid).putInt(0).putInt(type).putInt(0);
        // Only body records (type 4) get the BODY_SOLID subtype.
        b.put((byte) 0).put((byte) (type == 4 ? VueEntitySubTypes.BODY_SOLID : 0)).putInt(0);
        for (int m = 0; m < 2; m++) {
            for (int i = 0; i < 16; i++)
                b.putDouble(i % 5 == 0 ? 1 : i == 3 ? (m == 0 ? dx : -dx) : 0);
            b.putInt(0);
        }
        // The child count comes last, and the records are written depth first, each followed by
        // its children.
        b.putInt(-1).put((byte) 0).putInt(0).putInt(children);
    }

    /** A mesh record of the box [0,sx]x[0,1]x[0,1] as a flat list of triangles. */
    private static void mesh(ByteBuffer b, int gid, double sx) {
        int t = BOX.length;
        // The length field equals the mesh bytes that follow, laid out as in MeshTest: 30 + 72 *
        // 12 = 894.
        b.putInt(0).putInt(gid).put((byte) 1).putInt(30 + 72 * t);
        b.put((byte) 2).putInt(10).putInt(3 * t).putInt(t).putInt(t).put((byte) 0).putInt(3 * t);
        PAN_CtlPoint[][] p = new PAN_CtlPoint[t][3];
        for (int i = 0; i < t; i++)
            for (int k = 0; k < 3; k++) {
                int c = BOX[i][k];
                // sx stretches only x: with sx = 2, corner 7 becomes (2, 1, 1).
                p[i][k] = new PAN_CtlPoint((c & 1) * sx, c >> 1 & 1, c >> 2 & 1);
                b.putFloat((float) p[i][k].x).putFloat((float) p[i][k].y).putFloat((float) p[i][k].z);
            }
        b.putInt(t);
        for (int i = 0; i < t; i++) b.putInt(3 * i).putInt(3 * i + 1).putInt(3 * i + 2);
        for (int i = 0; i < t; i++) b.putInt(i).putInt(i).putInt(i);
        b.putInt(t);
        for (int i = 0; i < t; i++) {
            PAN_CtlPoint n = new PAN_CtlPoint(p[i][1]).subtract(p[i][0]).cross(new PAN_CtlPoint(p[i][2]).subtract(p[i][0])).normalize();
            b.putFloat((float) n.x).putFloat((float) n.y).putFloat((float) n.z);
        }
        // Each mesh record ends with -1, and load appends one more -1 after the last record.
        b.putInt(-1);
    }

    private static Model load(boolean withMeshes) throws Exception {
        // Each record takes 306 bytes, so the leading int, five records and two trailing bytes
        // need 1536 of the 4096 bytes. Each mesh takes 911 bytes, so the data buffer needs 1826 of
        // its 8192.
        ByteBuffer tree = le(4096).putInt(0);
        // Ids 1 to 5 go depth first: root 1 holds parts 2 and 4, and these hold bodies 3 (gid 7)
        // and 5 (gid 8). Part 4 is moved by x + 3.
        record(tree, 1, 1, 0, 0, 2);
        record(tree, 2, 3, 0, 0, 1);
        record(tree, 3, 4, 7, 0, 0);
        record(tree, 4, 3, 0, 3, 1);
        record(tree, 5, 4, 8, 0, 0);
        tree.put((byte) 1).put((byte) 2);
        Model model = new Model();
        model.loadModel(gzip(tree), new Hashtable());
        if (withMeshes) {
            ByteBuffer data = le(8192);
            mesh(data, 7, 1);
            mesh(data, 8, 2);
            // The mesh data goes in as the second element of the request array.
            model.processRequest(new Object[] { null, gzip(data.putInt(-1)) });
        }
        return model;
    }

    @Test
    public void treeHoldsTheBodiesWithTheirMeshes() throws Exception {
        Model model = load(true);
        VueEntity cube = model.getEntity(3), box = model.getEntity(5);
        assertEquals(2, model.getChildCount());
        assertSame(cube, model.getChildren()[0].getChildren()[0]);
        assertEquals(12, ((Solid) cube.getGeometry()).getShellCount());
        assertEquals(12, ((Solid) box.getGeometry()).getShellCount());
        // The box's own info stays in its local coordinates, [0, 2] in x. Vue3DUtil applies the
        // part's x + 3 offset to give [3, 5]. The model's box joins the cube's [0, 1] and the
        // box's [3, 5] into [0, 5].
        assertEquals(new PAN_CtlRange(0, 0, 0, 2, 1, 1), box.getEntityInfo().getBoundingBox(null));
        assertEquals(new PAN_CtlRange(3, 0, 0, 5, 1, 1), Vue3DUtil.getBoundingBox(new VueEntity[] { box }));
        assertEquals(new PAN_CtlRange(0, 0, 0, 5, 1, 1), model.getEntityInfo().getBoundingBox(null));
    }

    @Test
    public void strategiesAskForTheMissingMeshes() throws Exception {
        Model model = load(false);
        // With no meshes loaded, the refresh flags each body once, the cube first.
        model.getStrategies().refresh();
        assertEquals(2, model.flags.size());
        assertEquals(new Integer(7), model.flags.elementAt(0));
    }

    @Test
    public void rayPicksThePartUnderThePoint() throws Exception {
        Model model = load(true);
        model.setClientRect(new Rectangle(0, 0, 100, 100));
        model.setViewExtents(new PAN_CtlRange(-1, -1, -10, 9, 9, 10));
        // The view spans 10 units over 100 pixels, so x = 15 maps to 0.5 on the cube. x = 30 maps
        // to 2.0, which lies in the gap between the cube (0 to 1) and the box (3 to 5).
        RayTraceQuery hit = new RayTraceQuery(new PAN_CtlPoint(15, 85), 2.0, null);
        model.getRayTrace().rayTrace(hit);
        assertSame(model.getEntity(3), hit.getHitEntities()[0]);
        // The first hit point lies on the cube's top face, z = 1.
        assertEquals(1.0, hit.getHitPoint1(model.getEntity(3), null).z, 1e-6);
        RayTraceQuery beside = new RayTraceQuery(new PAN_CtlPoint(30, 85), 2.0, null);
        model.getRayTrace().rayTrace(beside);
        assertNull(beside.getHitEntities());
    }

    @Test
    public void closedCubeHasItsVolumeAndArea() throws Exception {
        Model model = load(true);
        VueMassProperties cube = model.getMassProperties(new VueEntity[] { model.getEntity(3) });
        // The unit cube has volume 1 and six unit faces, so its area is 6.
        assertEquals(1.0, cube.getVolume(), 1e-6);
        assertEquals(6.0, cube.getArea(), 1e-6);
    }
}
