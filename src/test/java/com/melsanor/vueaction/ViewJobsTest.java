/*
 * Drives View and Window menu actions through their real menu items on a running viewer, then
 * checks the effects on the bean, the frame and the profile. Each test opens a sample file with
 * open, which returns the bean only after its view extents exist; close disposes the viewer
 * afterwards. Ui.item finds an action's choice and also asserts that the choice is enabled and
 * visible, so a test fails as well when the item cannot be reached. Results that arrive after the
 * click are polled with Ui.waitFor.
 */
package com.melsanor.vueaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melsanor.core.PAN_CtlRange;
import com.melsanor.dialogs.TreePageDialog;
import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.jvue.Viewer;
import com.melsanor.mrkaction.ColoredIcon;
import com.melsanor.util.Util;
import com.melsanor.vuebean.VueBean;

import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTree;

import org.junit.After;
import org.junit.Test;

/** The jobs of the View and Window menus: zoom, rotate and flip, tile mode, image options, pan, pages, tree, options. */
public class ViewJobsTest {
    /**
     * Assigned by open in every test and closed by close after it.
     */
    private Viewer viewer;

    @After
    public void close() throws Exception {
        viewer.close();
    }

    private VueBean open(String file) throws Exception {
        viewer = Viewer.open(file);
        final VueBean bean = viewer.bean();
        // Tests read the view extents straight away, which are null until the file is laid out.
        Ui.waitFor(() -> bean.getViewExtents() != null);
        return bean;
    }

    @Test(timeout = 60000)
    public void zoomInThenPreviousZoomRestoresTheView() throws Exception {
        final VueBean bean = open("sample.dxf");
        final double width = bean.getViewExtents().width();
        // Choice 0 must shrink the view width by a factor of 1.5, so 300 becomes 200; choice 4
        // must then bring back the starting width, each within one millionth of it.
        Ui.clickAndWait(Ui.item(viewer.frame(), VueActionViewZoom.class, 0));
        Ui.waitFor(() -> Math.abs(bean.getViewExtents().width() - width / 1.5) < 1e-6 * width);
        Ui.clickAndWait(Ui.item(viewer.frame(), VueActionViewZoom.class, 4));
        Ui.waitFor(() -> Math.abs(bean.getViewExtents().width() - width) < 1e-6 * width);
    }

    @Test(timeout = 60000)
    public void rotateAndFlipTurnTheView() throws Exception {
        VueBean bean = open("sample.dxf");
        // Rotate choice 1 must give a rotation of 90 and flip choice 2 a flip value of 2, and the
        // rotate item must still be selected afterwards.
        Ui.clickAndWait(Ui.item(viewer.frame(), VueActionViewRotate.class, 1));
        Ui.clickAndWait(Ui.item(viewer.frame(), VueActionViewFlip.class, 2));
        assertEquals(90, bean.getRotate());
        assertEquals(2, bean.getFlip());
        assertTrue(Ui.item(viewer.frame(), VueActionViewRotate.class, 1).isSelected());
    }

    @Test(timeout = 60000)
    public void paperSpaceShowsThePaperSpaceOfTheDrawing() throws Exception {
        VueBean bean = open("sample.dxf");
        // The model-space drawing has strings; after tile mode choice 2 the bean reports none. The
        // profile must then store TILEMODE as 0, read with a default of -1 so that a missing key
        // fails.
        assertNotNull(bean.getStrings());
        Ui.clickAndWait(Ui.item(viewer.frame(), VueActionViewTileMode.class, 2));
        assertNull(bean.getStrings());
        assertEquals(0, viewer.frame().getProfile2().getInteger("Options", "TILEMODE", -1));
    }

    @Test(timeout = 60000)
    public void invertAndContrastChangeTheBitonalImage() throws Exception {
        final VueBean bean = open("sample.gif");
        // Invert and then contrast choice 2 on the bitonal GIF must set the bean's image option 2
        // to 1 and image option 0 to 66.
        Ui.clickAndWait(Ui.item(viewer.frame(), VueActionViewInvert.class, 0));
        Ui.clickAndWait(Ui.item(viewer.frame(), VueActionViewContrast.class, 2));
        assertEquals(1, bean.getImageEx(2));
        assertEquals(66, bean.getImageEx(0));
    }

    @Test(timeout = 60000)
    public void panModeDragMovesTheView() throws Exception {
        final VueBean bean = open("sample.dxf");
        // Copied so that the comparison uses the values from before the drag, not whatever the
        // bean holds later.
        final PAN_CtlRange before = new PAN_CtlRange(bean.getViewExtents());
        // Choice 1 of the special view modes puts the view into pan mode, so a button-1 drag on
        // the client area moves the view.
        Ui.clickAndWait(Ui.item(viewer.frame(), VueActionViewSpecialViewModes.class, 1));
        final Component area = bean.getClientArea();
        // A press at x=100, drags to 125 and 150, and a release at 150 make a 50-pixel drag to the
        // right at a fixed y of 100. Each event is sent with invokeAndWait, so the events run in
        // order on the event thread.
        int[] ids = { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_DRAGGED, MouseEvent.MOUSE_DRAGGED, MouseEvent.MOUSE_RELEASED };
        int[] xs = { 100, 125, 150, 150 };
        for (int i = 0; i < ids.length; i++) {
            final MouseEvent e = new MouseEvent(area, ids[i], System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK,
                    xs[i], 100, 1, false, MouseEvent.BUTTON1);
            EventQueue.invokeAndWait(() -> area.dispatchEvent(e));
        }
        PAN_CtlRange after = bean.getViewExtents();
        // World units per pixel come from the view width over the client width. For example, 500
        // units across 1000 pixels gives 0.5, so the drag must move minX left by 25 within one
        // pixel's worth, while minY and width stay unchanged.
        final double pixel = before.width() / area.getWidth();
        assertEquals(before.getMinX() - 50 * pixel, after.getMinX(), pixel);
        assertEquals(before.getMinY(), after.getMinY(), 1e-6 * before.height());
        assertEquals(before.width(), after.width(), 1e-6 * before.width());
    }

