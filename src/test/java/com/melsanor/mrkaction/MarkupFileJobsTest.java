/*
 * Drives the markup file menu through the clicks and dialog answers a user would give, then checks
 * the result on the markup bean and on the markup files stored beside the document. Each test
 * first calls open(), which records the viewer and its frame in fields that stored(), drawLine()
 * and close() depend on. Menu entries are picked by their index within the markup file action.
 * Many clicks return before their work is done, so results are polled with Ui.waitFor, and each
 * test has a one-minute timeout.
 */
package com.melsanor.mrkaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.melsanor.core.DocID;
import com.melsanor.dialogs.BrowseDialog;
import com.melsanor.ecadaction.EcadActionViewPCBViews;
import com.melsanor.jvue.Viewer;
import com.melsanor.markupbean.Markup;
import com.melsanor.markupbean.MarkupBean;
import com.melsanor.markupbean.MarkupLayer;
import com.melsanor.mrkaction.dialogs.ConsolidateDialog;
import com.melsanor.mrkaction.dialogs.MarkupOpenDialog;
import com.melsanor.mrkaction.dialogs.SetActiveMarkupDialog;
import com.melsanor.vueframe.VueFrame;

import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTable;

import org.junit.After;
import org.junit.Test;

/** The markup file jobs of Markup > Markup: new, open, delete, save, save as, save all, set active, information, exit. */
public class MarkupFileJobsTest {
    /**
     * Choice positions within the markup file action's menu, passed to Ui.choice and
     * Ui.menuChoice; they must follow the menu's order or a test clicks the wrong entry.
     */
    private static final int NEW = 0, OPEN = 1, SAVE = 2, SAVE_AS = 3, SAVE_ALL = 4, SET_ACTIVE = 5, CONSOLIDATE = 6,
            INFORMATION = 7, EXIT = 8, IMPORT = 9, EXPORT = 10;
    private Viewer viewer;
    private VueFrame frame;

    /**
     * Runs after every test so that the viewer a test opened does not stay open into the next one.
     */
    @After
    public void close() throws Exception {
        viewer.close();
    }

    private MarkupBean open() throws Exception {
        return open(Ui.markup());
    }

    /**
     * Keeps the viewer so close() can shut it, and takes its frame so the helpers act on the
     * active view; returns that view's markup bean, which the tests then watch.
     */
    private MarkupBean open(Viewer v) throws Exception {
        viewer = v;
        frame = viewer.frame();
        return frame.getActiveVueBean().getMarkupBean();
    }

    /** The name of the active markup, null when none is (e.g. while markups are opened). */
    private static String active(MarkupBean bean) {
        Markup m = bean.getActiveMarkup();
        return m == null ? null : m.getName();
    }

    /**
     * A stored markup is name.mrk in a folder named after the active document's ID string plus
     * ".markups", inside the viewer's docs folder; for example, "Checked" gives Checked.mrk in
     * that folder.
     */
    private File stored(String name) {
        return new File(viewer.docs, DocID.toDocIDString(frame.getActiveVueBean().getDocID()) + ".markups/" + name + ".mrk");
    }

    /** Draws a line, so the active markup has changes. */
    private void drawLine() throws Exception {
        Ui.line(frame);
    }

    /** Answers the Save As question with the name. */
    private void answerName(String name) throws Exception {
        // The name question is an option pane whose first text field takes the name; OK confirms
        // it.
        Window w = Ui.optionPane();
        Ui.type(w, 0, name);
        Ui.press(w, "OK");
    }

    @Test(timeout = 60000)
    public void newMarkupBecomesTheActiveOne() throws Exception {
        MarkupBean bean = open();
        Markup first = bean.getActiveMarkup();
        Ui.clickAndWait(Ui.choice(frame, MrkActionFileMarkup.class, NEW));
        // The markup created when markup mode opened, plus the new one, makes two; the new
        // markup's active layer starts empty.
        assertEquals(2, bean.getMarkups().length);
        assertNotSame(first, bean.getActiveMarkup());
        assertEquals(0, Ui.entities(frame).length);
    }

