package com.melsanor.ecadaction;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.melsanor.core.DRCRequest;
import com.melsanor.core.DocID;
import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_Snap;
import com.melsanor.core.Pan2DHitInfo;
import com.melsanor.core.TaskResults;
import com.melsanor.job.JobGroup;
import com.melsanor.job.TaskProgressListener;
import com.melsanor.jvue2d.EDADesignInfo;
import com.melsanor.jvue2d.Vue2DEntity;
import com.melsanor.jvue2d.impl.EcadModel;
import com.melsanor.stub.StubServer;
import com.melsanor.vueconnection.ServerControl;
import com.melsanor.vuebean.Vue2DController;
import com.melsanor.vuebean.VueBean;
import com.melsanor.vueframe.DefaultVueBroadcaster;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** stubs/docs/sample.brd served by the stand-in (in-process) and shown in a VueBean. */
public class EcadTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StubServer server;
    private ServerControl control;
    private VueBean bean;
    private Vue2DController con;
    private EcadModel model;

    @Before
    public void open() throws Exception {
        File docs = tmp.newFolder("docs");
        Files.copy(new File("stubs/docs/sample.brd").toPath(), new File(docs, "sample.brd").toPath());
        Properties settings = new Properties();
        settings.setProperty("docs", docs.getPath());
        settings.setProperty("profiles", tmp.newFolder("profiles").getPath());
        settings.setProperty("port", "0");
        settings.setProperty("httpPort", "-1");
        settings.setProperty("rmiPort", "-1");
        server = new StubServer(settings);
        server.start();
        control = new ServerControl("tester", "socket://localhost:" + server.getPort());
        control.connect();
        control.sessionOpen();
        bean = new VueBean("AUTO");
        bean.setServerControl(control);
        bean.setRootJobGroup(JobGroup.getRootJobGroup(this));
        bean.setVueEventBroadcaster(new DefaultVueBroadcaster());
        bean.setFile(new DocID("sample.brd"));
        con = bean.getController().get2DController();
        model = con.getEcadModel();
        for (int i = 0; i < 100 && model.getTypes().isEmpty(); i++) {
            Thread.sleep(50);
            model = con.getEcadModel();
        }
    }

    @After
    public void close() throws Exception {
        bean.destroy();
        JobGroup.killRootJobGroup(this);
        control.sessionClose();
        server.stop();
    }

    /** The lists fill the registry; handles name the entities the page's records carry. */
    @Test
    public void entityListsLoadIntoTheRegistry() throws Exception {
        assertEquals(4, model.getEntities("Component Instance").size());
        assertEquals(10, model.getEntities("Pin").size());
        Vue2DEntity pin = con.getEntity("Pin", "U1.8");
        assertSame(con.getEntity("Component Instance", "U1"), pin.getParent());
        assertEquals("VCC", pin.getAttribute("Net"));
        assertEquals("LM358", pin.getResolvedAttribute("Value"));
        // The pad of U1.8, round (25, 25).
        Pan2DHitInfo[] hits = null;
        for (int i = 0; i < 100 && (hits == null || hits.length == 0); i++) {
            Thread.sleep(50);
            hits = con.hitTest(new PAN_Snap(new PAN_CtlPoint(25.5, 25), 0.1, 0, 127, false));
        }
        assertSame(pin, model.getEntity(hits[0].getHandle()));
        EDADesignInfo.Design design = (EDADesignInfo.Design) bean.getEDADesignInfo().getDesigns().nextElement();
        assertEquals("DEMO-1", design.getName());
        assertEquals(1, design.getPCBPage());
    }

    @Test
    public void bomRowsGroupThePartsByRefDes() {
        Object[] rows = con.generateBOM(new String[] {"Value", "Footprint"}, true);
        assertEquals(3, rows.length);
        assertArrayEquals(new Object[] {"10k", "0805", new Integer(2), "R1, R2"}, (Object[]) rows[0]);
        assertArrayEquals(new Object[] {"100n", "0603", new Integer(1), "C1"}, (Object[]) rows[1]);
        assertArrayEquals(new Object[] {"LM358", "SO8", new Integer(1), "U1"}, (Object[]) rows[2]);
    }

    /** The board's own rules and limits find the two pins planted too close, and nothing else. */
    @Test
    public void designRuleCheckFindsThePlantedViolation() {
        Vector rules = model.getEntities("Design Rule");
        String[] names = new String[rules.size()];
        Object[] limits = new Object[names.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((Vue2DEntity) rules.elementAt(i)).getName();
            limits[i] = ((Vue2DEntity) rules.elementAt(i)).getAttribute("Limit");
        }
        final Vector updates = new Vector();
        Object[] found = con.getDesignRuleChecker().getViolations(new DRCRequest(names, limits), new TaskProgressListener() {
            public Object onResultsUpdate(TaskResults results) {
                updates.addElement(results == null ? "end" : (Object) results);
                return null;
            }
        });
        assertEquals(1, found.length);
        Object[] violation = (Object[]) found[0];
        assertEquals("MinPinSpacing", violation[0]);
        assertArrayEquals(new Object[] {con.getEntity("Pin", "R2.2"), con.getEntity("Pin", "C1.1")}, (Object[]) violation[2]);
        assertEquals(2, updates.size());
        assertEquals("end", updates.lastElement());
    }
}
