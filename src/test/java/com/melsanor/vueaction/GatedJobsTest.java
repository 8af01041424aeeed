/*
 * Covers what the gated jobs do once past their gates. Each test first checks that the gate's menu
 * entry is disabled, then calls what lies behind it: building a compare view, the convert action's
 * choice, or an OpenMarkupsJob. After that, it checks the result in the frame, the written file or
 * the measure dialog.
 */
package com.melsanor.vueaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melsanor.core.DocID;
import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.Property;
import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.jvue.Viewer;
import com.melsanor.mrkaction.MrkActionAnalysisMeasure;
import com.melsanor.vueaction.dialogs.ConvertDialog;
import com.melsanor.vueaction.dialogs.MeasureDialog3;
import com.melsanor.vuebean.CompareVueBean;
import com.melsanor.vuebean.VueBean;
import com.melsanor.vueframe.CompareInternalFrame;
import com.melsanor.vueframe.VueFrame;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Test;

/**
 * The jobs util.Product refuses here (no licence names them): compare, convert, markups. Each test
 * starts just behind its gate, with what the gate guards.
 */
public class GatedJobsTest {
    private Viewer viewer;
    private VueFrame frame;

    @After
    public void close() throws Exception {
        viewer.close();
    }

    private void open(String file) throws Exception {
        viewer = Viewer.open(file);
        frame = viewer.frame();
        final VueBean bean = viewer.bean();
        Ui.waitFor(() -> bean.getViewExtents() != null);
    }

    /** What VueFrame.compareFile does behind its gate: a compare view of the document and another. */
    private CompareInternalFrame compare(String file) throws Exception {
        // The second bean shares the viewer's format. Both beans are attached to the frame before
        // the second gets its file, and the view is added on the event thread.
        VueBean left = frame.getActiveVueBean();
        VueBean right = new VueBean(viewer.jvue.getFormat());
        CompareVueBean both = new CompareVueBean(left, right);
        final CompareInternalFrame view = new CompareInternalFrame(frame, left, right, both);
        frame.attachBean(right);
        frame.attachBean(both);
        right.setFile(new DocID(file));
        EventQueue.invokeAndWait(() -> frame.addView(view));
        return view;
    }

    @Test(timeout = 60000)
    public void compareShowsBothDocuments() throws Exception {
        open("sample.png");
        // Disabled because no licence names compare.
        assertFalse(Ui.menuChoice(frame, VueActionFileCompare.class, 0).isEnabled());
        CompareInternalFrame view = compare("sample.gif");
        // The compare view becomes the frame's active view.
        assertTrue(frame.getActiveView() == view);
        assertEquals("sample.gif", view.getSecondBean().getFileInfo().getFileName());
        assertEquals("sample.png", view.getFirstBean().getFileInfo().getFileName());
        // Even in compare mode, the frame's texts name the first document.
        showsTheDocument("sample.png");
    }

    @Test(timeout = 60000)
    public void exitCompareModeGoesBackToTheDocument() throws Exception {
        open("sample.png");
        compare("sample.gif");
        // The exit entry only appears once compare mode is on, so the test polls for it before
        // clicking.
        Ui.waitFor(() -> Ui.item(frame, VueActionExitCompareMode.class, 0) != null);
        Ui.clickAndWait(Ui.item(frame, VueActionExitCompareMode.class, 0));
        assertFalse(frame.getActiveView() instanceof CompareInternalFrame);
        assertEquals("sample.png", frame.getActiveVueBean().getFileInfo().getFileName());
        showsTheDocument("sample.png");
    }

    /** The menus and the status bar are those of the document shown. */
    private void showsTheDocument(String name) throws Exception {
        viewer.idle();
        Ui.menuItem(frame, VueActionFileProperties.class);
        // The document's name must show among the texts of the frame's content pane, such as its
        // status bar.
        assertTrue(Ui.texts(frame.getContentPane()).indexOf(name) >= 0);
    }

