/*
 * Opens sample drawings in a Viewer, drives the drawing menu actions and their dialogs through the
 * Ui helpers, and checks the bean's state or pixels rendered off-screen. Each test calls open with
 * a file name, which sets viewer and bean and waits until the page has view extents; close then
 * shuts the viewer down after the test. Pixel checks go through render, which runs
 * renderOntoGraphics on the event queue onto a BufferedImage; shown and pixels wrap it for two
 * fixed image sizes. The link tests move the real pointer with a Robot, because they wait for the
 * hand cursor over a link.
 */
package com.melsanor.vueaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melsanor.core.DocID;
import com.melsanor.core.HMatrix;
import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.core.PAN_LAYER;
import com.melsanor.core.PAN_XREF;
import com.melsanor.core.RenderOptions;
import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.jvue.Viewer;
import com.melsanor.vueaction.dialogs.BlockSelectDialog;
import com.melsanor.vueaction.dialogs.EntityInfoDialog;
import com.melsanor.vueaction.dialogs.LayerSelectDialog;
import com.melsanor.vueaction.dialogs.MissingResourceDialog;
import com.melsanor.vueaction.dialogs.PointDialog;
import com.melsanor.vueaction.dialogs.SimplifyModelDialog;
import com.melsanor.vueaction.dialogs.ViewSelectDialog;
import com.melsanor.vueaction.dialogs.XrefSelectDialog;
import com.melsanor.vuebean.VueBean;
import com.melsanor.vueframe.VueFrame;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Test;

/** The drawing jobs on the sample drawing: layers, blocks, views, text search, drawing info, bookmarks. */
public class DrawingJobsTest {
    /**
     * Set by open, which every test must call first because close uses it unconditionally.
     */
    private Viewer viewer;
    /**
     * The search test reassigns it after opening a second document, since the viewer's bean is
     * read again then.
     */
    private VueBean bean;

    @After
    public void close() throws Exception {
        viewer.close();
    }

    private void open(String file) throws Exception {
        viewer = Viewer.open(file);
        bean = viewer.bean();
        // Null extents mean the page is not shown yet.
        Ui.waitFor(() -> bean.getViewExtents() != null);
    }

    /** Clicks the action's menu item and returns its modal dialog once shown. */
    private VueBasicDialog dialog(Class action, int choice, Class dialog) throws Exception {
        // The choice index picks which of the action's menu items is clicked.
        Ui.click(Ui.item(viewer.frame(), action, choice));
        return (VueBasicDialog) Ui.window(dialog);
    }