    @Test(timeout = 60000)
    public void treeItemHidesTheTreeBar() throws Exception {
        open("sample.dxf");
        Ui.clickAndWait(Ui.item(viewer.frame(), VueActionViewTree.class, 0));
        // The frame's first JTabbedPane is taken as the tree bar. Choice 0 must hide it and write
        // ShowTree as false, read with a default of true so that an unwritten key fails.
        final JTabbedPane tree = (JTabbedPane) Ui.nth(viewer.frame(), JTabbedPane.class, 0);
        Ui.waitFor(() -> !tree.isShowing());
        assertFalse(viewer.frame().getProfile2().getBoolean("Options", "ShowTree", true));
    }

    @Test(timeout = 60000)
    public void nextPageShowsTheSecondPage() throws Exception {
        final VueBean bean = open("pages.gif");
        // pages.gif has two pages; the wait covers the time until the next-page item (choice 1)
        // can be reached, and on the second page that item must turn disabled.
        assertEquals(2, bean.getFileInfo().getPagesNumber());
        Ui.waitFor(() -> Ui.item(viewer.frame(), VueActionViewPage.class, 1) != null);
        Ui.clickAndWait(Ui.item(viewer.frame(), VueActionViewPage.class, 1));
        Ui.waitFor(() -> bean.getPage() == 2);
        Ui.waitFor(() -> !Ui.menuChoice(viewer.frame(), VueActionViewPage.class, 1).isEnabled());
    }

    @Test(timeout = 60000)
    public void nextDocumentShowsTheSecondContent() throws Exception {
        final VueBean bean = open("contents.zip");
        // The zip reports type 2 at first, and its choice 0 starts disabled. Choice 2 must reach
        // content index 2, of type 1, where choice 2 itself turns off and the page width is 16.
        assertEquals(2, bean.getFileInfo().getType());
        assertFalse(Ui.menuChoice(viewer.frame(), VueActionViewMultiContent.class, 0).isEnabled());
        Ui.clickAndWait(Ui.item(viewer.frame(), VueActionViewMultiContent.class, 2));
        Ui.waitFor(() -> bean.getFileInfo().getType() == 1 && bean.getMultiContentIndex() == 2);
        Ui.waitFor(() -> !Ui.menuChoice(viewer.frame(), VueActionViewMultiContent.class, 2).isEnabled());
        assertEquals(16, bean.getPageSize().width(), 0);
    }

    @Test(timeout = 60000)
    public void optionsBackgroundColourShowsNowAndAtTheNextStart() throws Exception {
        open("sample.dxf");
        Ui.click(Ui.item(viewer.frame(), VueActionOptionsConfiguration.class, 0));
        // Selecting row 1 of the options dialog's page tree shows the page whose first showing
        // button with a ColoredIcon is taken as the colour button; the search walks the buttons in
        // order until one matches.
        final VueBasicDialog d = (VueBasicDialog) Ui.window(TreePageDialog.class);
        final JTree pages = (JTree) Ui.nth(d, JTree.class, 0);
        EventQueue.invokeAndWait(() -> pages.setSelectionRow(1));
        AbstractButton background = null;
        for (int i = 0; background == null; i++) {
            AbstractButton b = (AbstractButton) Ui.nth(d, AbstractButton.class, i);
            if (b.isShowing() && b.getIcon() instanceof ColoredIcon)
                background = b;
        }
        Ui.clickAndWait(background);
        // The sixth label of the showing popup is clicked as the red entry. After button 0, the
        // profile named after the user, in profiles beside the docs folder, must contain
        // BACKGROUND_COLOR1 with red as Util.jToWinRGB encodes it.
        final JLabel red = (JLabel) Ui.nth(Ui.popup(), JLabel.class, 5);
        EventQueue.invokeAndWait(() -> red.dispatchEvent(new MouseEvent(red, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false)));
        Ui.press(d, 0);
        final File ini = new File(viewer.docs.getParentFile(), "profiles/" + System.getProperty("user.name") + ".ini");
        final String entry = "BACKGROUND_COLOR1=" + Util.jToWinRGB(Color.red);
        Ui.waitFor(() -> ini.isFile() && new String(Files.readAllBytes(ini.toPath()), "UTF-8").indexOf(entry) >= 0);
        Ui.waitFor(() -> Color.red.equals(viewer.bean().getBackground()));
        // Once the bean shows red, the viewer is idled, destroyed and started again on the same
        // server port, and the new bean must read red back from the profile.
        viewer.idle();
        viewer.jvue.destroy();
        viewer.start(new String[] { "JVueServer=socket://localhost:" + viewer.server.getPort(), "FileName=sample.dxf" });
        Ui.waitFor(() -> viewer.bean() != null && Color.red.equals(viewer.bean().getBackground()));
    }
}
