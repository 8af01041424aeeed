/*
 * Tests the File menu end to end. Each test starts a Viewer on a sample document or server, clicks
 * a File menu entry through the Ui helpers, answers the dialog that entry opens, and then polls
 * until the bean shows the expected file. The open helper waits until the first document has view
 * extents before any menu is used. The @After method closes the viewer that each test set.
 */
package com.melsanor.vueaction;

import static org.junit.Assert.assertTrue;

import com.melsanor.dialogs.BrowseDialog;
import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.jvue.Viewer;
import com.melsanor.vueaction.dialogs.GeneralPropertiesDialog;
import com.melsanor.vueaction.dialogs.OpenDocumentDialog;
import com.melsanor.vueaction.dialogs.OverlayModifyDialog;
import com.melsanor.vuebean.VueBean;

import java.awt.EventQueue;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;

import org.junit.After;
import org.junit.Test;

/** The jobs of the File menu: open, open from the server, upload, browse, overlays, properties, exit. */
public class FileJobsTest {
    /**
     * Set by open or, in the server test, by Viewer.serve. close relies on every test setting it.
     */
    private Viewer viewer;
    private VueBean bean;

    @After
    public void close() throws Exception {
        viewer.close();
    }

    private void open(String file) throws Exception {
        viewer = Viewer.open(file);
        bean = viewer.bean();
        // Extents exist only once the document is laid out, so menu clicks before that would race
        // the load.
        Ui.waitFor(() -> bean.getViewExtents() != null);
    }

    private boolean shows(String file) {
        VueBean b = viewer.bean();
        // The bean or its file info can still be missing while a document loads, so both are
        // checked. Only the end of the name is compared, so whatever comes before the file name is
        // ignored.
        return b != null && b.getFileInfo() != null && b.getFileInfo().getFileName().endsWith(file);
    }

    /** Answers the open dialog of the click with the document name. */
    private void answerOpen(Class action, int choice, String name) throws Exception {
        // The choice number picks which of the action's menu entries is clicked, and here it opens
        // the open dialog.
        Ui.click(Ui.item(viewer.frame(), action, choice));
        VueBasicDialog d = (VueBasicDialog) Ui.window(OpenDocumentDialog.class);
        Ui.type(d, 0, name);
        Ui.press(d, 0);
    }

    @Test(timeout = 60000)
    public void openUrlShowsTheNamedDocument() throws Exception {
        open("sample.dxf");
        answerOpen(VueActionFileOpen.class, 0, "sample.png");
        Ui.waitFor(() -> shows("sample.png"));
    }

    @Test(timeout = 60000)
    public void addOverlayPutsTheImageOverTheDrawing() throws Exception {
        open("sample.dxf");
        answerOpen(VueActionFileOverlays.class, 0, "sample.png");
        // The overlay list grows to one entry once the image is in. The viewer idles before the
        // next click, so the menu reflects the new overlay.
        Ui.waitFor(() -> bean.getOverlays() != null && bean.getOverlays().length == 1);
        viewer.idle();
        // Choice 1 of the overlays action opens the modify dialog for the overlay just added.
        Ui.click(Ui.item(viewer.frame(), VueActionFileOverlays.class, 1));
        Ui.press((VueBasicDialog) Ui.window(OverlayModifyDialog.class), 0);
        viewer.idle();
        assertTrue(viewer.frame().isPopupMenuEnabled());
    }

    @Test(timeout = 60000)
    public void propertiesShowTheFileInformation() throws Exception {
        open("sample.png");
        Ui.click(Ui.menuItem(viewer.frame(), VueActionFileProperties.class));
        VueBasicDialog d = (VueBasicDialog) Ui.window(GeneralPropertiesDialog.class);
        // The file name must appear among the dialog's texts.
        assertTrue(Ui.texts(d).indexOf("sample.png") >= 0);
        Ui.press(d, 0);
    }

