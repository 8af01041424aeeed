/*
 * Draws each shape tool with the mouse on a fresh markup viewer, opened before each test and
 * closed after it. Each test then checks the single entity's class, control points or bounding
 * rectangle against the page points under the clicked view points. The cloud test also fills the
 * shape and checks one painted pixel.
 */
package com.melsanor.mrkaction;

import static org.junit.Assert.assertEquals;

import com.melsanor.core.PAN_CtlPolygon;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.jvue.Viewer;
import com.melsanor.markupbean.MarkupEntity;
import com.melsanor.markupbean.MarkupEntityImpl;
import com.melsanor.vueframe.VueFrame;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.image.BufferedImage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The shape tools of the Markup menu and entities tool bar, drawn with the mouse on the sample drawing. */
public class ShapeToolsTest {
    private Viewer viewer;
    private VueFrame frame;

    @Before
    public void open() throws Exception {
        viewer = Ui.markup();
        frame = viewer.frame();
    }

    @After
    public void close() throws Exception {
        viewer.close();
    }

    /** The one entity drawn, of the class. */
    private MarkupEntity drawn(String name) {
        // Unlike a wait-then-check, this checks at once, so it relies on the clicks having
        // finished the shape.
        MarkupEntity[] e = Ui.entities(frame);
        assertEquals(1, e.length);
        assertEquals("com.melsanor.markupbean." + name, e[0].getClass().getName());
        return e[0];
    }

    private PAN_CtlPolygon points(MarkupEntity e) {
        return ((MarkupEntityImpl) e).getEntityControlPoints();
    }

    /** Clicks at the points in turn, the last one twice (a double click ends the shape). */
    private void clicks(int[] xy) throws Exception {
        for (int i = 0; i < xy.length; i += 2)
            Ui.clickAt(frame, xy[i], xy[i + 1], 1);
        // For {40, 40, 140, 40, 90, 120}, three single clicks and then a double click at (90,
        // 120).
        Ui.clickAt(frame, xy[xy.length - 2], xy[xy.length - 1], 2);
    }

    /** The bounding rectangle of the entity is the page range between the two view points. */
    private void assertSpans(MarkupEntity e, int x0, int y0, int x1, int y1) {
        // Tolerances scale with the expected width, so the check holds at any zoom.
        PAN_CtlRange r = new PAN_CtlRange(Ui.page(frame, x0, y0), Ui.page(frame, x1, y1)).normalize();
        PAN_CtlRange b = e.getBoundingRect().normalize();
        assertEquals(r.getMinX(), b.getMinX(), 1e-6 * r.getWidth());
        assertEquals(r.getMaxY(), b.getMaxY(), 1e-6 * r.getWidth());
        assertEquals(r.getWidth(), b.getWidth(), 1e-6 * r.getWidth());
        assertEquals(r.getHeight(), b.getHeight(), 1e-6 * r.getWidth());
    }

    @Test(timeout = 60000)
    public void lineTakesTwoClicks() throws Exception {
        Ui.use(frame, MrkActionLine.class);
        Ui.clickAt(frame, 50, 60, 1);
        Ui.clickAt(frame, 150, 90, 1);
        PAN_CtlPolygon p = points(drawn("MarkupLine"));
        assertEquals(2, p.npoints);
        assertEquals(Ui.page(frame, 150, 90), p.points[1]);
    }

    @Test(timeout = 60000)
    public void arcGoesThroughItsThirdPoint() throws Exception {
        Ui.use(frame, MrkActionArc.class);
        Ui.clickAt(frame, 50, 100, 1);
        Ui.clickAt(frame, 150, 100, 1);
        // The circle through (50, 100), (150, 100) and (100, 50) has centre (100, 100) and radius
        // 50, so the arc's top is at view y 50.
        Ui.clickAt(frame, 100, 50, 1);
        PAN_CtlPolygon p = points(drawn("MarkupArc"));
        assertEquals(3, p.npoints);
        // The arc therefore spans x 50 to 150 and view y 50 to 100.
        assertSpans(drawn("MarkupArc"), 50, 100, 150, 50);
    }

    @Test(timeout = 60000)
    public void circleIsDragged() throws Exception {
        Ui.use(frame, MrkActionCircle.class);
        Ui.drag(frame, 40, 40, 120, 100);
        // A dragged circle's bounds are the drag rectangle.
        assertSpans(drawn("MarkupCircle"), 40, 40, 120, 100);
    }

    @Test(timeout = 60000)
    public void cloudIsAPolygonWithArcs() throws Exception {
        Ui.use(frame, MrkActionCloud.class);
        clicks(new int[] { 40, 40, 140, 40, 90, 120 });
        MarkupEntity e = drawn("MarkupCloud");
        assertEquals(3, points(e).npoints);
        // A cloud is a three-point polygon whose line type is 6.
        assertEquals(6, frame.getActiveVueBean().getMarkupBean().getMarkupEntitySpec(e).getLineType());
        // filled, it is drawn filled inside its arcs
        Ui.select(frame, MrkActionCloud.class, 90, 40);
        Ui.clickAndWait(Ui.choice(frame, MrkActionModifyFillColor.class, 5));
        Ui.clickAndWait(Ui.choice(frame, MrkActionModifyFillType.class, 0));
        final BufferedImage image = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
        EventQueue.invokeAndWait(() -> frame.getActiveVueBean().getMarkupBean().paint(image.getGraphics()));
        // (90, 67) is about the triangle's centroid, ((40 + 140 + 90) / 3, (40 + 40 + 120) / 3) =
        // (90, 66.7), well inside the fill.
        assertEquals(Color.blue.getRGB(), image.getRGB(90, 67));
    }

    @Test(timeout = 60000)
    public void polylineEndsWithADoubleClick() throws Exception {
        Ui.use(frame, MrkActionPolyLine.class);
        clicks(new int[] { 40, 40, 140, 40, 140, 120, 200, 120 });
        PAN_CtlPolygon p = points(drawn("MarkupPolyline"));
        // The closing double click on the last point adds no fifth point.
        assertEquals(4, p.npoints);
        assertEquals(Ui.page(frame, 200, 120), p.points[3]);
    }

    @Test(timeout = 60000)
    public void polygonIsClosedOverItsClicks() throws Exception {
        Ui.use(frame, MrkActionPolygon.class);
        clicks(new int[] { 40, 40, 140, 40, 90, 120 });
        MarkupEntity e = drawn("MarkupPolygon");
        assertEquals(3, points(e).npoints);
        // The bounds cover every click: x 40 to 140, view y 40 to 120.
        assertSpans(e, 40, 40, 140, 120);
    }

    @Test(timeout = 60000)
    public void freehandFollowsTheDrag() throws Exception {
        Ui.use(frame, MrkActionFreeStyle.class);
        Ui.drag(frame, 40, 40, 120, 100);
        PAN_CtlPolygon p = points(drawn("MarkupFreeStyle"));
        // This drag yields five points, the last at the drag's end.
        assertEquals(5, p.npoints);
        assertEquals(Ui.page(frame, 120, 100), p.points[4]);
    }
}
