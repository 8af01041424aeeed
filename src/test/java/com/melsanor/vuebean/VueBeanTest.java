package com.melsanor.vuebean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melsanor.core.DocID;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.core.RenderOptions;
import com.melsanor.job.JobGroup;
import com.melsanor.model.Vec2DModel;
import com.melsanor.jvue.Viewer;
import com.melsanor.stub.StubServer;
import com.melsanor.vueconnection.ServerControl;
import com.melsanor.vuebean.event.VueEvent;
import com.melsanor.vueframe.DefaultVueBroadcaster;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** A VueBean showing documents of the stand-in server, started in-process on a free port. */
public class VueBeanTest {

    private StubServer server;
    private ServerControl control;
    private VueBean bean;
    private final Vector states = new Vector();

    @Before
    public void open() throws Exception {
        Viewer viewer = Viewer.serve();
        File docs = viewer.docs;
        // One red line (colour 1) across a 100 x 100 drawing.
        Files.write(new File(docs, "line.dxf").toPath(),
            "0\nSECTION\n2\nENTITIES\n0\nLINE\n8\n0\n62\n1\n10\n0\n20\n0\n11\n100\n21\n100\n0\nENDSEC\n0\nEOF\n".getBytes("US-ASCII"));
        server = viewer.server;
        control = new ServerControl("tester", "socket://localhost:" + server.getPort());
        control.connect();
        control.sessionOpen();
        DefaultVueBroadcaster broadcaster = new DefaultVueBroadcaster();
        broadcaster.addStateListener(states::add);
        bean = new VueBean("AUTO");
        bean.setServerControl(control);
        bean.setRootJobGroup(JobGroup.getRootJobGroup(this));
        bean.setVueEventBroadcaster(broadcaster);
    }

    @After
    public void close() throws Exception {
        bean.destroy();
        JobGroup.killRootJobGroup(this);
        control.sessionClose();
        server.stop();
    }

    @Test
    public void zoomInShowsLessAroundTheSameCentre() {
        bean.setFile(new DocID("sample.png"));
        PAN_CtlRange before = bean.getViewExtents();
        double zoom = bean.getZoom();
        // As the zoom-in action does.
        PAN_CtlRange range = bean.getViewExtents();
        range.scale(1 / 1.5);
        bean.setViewExtents(range);
        PAN_CtlRange after = bean.getViewExtents();
        assertEquals(before.getWidth() / 1.5, after.getWidth(), 1e-9);
        assertEquals(before.getHeight() / 1.5, after.getHeight(), 1e-9);
        assertEquals(before.center().x, after.center().x, 1e-9);
        assertEquals(before.center().y, after.center().y, 1e-9);
        assertEquals(zoom * 1.5, bean.getZoom(), 1e-6);
    }

    @Test
    public void openingAMissingFileTellsFileNotFound() {
        bean.setFile(new DocID("missing.dxf"));
        assertNull(bean.getFileInfo());
        boolean told = false;
        for (int i = 0; i < states.size(); i++) {
            VueEvent e = (VueEvent) states.elementAt(i);
            told |= e.getEvent() == 9002 && e.getParameter() instanceof VueErrorState
                && "FILE_NOTFOUND".equals(((VueErrorState) e.getParameter()).getError(0));
        }
        assertTrue(told);
    }

    @Test
    public void drawsTheLineOfADrawing() throws Exception {
        bean.setFile(new DocID("line.dxf"));
        for (int i = 0; i < 100 && !(bean.getModel() instanceof Vec2DModel && ((Vec2DModel) bean.getModel()).isComplete()); i++)
            Thread.sleep(50);
        BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(java.awt.Color.white);
        g.fillRect(0, 0, 100, 100);
        RenderOptions options = new RenderOptions();
        options.setSource(bean.getPageSize());
        options.setDestination(new PAN_CtlRange(0, 0, 100, 100));
        bean.renderOntoGraphics(g, options);
        g.dispose();
        // The line runs from the bottom left corner to the top right one.
        assertTrue(isRedNear(image, 50, 50));
        assertTrue(isRedNear(image, 10, 90));
        assertEquals(0xFFFFFF, image.getRGB(20, 20) & 0xFFFFFF);
    }

    private static boolean isRedNear(BufferedImage image, int x, int y) {
        boolean red = false;
        for (int i = x - 1; i <= x + 1; i++)
            for (int j = y - 1; j <= y + 1; j++)
                red |= (image.getRGB(i, j) & 0xFFFFFF) == 0xFF0000;
        return red;
    }
}