    @Test(timeout = 60000)
    public void openFromServerShowsTheChosenDocument() throws Exception {
        // serve gives a server and a docs folder without starting the client, so both can be
        // prepared before start.
        viewer = Viewer.serve();
        File sub = new File(viewer.docs, "sub");
        sub.mkdirs();
        // Moving the image into "sub" forces the chooser to enter a folder before it can pick the
        // file.
        Files.move(new File(viewer.docs, "sample.png").toPath(), new File(sub, "sample.png").toPath());
        File profiles = new File(viewer.docs.getParentFile(), "profiles");
        profiles.mkdirs();
        // A per-user profile in "profiles", beside the docs folder, sets SERVERBROWSEENABLE in
        // OPTIONS.
        Files.write(new File(profiles, System.getProperty("user.name") + ".ini").toPath(),
                "[OPTIONS]\nSERVERBROWSEENABLE=1\n".getBytes("UTF-8"));
        viewer.start(new String[] { "JVueServer=socket://localhost:" + viewer.server.getPort(), "FileName=sample.dxf" });
        // The menu bar must exist before the item lookup.
        Ui.waitFor(() -> shows("sample.dxf") && viewer.frame().getRootPane().getCMenuBar() != null);
        viewer.idle();
        Ui.click(Ui.item(viewer.frame(), VueActionFileOpenServer.class, 0));
        // the chooser's dialog, once shown (a dialog another test left open may show too)
        JFileChooser[] chooser = new JFileChooser[1];
        Ui.waitFor(() -> (chooser[0] = (JFileChooser) Ui.nth(Ui.window(JDialog.class), JFileChooser.class, 0, false)) != null);
        JList files = (JList) Ui.nth(chooser[0], JList.class, 0);
        doubleClick(files, "sub");
        doubleClick(files, "sample.png");
        Ui.waitFor(() -> shows("sample.png"));
    }

    /** Double-clicks the entry of the chooser's list whose name is the text, once it is listed. */
    private static void doubleClick(final JList list, final String name) throws Exception {
        // The array lets the lambda report the index. It stays -1 until the name is listed, and
        // the last matching entry wins.
        final int[] at = { -1 };
        Ui.waitFor(() -> {
            // The list model is read on the event thread, while the chooser may still be filling
            // it.
            EventQueue.invokeAndWait(() -> {
                for (int i = 0; i < list.getModel().getSize(); i++)
                    if (((File) list.getModel().getElementAt(i)).getName().equals(name))
                        at[0] = i;
            });
            return at[0] >= 0;
        });
        EventQueue.invokeAndWait(() -> {
            Point p = list.indexToLocation(at[0]);
            // Press, release and click are sent twice, with click counts 1 then 2, so the second
            // set reads as a double click. The point is 2 pixels inside the cell's top-left
            // corner.
            for (int click = 1; click <= 2; click++) {
                list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_PRESSED, 0, 0, p.x + 2, p.y + 2, click, false, MouseEvent.BUTTON1));
                list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_RELEASED, 0, 0, p.x + 2, p.y + 2, click, false, MouseEvent.BUTTON1));
                list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0, 0, p.x + 2, p.y + 2, click, false, MouseEvent.BUTTON1));
            }
        });
    }

    @Test(timeout = 60000)
    public void uploadSendsTheLocalFileAndShowsIt() throws Exception {
        open("sample.dxf");
        // The local file sits in a new temp folder outside the docs folder, under a name the docs
        // folder lacks.
        File local = new File(Files.createTempDirectory("client").toFile(), "mine.png");
        Files.copy(new File(viewer.docs, "sample.png").toPath(), local.toPath());
        Ui.click(Ui.item(viewer.frame(), VueActionFileUpload.class, 0));
        Ui.fileDialog(local.getPath());
        Ui.waitFor(() -> shows("mine.png"));
        // The upload leaves a copy in the server's docs under the same name.
        assertTrue(new File(viewer.docs, "mine.png").isFile());
    }

    @Test(timeout = 60000)
    public void browseOpensThePickedDocument() throws Exception {
        open("sample.dxf");
        Ui.click(Ui.item(viewer.frame(), VueActionFileBrowse.class, 0));
        VueBasicDialog d = (VueBasicDialog) Ui.window(BrowseDialog.class);
        final JList list = (JList) Ui.nth(d, JList.class, 0);
        // The list is selected on the event thread, by the displayed value "sample.png".
        EventQueue.invokeAndWait(() -> list.setSelectedValue("sample.png", false));
        Ui.press(d, 0);
        Ui.waitFor(() -> shows("sample.png"));
    }
}
