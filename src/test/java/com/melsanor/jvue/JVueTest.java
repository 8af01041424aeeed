/*
 * Starts the program through Viewer and compares the first menu of the frame with the File menu
 * text from the resources. It also starts the program against a port with no listener and checks
 * that no frame appears and that the program's own window shows a single non-empty label. The
 * After hook closes the viewer after each test.
 */
package com.melsanor.jvue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melsanor.gui.CLabel;
import com.melsanor.util.Resources;

import java.awt.Component;
import java.net.ServerSocket;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.junit.After;
import org.junit.Test;

/** JVue started as main starts it (without ending the program), against the stand-in server run in-process. */
public class JVueTest {
    private Viewer viewer;

    @After
    public void stop() throws Exception {
        viewer.close();
    }

    @Test
    public void opensTheFrameWithTheFileMenu() throws Exception {
        viewer = Viewer.open("sample.png");
        JMenu file = (JMenu) viewer.frame().getRootPane().getCMenuBar().getComponents()[0];
        // If nextPart yields null, the resource key itself is looked up as the title.
        String title = Resources.nextPart(Resources.loadFrameStringBuffer("IDS_MENU_FILE"));
        assertEquals(Resources.getText(title != null ? title : "IDS_MENU_FILE"), file.getText());
        int actions = 0;
        for (int i = 0; i < file.getItemCount(); i++) {
            JMenuItem item = file.getItem(i);
            // Separators and items without text are not counted; getItem gives null for components
            // that are not menu items.
            if (item != null && item.getText() != null && item.getText().length() > 0)
                actions++;
        }
        assertTrue(actions > 0);
        // Once the frame is open, the program's own container stays hidden.
        assertTrue(!viewer.jvue.getParent().isVisible());
    }

    @Test
    public void wrongServerShowsTheConnectionError() throws Exception {
        viewer = Viewer.serve();
        // Binding to port 0 and closing at once yields a port number with nothing listening on it.
        ServerSocket closed = new ServerSocket(0);
        int port = closed.getLocalPort();
        closed.close();
        viewer.start(new String[] { "JVueServer=socket://localhost:" + port });
        assertNull(viewer.frame());
        assertTrue(viewer.jvue.getParent().isVisible());
        Component[] shown = viewer.jvue.getContentPane().getComponents();
        assertEquals(1, shown.length);
        assertTrue(((CLabel) shown[0]).getText().length() > 0);
    }
}