    @Test(timeout = 60000)
    public void openLoadsTheCheckedMarkup() throws Exception {
        MarkupBean bean = open();
        // The markup "Review", holding one rectangle, is stored before the Open dialog reads the
        // stored markups, so it is row 0 of the dialog's table.
        Ui.storeMarkup(viewer, "sample.dxf", "Review");
        Ui.click(Ui.choice(frame, MrkActionFileMarkup.class, OPEN));
        Window w = Ui.window(MarkupOpenDialog.class);
        final JTable table = (JTable) Ui.nth(w, JTable.class, 0);
        // Ticks the first column of row 0 on the event thread, because Swing components are
        // changed only there.
        EventQueue.invokeAndWait(() -> table.setValueAt(Boolean.TRUE, 0, 0));
        Ui.press(w, "OK");
        // After opening, only the loaded markup remains and it is active; its one rectangle is the
        // single entity checked below.
        Ui.waitFor(() -> bean.getMarkups().length == 1 && "Review".equals(active(bean)));
        assertEquals(1, Ui.entities(frame).length);
    }

    @Test(timeout = 60000)
    public void deleteInTheOpenDialogRemovesTheStoredMarkup() throws Exception {
        open();
        Ui.storeMarkup(viewer, "sample.dxf", "Old");
        Ui.click(Ui.choice(frame, MrkActionFileMarkup.class, OPEN));
        Window w = Ui.window(MarkupOpenDialog.class);
        final JTable table = (JTable) Ui.nth(w, JTable.class, 0);
        EventQueue.invokeAndWait(() -> table.setValueAt(Boolean.TRUE, 0, 0));
        // Delete acts on the ticked row after a Yes confirmation; the wait covers both the file
        // removal and the table update.
        Ui.click(Ui.button(w, "Delete"));
        Ui.press(Ui.optionPane(), "Yes");
        Ui.waitFor(() -> !stored("Old").exists() && table.getRowCount() == 0);
        // Cancel closes the dialog without opening anything.
        Ui.press(w, "Cancel");
    }

    @Test(timeout = 60000)
    public void saveAsksANameForANewMarkupAndStoresIt() throws Exception {
        MarkupBean bean = open();
        drawLine();
        // The new markup has no stored name yet, so Save asks for one, as Save As does.
        Ui.click(Ui.choice(frame, MrkActionFileMarkup.class, SAVE));
        answerName("Checked");
        Ui.waitFor(() -> stored("Checked").isFile() && "Checked".equals(active(bean)));
        // A successful save clears the markup's modified flag.
        assertFalse(bean.getActiveMarkup().isModified());
    }

    @Test(timeout = 60000)
    public void saveAsStoresUnderAnotherName() throws Exception {
        MarkupBean bean = open();
        drawLine();
        Ui.click(Ui.choice(frame, MrkActionFileMarkup.class, SAVE_AS));
        answerName("Copy");
        // The copy saved under the new name becomes the active markup.
        Ui.waitFor(() -> stored("Copy").isFile() && "Copy".equals(active(bean)));
    }

    @Test(timeout = 60000)
    public void saveAllStoresEachChangedMarkup() throws Exception {
        MarkupBean bean = open();
        drawLine();
        Ui.clickAndWait(Ui.choice(frame, MrkActionFileMarkup.class, NEW));
        drawLine();
        Markup second = bean.getActiveMarkup();
        // Both markups hold unsaved lines, so Save All asks one name question for each, in turn.
        Ui.click(Ui.choice(frame, MrkActionFileMarkup.class, SAVE_ALL));
        answerName("First");
        answerName("Second");
        // Save All leaves the second markup active, as it was before.
        Ui.waitFor(() -> stored("First").isFile() && stored("Second").isFile() && bean.getActiveMarkup() == second);
        // Lets the viewer settle before the menu states are read, so they reflect the finished
        // save.
        viewer.idle();
        assertTrue(Ui.menuChoice(frame, MrkActionFileMarkup.class, NEW).isEnabled());
        assertTrue(Ui.menuChoice(frame, MrkActionFileMarkup.class, CONSOLIDATE).isEnabled());
    }

