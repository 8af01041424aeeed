package com.melsanor.jvue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melsanor.gui.CLabel;
import com.melsanor.gui.CMenuBar;
import com.melsanor.stub.StubServer;
import com.melsanor.util.Resources;
import com.melsanor.vueframe.VueFrame;

import java.awt.Component;
import java.awt.Frame;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Properties;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** JVue started as main starts it (without ending the program), against the stand-in server run in-process. */
public class JVueTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StubServer server;
    private JVue jvue;

    @Before
    public void startServer() throws Exception {
        File docs = tmp.newFolder("docs");
        Files.copy(new File("stubs/docs/sample.png").toPath(), new File(docs, "sample.png").toPath());
        Properties settings = new Properties();
        settings.setProperty("docs", docs.getPath());
        settings.setProperty("profiles", tmp.newFolder("profiles").getPath());
        settings.setProperty("port", "0");
        settings.setProperty("httpPort", "-1");
        settings.setProperty("rmiPort", "-1");
        server = new StubServer(settings);
        server.start();
    }

    @After
    public void stop() throws Exception {
        if (jvue != null)
            jvue.destroy();
        server.stop();
    }

    /** The shown frame of this applet, or null. */
    private VueFrame frame() {
        Frame[] frames = Frame.getFrames();
        for (int i = 0; i < frames.length; i++)
            if (frames[i] instanceof VueFrame && ((VueFrame) frames[i]).getApplet() == jvue && frames[i].isVisible())
                return (VueFrame) frames[i];
        return null;
    }

    /** The first menu of the frame's menu bar, once it shows one. */
    private JMenu firstMenu() {
        CMenuBar bar = (frame() != null) ? frame().getRootPane().getCMenuBar() : null;
        return (bar != null && bar.getComponentCount() > 0) ? (JMenu) bar.getComponents()[0] : null;
    }

    @Test
    public void opensTheFrameWithTheFileMenu() throws Exception {
        jvue = JVue.start(new String[] { "JVueServer=socket://localhost:" + server.getPort(), "FileName=sample.png" }, false);
        JMenu file = firstMenu();
        for (long end = System.currentTimeMillis() + 30000; file == null && System.currentTimeMillis() < end; file = firstMenu())
            Thread.sleep(100);
        assertNotNull(file);
        String title = Resources.nextPart(Resources.loadFrameStringBuffer("IDS_MENU_FILE"));
        assertEquals(Resources.getText(title != null ? title : "IDS_MENU_FILE"), file.getText());
        int actions = 0;
        for (int i = 0; i < file.getItemCount(); i++) {
            JMenuItem item = file.getItem(i);
            if (item != null && item.getText() != null && item.getText().length() > 0)
                actions++;
        }
        assertTrue(actions > 0);
        assertTrue(!jvue.getParent().isVisible());
    }

    @Test
    public void wrongServerShowsTheConnectionError() throws Exception {
        ServerSocket closed = new ServerSocket(0);
        int port = closed.getLocalPort();
        closed.close();
        jvue = JVue.start(new String[] { "JVueServer=socket://localhost:" + port }, false);
        assertNull(frame());
        assertTrue(jvue.getParent().isVisible());
        Component[] shown = jvue.getContentPane().getComponents();
        assertEquals(1, shown.length);
        assertTrue(((CLabel) shown[0]).getText().length() > 0);
    }
}
