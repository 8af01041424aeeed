package com.melsanor.vueaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melsanor.core.HMatrix;
import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_LAYER;
import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.jvue.Viewer;
import com.melsanor.vueaction.dialogs.BlockSelectDialog;
import com.melsanor.vueaction.dialogs.EntityInfoDialog;
import com.melsanor.vueaction.dialogs.LayerSelectDialog;
import com.melsanor.vueaction.dialogs.OpenDocumentDialog;
import com.melsanor.vueaction.dialogs.PointDialog;
import com.melsanor.vueaction.dialogs.SimplifyModelDialog;
import com.melsanor.vueaction.dialogs.ViewSelectDialog;
import com.melsanor.vueaction.dialogs.XrefSelectDialog;
import com.melsanor.vuebean.VueBean;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Test;

/** The drawing jobs on the sample drawing: layers, blocks, views, text search, drawing info, bookmarks. */
public class DrawingJobsTest {
    private Viewer viewer;
    private VueBean bean;

    @After
    public void close() throws Exception {
        viewer.close();
    }

    private void open(String file) throws Exception {
        viewer = Viewer.open(file);
        bean = viewer.bean();
        Ui.waitFor(() -> bean.getViewExtents() != null);
    }

    /** Clicks the action's menu item and returns its modal dialog once shown. */
    private VueBasicDialog dialog(Class action, int choice, Class dialog) throws Exception {
        Ui.click(Ui.item(viewer.frame(), action, choice));
        return (VueBasicDialog) Ui.window(dialog);
    }

    private int layer(String name) {
        PAN_LAYER[] layers = bean.getLayersState();
        for (int i = 0; i < layers.length; i++)
            if (layers[i].getName().equals(name))
                return layers[i].getState();
        throw new AssertionError(name);
    }