    @Test(timeout = 60000)
    public void setActivePicksAnOpenMarkup() throws Exception {
        MarkupBean bean = open();
        Markup first = bean.getActiveMarkup();
        Ui.clickAndWait(Ui.choice(frame, MrkActionFileMarkup.class, NEW));
        Ui.click(Ui.choice(frame, MrkActionFileMarkup.class, SET_ACTIVE));
        Window w = Ui.window(SetActiveMarkupDialog.class);
        final JComboBox combo = (JComboBox) Ui.nth(w, JComboBox.class, 0);
        // Index 0 is expected to be the markup created when markup mode opened, which the wait
        // below confirms.
        EventQueue.invokeAndWait(() -> combo.setSelectedIndex(0));
        Ui.press(w, "OK");
        Ui.waitFor(() -> bean.getActiveMarkup() == first);
    }

    @Test(timeout = 60000)
    public void informationShowsTheRecordOfTheStoredMarkup() throws Exception {
        MarkupBean bean = open();
        drawLine();
        Ui.click(Ui.choice(frame, MrkActionFileMarkup.class, SAVE));
        answerName("Checked");
        Ui.waitFor(() -> "Checked".equals(active(bean)));
        Ui.click(Ui.choice(frame, MrkActionFileMarkup.class, INFORMATION));
        Window w = Ui.optionPane();
        // The expected user name is the file system owner of the stored file, read through
        // java.nio, so the check holds for whichever account runs the test.
        String owner = java.nio.file.Files.getOwner(stored("Checked").toPath()).getName();
        // The text must start with the markup name on its own line, and a UserName line must
        // follow later, directly followed by a DocDate line; the whole text is the failure
        // message.
        assertTrue(Ui.texts(w), Ui.texts(w).startsWith("Checked\n") && Ui.texts(w).indexOf("UserName: " + owner + "\nDocDate: ") > 0);
        Ui.press(w, "OK");
    }

    @Test(timeout = 60000)
    public void exitLeavesMarkupModeAfterStoringChanges() throws Exception {
        // The name is read before drawing, because the file checked at the end is stored under it.
        String name = open().getActiveMarkup().getName();
        drawLine();
        Ui.clickAndWait(Ui.choice(frame, MrkActionFileMarkup.class, EXIT));
        // Leaving markup mode removes the markup tools from the frame, so the Line action's button
        // is no longer found.
        Ui.waitFor(() -> !frame.getActiveVueBean().isMarkupModeEnabled() && Ui.find(frame, MrkActionLine.class) == null);
        assertTrue(stored(name).isFile());
    }

    @Test(timeout = 60000)
    public void exportWritesTheLocalFileThatImportOpens() throws Exception {
        MarkupBean bean = open();
        drawLine();
        // The export target sits beside the docs folder, not inside it.
        File file = new File(viewer.docs.getParentFile(), "exported.mrk");
        Ui.click(Ui.choice(frame, MrkActionFileMarkup.class, EXPORT));
        Ui.fileDialog(file.getPath());
        // A non-empty file shows that the export has finished writing.
        Ui.waitFor(() -> file.length() > 0);
        Ui.click(Ui.choice(frame, MrkActionFileMarkup.class, IMPORT));
        Ui.fileDialog(file.getPath());
        // The imported markup takes the file name without ".mrk": "exported.mrk" gives "exported".
        Ui.waitFor(() -> "exported".equals(active(bean)));
        assertEquals(1, bean.getMarkups().length);
        // The drawn line comes back as a line entity; the check compares the class name.
        assertEquals("com.melsanor.markupbean.MarkupLine", Ui.entities(frame)[0].getClass().getName());
    }

