package com.melsanor.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melsanor.core.DocID;
import com.melsanor.core.ModelDataRequest;
import com.melsanor.core.PAN_CtlEntityHeader;
import com.melsanor.core.PAN_CtlFileInfo;
import com.melsanor.core.PAN_CtlMinimumDistance;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.core.PAN_LAYER;
import com.melsanor.core.Vec3DCollision;
import com.melsanor.core.VueRemoteException;
import com.melsanor.geom3d.GeomEntity;
import com.melsanor.geom3d.Solid;
import com.melsanor.job.JobGroup;
import com.melsanor.job.RequestHandlerJob;
import com.melsanor.jvue3d.VueEntity;
import com.melsanor.jvue3d.common.AbstractVueModel;
import com.melsanor.jvue.Viewer;
import com.melsanor.stub.StubServer;
import com.melsanor.util.Profile;
import com.melsanor.vueconnection.ServerControl;

import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * stubs/docs/sample.stl (parts cube [0,1]^3, box [3,5]x[0,1]^2 and pin [0.5,1.5]x[0.25,0.75]^2)
 * served by the stand-in and loaded into a client model as Streaming3DLoader does after its
 * OpenGL check: the tree, then the meshes of its bodies.
 */
public class Stl3DTest {

    private StubServer server;
    private ServerControl control;
    private DocID doc;

    /** The page's model; attributes come from the server. */
    class Model extends AbstractVueModel {
        public Profile getProfile() { return new Profile(); }
        public byte[] getResourceData(String name) { return null; }
        protected void fireEvent(int type, Object o1, Object o2, boolean threaded) { }
        protected void setOption(String key, String value) { }
        protected PAN_LAYER[] getLayers() { return null; }
        protected JobGroup getJobGroup() { return null; }
        protected RequestHandlerJob getRequestHandlerJob() { return null; }
        protected void setGeometryValue(GeomEntity g, int key, double value) { }
        protected void setGeometryFlag(GeomEntity g, byte f) { }
        protected void prepareEntities(VueEntity[] entities) { }
        protected byte[] get3DEntityAttributes(int[] ids) throws VueRemoteException {
            return (byte[]) control.exec("fileGet3DEntityAttributes", doc, new Object[] {ids});
        }
        protected byte[] getEntityDefinitionsData() throws VueRemoteException {
            return (byte[]) control.exec("fileGetEntityDefinitions", doc, null);
        }
    }

    @Before
    public void openSample() throws Exception {
        server = Viewer.serve().server;
        control = new ServerControl("tester", "socket://localhost:" + server.getPort());
        control.connect();
        control.sessionOpen();
        doc = control.fileOpen(new DocID("sample.stl"), null, null);
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    private Model load() throws Exception {
        Model model = new Model();
        model.loadModel((byte[]) control.exec("fileGet3DTree", doc, new Object[] {new Integer(0), new Integer(0)}), new Hashtable());
        VueEntity[] parts = parts(model);
        ModelDataRequest[] requests = new ModelDataRequest[parts.length];
        for (int i = 0; i < parts.length; i++)
            requests[i] = new ModelDataRequest(0, parts[i].getChildren()[0].getGeometry().getType(), 12);
        model.processRequest(new Object[] {requests, control.exec("fileGet3DModelData", doc,
            new Object[] {new Integer(0), requests, Boolean.TRUE, Boolean.TRUE, new Byte((byte) 12)})});
        return model;
    }

    /** The parts of the file's assembly. */
    private static VueEntity[] parts(Model model) {
        return model.getChildren()[0].getChildren();
    }

    @Test
    public void modelHoldsThePartsWithTheirMeshes() throws Exception {
        PAN_CtlFileInfo info = (PAN_CtlFileInfo) control.exec("fileGetInfo", doc, null);
        assertEquals(2, info.getType());
        assertEquals(0x100000, info.getHints() & 0x100000);
        Model model = load();
        VueEntity[] parts = parts(model);
        assertEquals("sample", model.getChildren()[0].toString());
        assertEquals(3, parts.length);
        assertEquals("cube box pin", parts[0] + " " + parts[1] + " " + parts[2]);
        for (int i = 0; i < parts.length; i++)
            assertEquals(12, ((Solid) parts[i].getChildren()[0].getGeometry()).getShellCount());
        assertEquals(new PAN_CtlRange(3, 0, 0, 5, 1, 1), parts[1].getEntityInfo().getBoundingBox(null));
        assertEquals(new PAN_CtlRange(0, 0, 0, 5, 1, 1), model.getEntityInfo().getBoundingBox(null));
    }

    @Test
    public void attributesAreMeasuredFromTheFacets() throws Exception {
        Model model = load();
        assertTrue(model.ensureEntityAttributes(null));
        VueEntity box = parts(model)[1];
        assertEquals(new Integer(12), box.getEntityAttributes().getEffectiveAttribute("TRIANGLES"));
        assertEquals(10.0, ((Double) box.getEntityAttributes().getEffectiveAttribute("AREA")).doubleValue(), 1e-9);
        assertEquals(2.0, ((Double) box.getEntityAttributes().getEffectiveAttribute("VOLUME")).doubleValue(), 1e-9);
    }

    @Test
    public void onlyTheOverlappingPartsCollide() throws Exception {
        PAN_CtlEntityHeader[] all = headers(parts(load()));
        Vec3DCollision[] clashes = (Vec3DCollision[]) control.exec("fileGet3DCollisions", doc,
            new Object[] {all, all, new Double(0), Boolean.TRUE, Boolean.FALSE});
        assertEquals(1, clashes.length);
        PAN_CtlMinimumDistance clash = clashes[0].getMinimumDistance();
        assertEquals(all[0].getID(), clash.getFirstEntityHeader().getID());
        assertEquals(all[2].getID(), clash.getSecondEntityHeader().getID());
        assertEquals(0, clash.getFirstPosition().distanceFrom(clash.getSecondPosition()), 1e-9);
    }

    @Test
    public void apartPartsGiveTheirNearestPoints() throws Exception {
        PAN_CtlEntityHeader[] all = headers(parts(load()));
        Vec3DCollision[] near = (Vec3DCollision[]) control.exec("fileGet3DCollisions", doc, new Object[] {
            new PAN_CtlEntityHeader[] {all[0]}, new PAN_CtlEntityHeader[] {all[1]}, new Double(Double.MAX_VALUE), Boolean.FALSE, Boolean.FALSE});
        assertEquals(1, near.length);
        PAN_CtlMinimumDistance d = near[0].getMinimumDistance();
        assertEquals(2, d.getFirstPosition().distanceFrom(d.getSecondPosition()), 1e-9);
        assertEquals(1, d.getFirstPosition().x, 1e-9);
        assertEquals(0, ((Vec3DCollision[]) control.exec("fileGet3DCollisions", doc, new Object[] {
            new PAN_CtlEntityHeader[] {all[0]}, new PAN_CtlEntityHeader[] {all[1]}, new Double(1), Boolean.FALSE, Boolean.FALSE})).length);
    }

    private static PAN_CtlEntityHeader[] headers(VueEntity[] entities) {
        PAN_CtlEntityHeader[] headers = new PAN_CtlEntityHeader[entities.length];
        for (int i = 0; i < headers.length; i++)
            headers[i] = new PAN_CtlEntityHeader(entities[i].getID());
        return headers;
    }
}
