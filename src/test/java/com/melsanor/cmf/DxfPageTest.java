/*
 * Starts the stub server and fetches page 0 of sample.dxf through the 2D model calls. Each test
 * then reads the page with PageReader and checks painting, hit testing and a truncated page.
 * fetchPage runs before each test and stopServer after it, so every test has its own server. paint
 * renders into a white 220 by 140 image with a fixed transform, and near looks for a colour around
 * a pixel.
 */
package com.melsanor.cmf;

import com.melsanor.cmf.hit.DisplayList;
import com.melsanor.cmf.model.PageReader;
import com.melsanor.core.DocID;
import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_Snap;
import com.melsanor.core.Pan2DHitInfo;
import com.melsanor.graphics2d.CGraphics2D;
import com.melsanor.graphics2d.Graphics2DFactory;
import com.melsanor.graphics2d.Transform2D;
import com.melsanor.jvue.Viewer;
import com.melsanor.stub.StubServer;
import com.melsanor.vueconnection.ServerControl;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** stubs/docs/sample.dxf fetched from the stand-in server with the 2D methods and read by PageReader. */
public class DxfPageTest {

    private StubServer server;
    private byte[] page;

    @Before
    public void fetchPage() throws Exception {
        server = Viewer.serve().server;
        ServerControl control = new ServerControl("tester", "socket://localhost:" + server.getPort());
        control.connect();
        control.sessionOpen();
        DocID doc = control.fileOpen(new DocID("sample.dxf"), null, null);
        // The size call gives the page length. Data is then requested 300 bytes at a time from the
        // running offset, and start advances by the length actually returned until the array is
        // full.
        page = new byte[((Integer) control.exec("fileGet2DModelSize", doc, new Object[] {new Integer(0)})).intValue()];
        for (int start = 0; start < page.length;) {
            byte[] part = (byte[]) control.exec("fileGet2DModelData", doc, new Object[] {new Integer(0), new Integer(start), new Integer(300)});
            System.arraycopy(part, 0, page, start, part.length);
            start += part.length;
        }
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    /** Page (x, y) lands on pixel (10 + 2x, 130 - 2y). */
    @Test
    public void paintsTheEntitiesWhereTheFilePutsThem() throws Exception {
        BufferedImage img = paint(PageReader.read(page, page.length));
        assertTrue(near(img, 110, 130, 0xFF0000)); // wall outline (layer WALLS, red) at (50, 0)
        assertTrue(near(img, 10, 70, 0xFF0000)); // its closing edge at (0, 30)
        assertTrue(near(img, 130, 70, 0x000000)); // line at x 60 (layer 0, black)
        assertTrue(near(img, 190, 70, 0x00FF00)); // circle (green) of radius 10 round (80, 30), at (90, 30)
        // Pixel (170, 70) is the circle's centre (80, 30), 20 pixels from its outline. Finding no
        // green there shows the circle is stroked, not filled.
        assertFalse(near(img, 170, 70, 0x00FF00));
        assertTrue(near(img, 140, 25, 0x0000FF)); // first stroke of "ROOM 1" (layer NOTES, blue) at x 65, y 50..55
        assertTrue(near(img, 70, 120, 0xFF0000)); // door leaf of the block insert at (30, 0): x 30, y 0..10
        assertTrue(near(img, 61, 39, 0x000000)); // arc of radius 8 round (20, 40), at 45 degrees
        assertFalse(near(img, 61, 61, 0x000000)); // not below its centre
        // Pixel (90, 70) is page point (40, 30), where no black entity passes within the 2-pixel
        // search.
        assertFalse(near(img, 90, 70, 0x000000));
    }

    @Test
    public void hitTestPicksTheEntityUnderThePoint() throws Exception {
        DisplayList list = PageReader.read(page, page.length);
        // (80, 40.2) lies 0.2 above the circle's top point (80, 40), so the hit comes from the
        // outline near the point.
        assertEquals(3 << 24 | 2, hit(list, 80, 40.2)[0].getHandle()); // the circle, third entity
        assertEquals(5 << 24 | 5, hit(list, 70, 52)[0].getHandle()); // inside the text box
        assertEquals(6 << 24 | 6, hit(list, 30.1, 5)[0].getHandle()); // the door leaf carries its insert's handle
        // (40, 30) is away from every entity, so the hit test returns null rather than an empty
        // array.
        assertNull(hit(list, 40, 30));
    }

    @Test
    public void pageCutInsideABandKeepsNoPartOfIt() throws Exception {
        // Reading one byte short of the page cuts the last band. The circle then disappears from
        // both the hit test and the painting.
        DisplayList list = PageReader.read(page, page.length - 1);
        assertNull(hit(list, 80, 40.2));
        assertFalse(near(paint(list), 190, 70, 0x00FF00));
    }

    private static Pan2DHitInfo[] hit(DisplayList list, double x, double y) throws Exception {
        return list.hitTest(new PAN_Snap(new PAN_CtlPoint(x, y), 0.5, 0, 0xFF, false), new RenderContext());
    }

    private static BufferedImage paint(DisplayList list) throws Exception {
        BufferedImage img = new BufferedImage(220, 140, BufferedImage.TYPE_INT_RGB);
        Graphics2D awt = img.createGraphics();
        awt.setColor(Color.white);
        awt.fillRect(0, 0, 220, 140);
        CGraphics2D g = Graphics2DFactory.createGraphics2D(awt);
        // Scales by 2 and negates y so page y grows upward in the image. For example, page (60,
        // 30) maps to pixel (130, 70).
        g.setTransform(new Transform2D(2, 0, 0, -2, 10, 130));
        list.paint(g, new RenderContext(), null);
        return img;
    }

    /**
     * Searches the 5 by 5 block around (x, y) for a pixel whose red, green and blue each differ
     * from rgb by less than 60. This tolerates antialiasing and a shift of up to two pixels. The
     * block must lie inside the image, or getRGB throws.
     */
    private static boolean near(BufferedImage img, int x, int y, int rgb) {
        for (int i = -2; i <= 2; i++) {
            for (int j = -2; j <= 2; j++) {
                int c = img.getRGB(x + i, y + j);
                if (Math.abs((c >> 16 & 0xFF) - (rgb >> 16 & 0xFF)) < 60 && Math.abs((c >> 8 & 0xFF) - (rgb >> 8 & 0xFF)) < 60
                    && Math.abs((c & 0xFF) - (rgb & 0xFF)) < 60) {
                    return true;
                }
            }
        }
        return false;
    }
}