    @Test(timeout = 60000)
    public void consolidateStoresTheLayersOfAllMarkupsInOne() throws Exception {
        MarkupBean bean = open();
        drawLine();
        Ui.clickAndWait(Ui.choice(frame, MrkActionFileMarkup.class, NEW));
        drawLine();
        // Kept so the test can check afterwards that both source markups are hidden.
        Markup[] sources = bean.getMarkups();
        Ui.click(Ui.choice(frame, MrkActionFileMarkup.class, CONSOLIDATE));
        Ui.press(Ui.window(ConsolidateDialog.class), "OK");
        answerName("All");
        // Consolidation adds a third markup under the answered name and hides the sources.
        Ui.waitFor(() -> stored("All").isFile() && bean.getMarkups().length == 3 && !sources[1].isVisible());
        MarkupLayer[] layers = bean.getActiveMarkup().getLayers();
        // Sums the entities over all layers of the consolidated markup: one line from each source
        // gives 2.
        int lines = 0;
        for (int i = 0; i < layers.length; i++)
            lines += layers[i].getEntities().length;
        assertEquals(3, bean.getMarkups().length);
        assertEquals(2, lines);
        assertFalse(sources[0].isVisible() || sources[1].isVisible());
    }

    @Test(timeout = 60000)
    public void dmsBrowseOpensAMarkupFileOfTheDocumentStore() throws Exception {
        MarkupBean bean = open();
        Ui.storeMarkup(viewer, "sample.dxf", "Kept");
        // Moves the stored file to the top of the docs folder as kept.mrk, so it can be reached
        // only through the DMS browse.
        assertTrue(stored("Kept").renameTo(new File(viewer.docs, "kept.mrk")));
        Ui.click(Ui.choice(frame, MrkActionFileMarkup.class, OPEN));
        Window w = Ui.window(MarkupOpenDialog.class);
        Ui.click(Ui.button(w, "DMS"));
        Window b = Ui.window(BrowseDialog.class);
        final JList list = (JList) Ui.nth(b, JList.class, 0);
        // The list fills after the dialog shows, so the test waits for entries before searching
        // them.
        Ui.waitFor(() -> list.getModel().getSize() > 0);
        // Selects the entry named kept.mrk; if it is absent, nothing is selected and the wait
        // below times out.
        EventQueue.invokeAndWait(() -> {
            for (int i = 0; i < list.getModel().getSize(); i++)
                if ("kept.mrk".equals(list.getModel().getElementAt(i)))
                    list.setSelectedIndex(i);
        });
        Ui.press(b, "OK");
        Ui.waitFor(() -> "kept".equals(active(bean)));
        assertEquals(1, bean.getMarkups().length);
        assertEquals(1, Ui.entities(frame).length);
    }

    @Test(timeout = 60000)
    public void boardPageDrawsWithTheShapeTools() throws Exception {
        // Opens the board and waits until the Line tool is in the frame before drawing.
        open(Ui.markup("sample.brd", MrkActionLine.class));
        drawLine();
        assertEquals(1, Ui.entities(frame).length);
    }

    /** Picks the board's layer set in ECAD > PCB Views. */
    private void pcbView(String name) throws Exception {
        // Choice 0 shows an option pane whose buttons are the layer set names; pressing one by
        // name picks that set.
        Ui.click(Ui.choice(frame, EcadActionViewPCBViews.class, 0));
        Ui.press(Ui.optionPane(), name);
        Ui.waitFor(() -> name.equals(frame.getActiveVueBean().getController().get2DController().getCurrentLayerSet()));
    }

    @Test(timeout = 60000)
    public void layerSetOfTheBoardComesBackWithItsMarkup() throws Exception {
        // Saves while Top is shown, switches to Bottom, then reopens the markup; Top returning
        // shows the layer set is stored with the markup.
        MarkupBean bean = open(Ui.markup("sample.brd", EcadActionViewPCBViews.class));
        pcbView("Top");
        Ui.click(Ui.choice(frame, MrkActionFileMarkup.class, SAVE_AS));
        answerName("Views");
        Ui.waitFor(() -> stored("Views").isFile());
        pcbView("Bottom");
        Ui.click(Ui.choice(frame, MrkActionFileMarkup.class, OPEN));
        Window w = Ui.window(MarkupOpenDialog.class);
        final JTable table = (JTable) Ui.nth(w, JTable.class, 0);
        EventQueue.invokeAndWait(() -> table.setValueAt(Boolean.TRUE, 0, 0));
        Ui.press(w, "OK");
        Ui.waitFor(() -> "Top".equals(frame.getActiveVueBean().getController().get2DController().getCurrentLayerSet()));
    }
}