    @Test(timeout = 60000)
    public void convertWritesThePageAsAnImage() throws Exception {
        open("sample.dxf");
        assertFalse(Ui.menuChoice(frame, VueActionFileConvert.class, 0).isEnabled());
        final VueActionFileConvert action = (VueActionFileConvert) Ui.action(frame, VueActionFileConvert.class);
        // invokeLater, not invokeAndWait, leaves the test thread free to find and answer the
        // dialog this choice opens.
        EventQueue.invokeLater(() -> action.choiceAction(0));
        VueBasicDialog d = (VueBasicDialog) Ui.window(ConvertDialog.class);
        final File out = new File(Files.createTempDirectory("converted").toFile(), "sample.png");
        Ui.type(d, 0, out.getPath());
        Ui.press(d, 0);
        Ui.waitFor(() -> out.length() > 0);
        // Idling before the read lets the writing settle, since a non-zero length alone does not
        // mean the file is complete.
        viewer.idle();
        BufferedImage image = ImageIO.read(out);
        assertEquals(1024, image.getWidth());
        // The walls (0,0)-(100,60) fill the width: the first and the last column show them.
        int[] walls = new int[2];
        // Column index i * (width - 1) gives column 0 for i = 0 and column 1023 for i = 1. Each
        // row where that pixel is not white adds one to its count.
        for (int y = 0; y < image.getHeight(); y++)
            for (int i = 0; i < 2; i++)
                walls[i] += (image.getRGB(i * (image.getWidth() - 1), y) & 0xFFFFFF) != 0xFFFFFF ? 1 : 0;
        assertTrue(Arrays.toString(walls), walls[0] > 500 && walls[1] > 500);
    }

    /** What File > Markup does behind its gate with no markups yet: a new markup, markup mode. */
    private void markups() throws Exception {
        VueActionFileMarkup action = (VueActionFileMarkup) Ui.action(frame, VueActionFileMarkup.class);
        frame.getActiveVueBean().getMarkupProperty(true, false);
        // With no properties, the job starts a new markup. The test polls until the bean turns
        // markup mode on.
        frame.getActiveVueBean().getRootJobGroup().add(new OpenMarkupsJob(action, new Property[0], null));
        Ui.waitFor(() -> frame.getActiveVueBean().isMarkupModeEnabled());
        viewer.idle();
    }

    @Test(timeout = 60000)
    public void openMarkupsEntersMarkupMode() throws Exception {
        open("sample.dxf");
        markups();
        assertTrue(frame.getActiveVueBean().getMarkupBean().getActiveMarkup() != null);
        showsTheDocument("sample.dxf");
    }

    @Test(timeout = 60000)
    public void measureDistanceShowsTheLengthBetweenTwoClicks() throws Exception {
        open("sample.dxf");
        final VueBean bean = frame.getActiveVueBean();
        markups();
        viewer.idle();
        final MrkActionAnalysisMeasure measure = (MrkActionAnalysisMeasure) Ui.action(frame, MrkActionAnalysisMeasure.class);
        // The distance measure is disabled without a markup licence, so the next step sets and
        // runs choice 1 directly on the event thread.
        assertFalse(Ui.menuChoice(frame, MrkActionAnalysisMeasure.class, 1).isEnabled());
        EventQueue.invokeAndWait(() -> {
            measure.setChoice(1, true);
            measure.choiceAction(1);
        });
        Window d = Ui.window(MeasureDialog3.class);
        final Component area = bean.getClientArea();
        // Two world points 30 apart along x, each turned into client pixels before the clicks.
        double[][] points = { { 20, 20 }, { 50, 20 } };
        for (int i = 0; i < points.length; i++) {
            PAN_CtlPoint p = bean.worldToClient(new PAN_CtlPoint(points[i][0], points[i][1]));
            int[] ids = { MouseEvent.MOUSE_MOVED, MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED };
            for (int j = 0; j < ids.length; j++) {
                // Per point: a move with no button and click count 0, then a press with button 1
                // held, a release and a click, each with count 1.
                final MouseEvent e = new MouseEvent(area, ids[j], System.currentTimeMillis(), j == 1 ? MouseEvent.BUTTON1_DOWN_MASK : 0,
                        (int) Math.round(p.x), (int) Math.round(p.y), j == 0 ? 0 : 1, false, j == 0 ? 0 : MouseEvent.BUTTON1);
                EventQueue.invokeAndWait(() -> area.dispatchEvent(e));
            }
        }
        final JTextField distance = (JTextField) Ui.nth(d, JTextField.class, 0);
        // The distance field must read 50 - 20 = 30.
        Ui.waitFor(() -> distance.getText().equals("30"));
    }
}