    /** The page from (0, 0) to (w, w / 2) as the bean draws it on 400 x 200 pixels: (x, y) lands on (400 x / w, 200 - 400 y / w). */
    private BufferedImage shown(double w) throws Exception {
        // The white background lets white() tell drawn pixels from empty ones.
        BufferedImage image = new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, 400, 200);
        // With w 40 the scale is 10 pixels a unit: the point (15, 15) lands on x 400 * 15 / 40 =
        // 150 and y 200 - 150 = 50.
        render(g, new PAN_CtlRange(0, 0, w, w / 2), new PAN_CtlRange(0, 0, 400, 200));
        return image;
    }

    /** Draws the source range of the page onto the destination, on the event thread as the view draws. */
    private void render(Graphics g, PAN_CtlRange source, PAN_CtlRange destination) throws Exception {
        RenderOptions options = new RenderOptions();
        options.setSource(source);
        options.setDestination(destination);
        EventQueue.invokeAndWait(() -> bean.renderOntoGraphics(g, options));
        // The Graphics is disposed here, so callers must not draw with it afterwards.
        g.dispose();
    }

    private static boolean white(BufferedImage image, int x, int y) {
        // getRGB returns alpha in the top byte, so only the low 24 bits are compared.
        return (image.getRGB(x, y) & 0xFFFFFF) == 0xFFFFFF;
    }

    /**
     * The state of the named layer; the tests read 1 before turning a layer off and 0 after. A
     * missing name fails with that name.
     */
    private int layer(String name) {
        PAN_LAYER[] layers = bean.getLayersState();
        for (int i = 0; i < layers.length; i++)
            if (layers[i].getName().equals(name))
                return layers[i].getState();
        throw new AssertionError(name);
    }

    /** The pixels of the colour in the columns from x0 to x1 of the page drawn as the view draws it, 200 x 120. */
    private int pixels(int rgb, int x0, int x1) throws Exception {
        BufferedImage image = new BufferedImage(200, 120, BufferedImage.TYPE_INT_RGB);
        // The source is the whole page, so columns 0 to 99 show its left half and 100 to 199 its
        // right half. Only exact colour matches count, so blended edge pixels are ignored.
        render(image.getGraphics(), bean.getPageSize(), new PAN_CtlRange(0, 0, 200, 120));
        int n = 0;
        for (int x = x0; x < x1; x++)
            for (int y = 0; y < 120; y++)
                n += (image.getRGB(x, y) & 0xFFFFFF) == rgb ? 1 : 0;
        return n;
    }

    @Test(timeout = 60000)
    public void layersDialogTogglesALayerOff() throws Exception {
        open("sample.dxf");
        assertEquals(1, layer("WALLS"));
        VueBasicDialog d = dialog(VueActionViewLayers.class, 0, LayerSelectDialog.class);
        JTable table = (JTable) Ui.nth(d, JTable.class, 0);
        int row = 0;
        // Looks for WALLS in the last column; if the name is absent, getValueAt throws once the
        // rows run out.
        while (!"WALLS".equals(table.getValueAt(row, table.getColumnCount() - 1)))
            row++;
        table.setRowSelectionInterval(row, row);
        Ui.press(d, 4);
        Ui.press(d, 0);
        // The layer state changes after the dialog closes, so it is polled.
        Ui.waitFor(() -> layer("WALLS") == 0);
    }

    @Test(timeout = 60000)
    public void openPolylineIsDrawnAsAHairline() throws Exception {
        open("sample.dxf");
        BufferedImage image = shown(40); // the open polyline's straight part runs from (5, 15) to (15, 15): y 50, 10 pixels a unit
        // Pixel (100, 50) lies on the line, and the pixels 3 above and 3 below are white, so the
        // line is thinner than 7 pixels.
        assertFalse(white(image, 100, 50));
        assertTrue(white(image, 100, 47) && white(image, 100, 53));
    }

    @Test(timeout = 60000)
    public void blocksDialogShowsTheBlock() throws Exception {
        open("sample.dxf");
        VueBasicDialog d = dialog(VueActionViewBlocks.class, 0, BlockSelectDialog.class);
        Ui.select(d, 0, 1);
        Ui.press(d, 0);
        Ui.waitFor(() -> bean.getBlock() == 1);
    }

    @Test(timeout = 60000)
    public void viewsDialogSetsTheNamedView() throws Exception {
        open("sample.dxf");
        VueBasicDialog d = dialog(VueActionViewViews.class, 0, ViewSelectDialog.class);
        Ui.select(d, 0, 1);
        Ui.press(d, 0);
        Ui.waitFor(() -> "DOOR".equals(bean.getView().getName()));
    }

    @Test(timeout = 60000)
    public void searchFindsTheTextAndFindNextTheNextOne() throws Exception {
        open("sample.dxf");
        // Two blue texts, ROOM 1 on the left half of the page and ROOM 2 on the right.
        Files.write(new File(viewer.docs, "rooms.dxf").toPath(), ("0\nSECTION\n2\nENTITIES\n0\nTEXT\n8\n0\n62\n5\n10\n0\n20\n0\n40\n5\n1\nROOM 1\n"
            + "0\nTEXT\n8\n0\n62\n5\n10\n70\n20\n0\n40\n5\n1\nROOM 2\n0\nENDSEC\n0\nEOF\n").getBytes());
        viewer.frame().getController2().openDocument(new DocID("rooms.dxf"), true, false);
        viewer.idle();
        bean = viewer.bean();
        // Waits until both texts are drawn blue, one in each half, before searching.
        Ui.waitFor(() -> pixels(0x0000FF, 0, 100) > 0 && pixels(0x0000FF, 100, 200) > 0);
        VueBasicDialog d = dialog(VueActionEditSearch.class, 0, SimplifyModelDialog.class);
        Ui.type(d, 0, "ROOM");
        Ui.press(d, 0);
        // The second label must begin with the count of matches, 2.
        Ui.waitFor(() -> ((JLabel) Ui.nth(d, JLabel.class, 1)).getText().startsWith("2 "));
        // The text found shows in the highlight's red, the other stays blue.
        Ui.waitFor(() -> pixels(0xFF0000, 0, 100) > 0 && pixels(0x0000FF, 0, 100) == 0 && pixels(0xFF0000, 100, 200) == 0);
        // Find Next must be enabled before the dialog's button 1 is pressed and the menu item
        // clicked.
        Ui.waitFor(() -> Ui.item(viewer.frame(), VueActionEditSearch.class, 1).isEnabled());
        Ui.press(d, 1);
        Ui.clickAndWait(Ui.item(viewer.frame(), VueActionEditSearch.class, 1));
        // The highlight has moved to the right-hand text, and the left one is no longer red.
        Ui.waitFor(() -> pixels(0xFF0000, 100, 200) > 0 && pixels(0x0000FF, 100, 200) == 0 && pixels(0xFF0000, 0, 100) == 0);
    }

    @Test(timeout = 60000)
    public void entityInformationShowsThePickedEntity() throws Exception {
        open("sample.dxf");
        Ui.clickAndWait(Ui.item(viewer.frame(), VueActionViewDrawingInfo.class, 0));
        // (90, 30) lies a distance of 10 from the circle's centre at (80, 30).
        Ui.mouse(viewer.frame(), bean, 90, 30, MouseEvent.MOUSE_PRESSED); // on the circle round (80, 30)
        VueBasicDialog d = (VueBasicDialog) Ui.window(EntityInfoDialog.class);
        assertTrue(((JTextComponent) Ui.nth(d, JTextComponent.class, 0)).getText().indexOf("CIRCLE") >= 0);
        Ui.press(d, 0);
        PAN_LAYER[] layers = bean.getLayersState();
        // Turns NOTES off through the bean directly, so the second pick falls on hidden text.
        for (int i = 0; i < layers.length; i++)
            if (layers[i].getName().equals("NOTES"))
                layers[i].setState(0);
        bean.setLayersState(layers);
        Ui.clickAndWait(Ui.item(viewer.frame(), VueActionViewDrawingInfo.class, 0));
        Ui.mouse(viewer.frame(), bean, 70, 52, MouseEvent.MOUSE_PRESSED); // on the text of NOTES, turned off, inside the walls
        // The message box is found as a plain JDialog by its text and disposed directly.
        Ui.waitFor(() -> Ui.texts(((JDialog) Ui.window(JDialog.class)).getContentPane()).indexOf("No entities were found.") >= 0);
        ((JDialog) Ui.window(JDialog.class)).dispose();
    }

    /** Entities in Area lists what a dragged rectangle holds; a click without a drag leaves it asking for the rectangle. */
    @Test(timeout = 60000)
    public void entitiesInAreaListsTheDraggedRectangle() throws Exception {
        open("sample.dxf");
        final Vector states = new Vector();
        // Records the parameter of each state event, so the last one shows the state the action is
        // in.
        bean.getVueEventBroadcaster().addStateListener(e -> states.addElement(e.getParameter()));
        Ui.clickAndWait(Ui.item(viewer.frame(), VueActionViewDrawingInfo.class, 2));
        Ui.mouse(viewer.frame(), bean, 90, 30, MouseEvent.MOUSE_PRESSED);
        Ui.mouse(viewer.frame(), bean, 90, 30, MouseEvent.MOUSE_RELEASED);
        // An empty task flushes the event queue, so events from the release have reached the
        // listener before lastElement is read.
        EventQueue.invokeAndWait(() -> { });
        assertEquals("STATE_SELECT_ENTITIES", states.lastElement());
        // The rectangle from (60, 10) to (100, 50) encloses the circle centred on (80, 30).
        Ui.mouse(viewer.frame(), bean, 60, 10, MouseEvent.MOUSE_PRESSED); // round the circle at (80, 30)
        Ui.mouse(viewer.frame(), bean, 100, 50, MouseEvent.MOUSE_DRAGGED);
        Ui.mouse(viewer.frame(), bean, 100, 50, MouseEvent.MOUSE_RELEASED);
        VueBasicDialog d = (VueBasicDialog) Ui.window(EntityInfoDialog.class);
        assertTrue(((JTextComponent) Ui.nth(d, JTextComponent.class, 0)).getText().indexOf("CIRCLE") >= 0);
        Ui.press(d, 0);
    }

    @Test(timeout = 60000)
    public void bookmarkRowGoesToItsView() throws Exception {
        open("sample.dxf");
        final JTable bookmarks = Ui.table(viewer.frame(), VueActionBookmarks.class);
        // Waits for the bookmarks to load before using row 0.
        Ui.waitFor(() -> bookmarks.getRowCount() == 1);
        final JTabbedPane tabs = (JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, bookmarks);
        // Brings the bookmarks' tab to the front so the table is showing.
        EventQueue.invokeAndWait(() -> tabs.setSelectedComponent(bookmarks.getParent().getParent()));
        assertTrue(bookmarks.isShowing());
        // The text of row 0 is read from its renderer on the event thread, as the table would
        // paint it.
        EventQueue.invokeAndWait(() -> assertEquals("DOOR",
                ((JLabel) bookmarks.prepareRenderer(bookmarks.getCellRenderer(0, 0), 0, 0)).getText()));
        EventQueue.invokeAndWait(() -> bookmarks.setRowSelectionInterval(0, 0));
        Ui.waitFor(() -> "DOOR".equals(bean.getView().getName()));
    }

    /** Moves the pointer over the world point of the bean's page, a pixel further each round, until the hand shows there for three rounds. */
    private static void pointAt(final Robot robot, final VueBean bean, final double x, final double y) throws Exception {
        final Component area = bean.getClientArea();
        // Arrays let the polling lambda keep state between rounds: the last target point, the
        // moves made, and the rounds in a row with the hand shown.
        final Point[] last = {null};
        final int[] rounds = {0, 0};
        Ui.waitFor(() -> {
            if (bean.getViewExtents() == null)
                return false; // the page is not shown yet
            // Recomputed each round, because the view may still move or zoom under the pointer.
            PAN_CtlPoint p = bean.worldToClient(new PAN_CtlPoint(x, y));
            Point on = area.getLocationOnScreen();
            Point at = new Point(on.x + (int) p.x, on.y + (int) p.y);
            // A round counts only if the target is unchanged and the cursor is already the hand;
            // otherwise the count starts over.
            rounds[1] = at.equals(last[0]) && area.getCursor().getType() == Cursor.HAND_CURSOR ? rounds[1] + 1 : 0;
            last[0] = at;
            // Alternates between x and x + 1, so each move is a real change of position that
            // yields a mouse-moved event.
            robot.mouseMove(at.x + rounds[0]++ % 2, at.y);
            robot.waitForIdle();
            return rounds[1] >= 3;
        });
    }

    private static void click(Robot robot) {
        // A left press and release where the pointer currently is.
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
    }

    @Test(timeout = 60000)
    public void linkGoesToItsViewAndGoBackReturnsToItsDocument() throws Exception {
        open("links.dxf");
        final VueFrame main = viewer.frame();
        final Robot robot = new Robot();
        pointAt(robot, bean, 20, 20);
        click(robot);
        // A non-null array means following the link opened a child frame.
        Ui.waitFor(() -> main.getChildFrames() != null);
        final VueFrame child = main.getChildFrames()[0];
        final VueBean other = child.getActiveVueBean();
        Ui.waitFor(() -> Ui.menuChoice(child, VueActionHyperLink.class, 0).isEnabled());
        // The link led to sample.dxf; item 0 of the hyperlink action then returns the same bean to
        // links.dxf and becomes disabled.
        assertTrue(other.getFileInfo().getFileName().endsWith("sample.dxf"));
        Ui.clickAndWait(Ui.item(child, VueActionHyperLink.class, 0));
        Ui.waitFor(() -> other.getFileInfo() != null && other.getFileInfo().getFileName().endsWith("links.dxf"));
        assertFalse(Ui.menuChoice(child, VueActionHyperLink.class, 0).isEnabled());
        pointAt(robot, other, 70, 20);
        other.setState("STATE_STREAMING", null); // the page streams in and is done, the pointer resting on the link
        other.setState("CLIENT_IDLE", "STATE_STREAMING");
        // The hand cursor must survive both state changes.
        assertEquals(Cursor.HAND_CURSOR, other.getClientArea().getCursor().getType());
        click(robot);
        Ui.waitFor(() -> "DETAIL".equals(other.getView().getName()));
    }

    @Test(timeout = 60000)
    public void missingLinkTargetIsAskedForByItsPath() throws Exception {
        open("links.dxf");
        // Turns on the prompt for missing resources, so a broken link opens MissingResourceDialog.
        viewer.frame().getProfile2().addBoolean("Options", "PROMPT_MISSING_RESOURCE", true);
        pointAt(new Robot(), bean, 15, 52); // on the text linked to missing.dxf
        click(new Robot());
        VueBasicDialog d = (VueBasicDialog) Ui.window(MissingResourceDialog.class);
        assertEquals("missing.dxf", ((JTextComponent) Ui.nth(d, JTextComponent.class, 0)).getText());
        boolean named = false;
        // The lookup with false returns null after the last label, which ends the loop.
        for (int i = 0; Ui.nth(d, JLabel.class, i, false) != null; i++)
            named |= "missing.dxf".equals(((JLabel) Ui.nth(d, JLabel.class, i)).getText());
        assertTrue(named);
        d.dispose();
    }

    @Test(timeout = 60000)
    public void xrefsDialogTurnsTheReferenceOff() throws Exception {
        open("plan.dxf");
        assertEquals(1, bean.getXRefsState()[0].getState());
        // In shown(200) the scale is 2 pixels a unit, so (150, 30) on the circle's right edge
        // lands on (300, 200 - 60) = (300, 140).
        assertFalse(white(shown(200), 300, 140)); // sample.dxf inserted at (60, 0): its circle round (140, 30)
        VueBasicDialog d = dialog(VueActionViewXRefs.class, 0, XrefSelectDialog.class);
        JTable table = (JTable) Ui.nth(d, JTable.class, 0);
        table.setRowSelectionInterval(0, 0);
        Ui.press(d, 4);
        Ui.press(d, 0);
        Ui.waitFor(() -> bean.getXRefsState()[0].getState() == 0);
        Ui.waitFor(() -> white(shown(200), 300, 140));
    }

    @Test(timeout = 60000)
    public void viewpointLooksAtTheDrawingFromThePoint() throws Exception {
        open("plan.dxf");
        // The external reference off, the line alone is fitted.
        PAN_XREF[] xrefs = bean.getXRefsState();
        // The state is written on the array and then handed back to the bean.
        xrefs[0].state = 0;
        bean.setXRefsState(xrefs);
        VueBasicDialog d = dialog(VueActionViewViewPoint.class, 0, PointDialog.class);
        Ui.type(d, 0, "1");
        Ui.type(d, 1, "1");
        Ui.type(d, 2, "1");
        Ui.press(d, 0);
        HMatrix expected = new HMatrix();
        // The matrix the view should carry when seen from (1, 1, 1).
        expected.create_vmatrix(1, 1, 1, 0);
        // The view is polled until its ID reads -2 and a matrix is set.
        Ui.waitFor(() -> bean.getView().getID() == -2 && bean.getView().getViewMatrix() != null);
        for (int i = 0; i < 16; i++)
            assertEquals(expected.getElement(i / 4, i % 4), bean.getView().getViewMatrix().getElement(i / 4, i % 4), 1e-9);
        // The line (0,0,0)-(50,40,10) seen from (1,1,1) fills the view, at 100 %, and so does Fit Page.
        PAN_CtlPoint end = expected.transform(new PAN_CtlPoint(50, 40, 10), null);
        for (int fit = 0; fit < 2; fit++) {
            if (fit == 1) {
                // The extents shrink to a unit square first, so Fit Page, item 3 of the zoom
                // action, has to refit the view and cannot pass on the earlier fit.
                bean.setViewExtents(new PAN_CtlRange(0, 0, 1, 1));
                Ui.clickAndWait(Ui.item(viewer.frame(), VueActionViewZoom.class, 3));
            }
            Ui.waitFor(() -> {
                PAN_CtlRange shown = bean.getViewExtents().normalize();
                return shown.contains(new PAN_CtlPoint(0, 0)) && shown.contains(new PAN_CtlPoint(end.x, end.y))
                    && Math.min(shown.getWidth() / -end.x, shown.getHeight() / -end.y) < 1.1;
            });
            // Both the viewpoint fit and Fit Page must report a zoom of 100.
            assertEquals(100, bean.getZoom(), 0.5);
        }
        // The plan viewpoint gives the plan page back.
        d = dialog(VueActionViewViewPoint.class, 0, PointDialog.class);
        // Only the first two fields are typed here.
        Ui.type(d, 0, "0");
        Ui.type(d, 1, "0");
        Ui.press(d, 0);
        Ui.waitFor(() -> bean.getPageSize().normalize().contains(new PAN_CtlPoint(50, 40)) && bean.getZoom() > 99.5 && bean.getZoom() < 100.5);
    }
}