    @Test(timeout = 60000)
    public void layersDialogTogglesALayerOff() throws Exception {
        open("sample.dxf");
        assertEquals(1, layer("WALLS"));
        VueBasicDialog d = dialog(VueActionViewLayers.class, 0, LayerSelectDialog.class);
        JTable table = (JTable) Ui.nth(d, JTable.class, 0);
        int row = 0;
        while (!"WALLS".equals(table.getValueAt(row, table.getColumnCount() - 1)))
            row++;
        table.setRowSelectionInterval(row, row);
        Ui.press(d, 4);
        Ui.press(d, 0);
        Ui.waitFor(() -> layer("WALLS") == 0);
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
    public void searchFindsTheTextAndEnablesFindNext() throws Exception {
        open("sample.dxf");
        VueBasicDialog d = dialog(VueActionEditSearch.class, 0, SimplifyModelDialog.class);
        Ui.type(d, 0, "ROOM 1");
        Ui.press(d, 0);
        Ui.waitFor(() -> ((JLabel) Ui.nth(d, JLabel.class, 1)).getText().startsWith("1 "));
        Ui.waitFor(() -> Ui.item(viewer.frame(), VueActionEditSearch.class, 1).isEnabled());
        Ui.press(d, 1);
        Ui.clickAndWait(Ui.item(viewer.frame(), VueActionEditSearch.class, 1));
    }

    @Test(timeout = 60000)
    public void entityInformationShowsThePickedEntity() throws Exception {
        open("sample.dxf");
        Ui.clickAndWait(Ui.item(viewer.frame(), VueActionViewDrawingInfo.class, 0));
        Ui.mouse(viewer.frame(), bean, 80, 30, MouseEvent.MOUSE_PRESSED);
        VueBasicDialog d = (VueBasicDialog) Ui.window(EntityInfoDialog.class);
        assertTrue(((JTextComponent) Ui.nth(d, JTextComponent.class, 0)).getText().indexOf("CIRCLE") >= 0);
        Ui.press(d, 0);
    }

    @Test(timeout = 60000)
    public void bookmarkRowGoesToItsView() throws Exception {
        open("sample.dxf");
        JTable tree = null;
        for (int i = 0; tree == null; i++) {
            JTable t = (JTable) Ui.nth(viewer.frame(), JTable.class, i);
            if (Arrays.asList(t.getListeners(ActionListener.class)).stream().anyMatch(l -> l instanceof VueActionBookmarks))
                tree = t;
        }
        final JTable bookmarks = tree;
        Ui.waitFor(() -> bookmarks.getRowCount() == 1);
        final JTabbedPane tabs = (JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, bookmarks);
        EventQueue.invokeAndWait(() -> tabs.setSelectedComponent(bookmarks.getParent().getParent()));
        assertTrue(bookmarks.isShowing());
        EventQueue.invokeAndWait(() -> bookmarks.setRowSelectionInterval(0, 0));
        Ui.waitFor(() -> "DOOR".equals(bean.getView().getName()));
    }

    /** Moves the pointer over the world point of the page, a pixel further every other time. */
    private void pointer(Robot robot, double x, double y, int[] moves) {
        PAN_CtlPoint p = bean.worldToClient(new PAN_CtlPoint(x, y));
        Point on = ((Component) bean.getClientArea()).getLocationOnScreen();
        robot.mouseMove(on.x + (int) p.x + moves[0]++ % 2, on.y + (int) p.y);
        robot.waitForIdle();
    }

    @Test(timeout = 60000)
    public void linkGoesToItsViewAndGoBackReturnsToItsDocument() throws Exception {
        open("links.dxf");
        final Component area = (Component) bean.getClientArea();
        final Robot robot = new Robot();
        final int[] moves = {0};
        pointer(robot, 40, 40, moves);
        Thread.sleep(500);
        Ui.waitFor(() -> {
            pointer(robot, 70, 20, moves);
            return area.getCursor().getType() == Cursor.HAND_CURSOR;
        });
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        Ui.waitFor(() -> "DETAIL".equals(bean.getView().getName()));
        Ui.click(Ui.item(viewer.frame(), VueActionFileOpen.class, 0));
        VueBasicDialog d = (VueBasicDialog) Ui.window(OpenDocumentDialog.class);
        Ui.type(d, 0, "sample.dxf");
        Ui.press(d, 0);
        Ui.waitFor(() -> Ui.menuChoice(viewer.frame(), VueActionHyperLink.class, 0).isEnabled());
        Ui.clickAndWait(Ui.item(viewer.frame(), VueActionHyperLink.class, 0));
        Ui.waitFor(() -> bean.getFileInfo() != null && bean.getFileInfo().getFileName().endsWith("links.dxf"));
        assertFalse(Ui.menuChoice(viewer.frame(), VueActionHyperLink.class, 0).isEnabled());
    }

    @Test(timeout = 60000)
    public void xrefsDialogTurnsTheReferenceOff() throws Exception {
        open("plan.dxf");
        assertEquals(1, bean.getXRefsState()[0].getState());
        VueBasicDialog d = dialog(VueActionViewXRefs.class, 0, XrefSelectDialog.class);
        JTable table = (JTable) Ui.nth(d, JTable.class, 0);
        table.setRowSelectionInterval(0, 0);
        Ui.press(d, 4);
        Ui.press(d, 0);
        Ui.waitFor(() -> bean.getXRefsState()[0].getState() == 0);
    }

    @Test(timeout = 60000)
    public void viewpointLooksAtTheDrawingFromThePoint() throws Exception {
        open("plan.dxf");
        VueBasicDialog d = dialog(VueActionViewViewPoint.class, 0, PointDialog.class);
        Ui.type(d, 0, "1");
        Ui.type(d, 1, "1");
        Ui.type(d, 2, "1");
        Ui.press(d, 0);
        HMatrix expected = new HMatrix();
        expected.create_vmatrix(1, 1, 1, 0);
        Ui.waitFor(() -> bean.getView().getID() == -2 && bean.getView().getViewMatrix() != null);
        for (int i = 0; i < 16; i++)
            assertEquals(expected.getElement(i / 4, i % 4), bean.getView().getViewMatrix().getElement(i / 4, i % 4), 1e-9);
    }
}
