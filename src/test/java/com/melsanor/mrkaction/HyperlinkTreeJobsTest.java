/*
 * GUI tests of the hyperlink menu, the markup tree tab with its popup menu, and the entity filter.
 * link places a hyperlink to sample.png and selects it, and the Follow, Edit and Break choices
 * then act on that selection. tree brings the tree tab forward and waits for a given row count;
 * the counts in the tests show one row for a markup and one for each visible entity. popup selects
 * a row, then right-clicks it. The filter test saves the markup, restarts the viewer against the
 * same server and reopens the markup, then checks that the hidden type stays hidden until the
 * filter shows it again.
 */
package com.melsanor.mrkaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.melsanor.core.DocID;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.gui.CTableTree;
import com.melsanor.jvue.Viewer;
import com.melsanor.markupbean.Markup;
import com.melsanor.markupbean.MarkupBean;
import com.melsanor.markupbean.MarkupEntity;
import com.melsanor.markupbean.Hyperlink;
import com.melsanor.markupbean.dialogs.HyperlinkDialog;
import com.melsanor.mrkaction.dialogs.FilterEntitiesDialog;
import com.melsanor.vueframe.VueFrame;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.Window;

import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The hyperlink menu and the markup tree with its popup menu. */
public class HyperlinkTreeJobsTest {
    private Viewer viewer;
    private VueFrame frame;
    private MarkupBean bean;

    @Before
    public void open() throws Exception {
        // Each test starts from its own viewer, which close shuts after the test.
        viewer = Ui.markup();
        frame = viewer.frame();
        bean = frame.getActiveVueBean().getMarkupBean();
    }

    @After
    public void close() throws Exception {
        viewer.close();
    }

    /** A hyperlink at 60, 80 to sample.png, opened in the current window, selected. */
    private void link() throws Exception {
        Ui.use(frame, MrkActionHyperlinkEstablish.class);
        Ui.clickLater(frame, 60, 80, 1);
        Window w = Ui.window(HyperlinkDialog.class);
        Ui.type(w, 0, "Picture");
        // Field 0 takes the link name and field 2 the target document; item 1 of the first combo
        // is the choice the javadoc calls opening in the current window.
        Ui.type(w, 2, "sample.png");
        Ui.pick((JComboBox) Ui.nth(w, JComboBox.class, 0), 1);
        Ui.press(w, "OK");
        Ui.waitFor(() -> Ui.entities(frame).length == 1);
        // The click at 62,82 lands on the link placed at 60,80 and selects it.
        Ui.select(frame, MrkActionHyperlinkEstablish.class, 62, 82);
        assertSame(Ui.entities(frame)[0], bean.selectionGetEntity());
    }

    @Test(timeout = 60000)
    public void followOpensTheLinkedDocumentInPlace() throws Exception {
        link();
        // Follow is choice 2; the wait lasts until the active view holds sample.png and has file
        // info, so the linked document has loaded.
        Ui.clickAndWait(Ui.choice(frame, MrkActionHyperlink.class, 2));
        Ui.waitFor(() -> frame.getActiveVueBean().getDocID() != null
                && "sample.png".equals(DocID.toDocIDString(frame.getActiveVueBean().getDocID()))
                && frame.getActiveVueBean().getFileInfo() != null);
        // One history name means the link opened in the existing view.
        assertEquals(1, frame.getHistoryNames().length);
    }

    @Test(timeout = 60000)
    public void editShowsTheLinkedDocument() throws Exception {
        link();
        // A plain click is used here because Edit opens a HyperlinkDialog that the test must
        // answer.
        Ui.click(Ui.choice(frame, MrkActionHyperlink.class, 0));
        Window w = Ui.window(HyperlinkDialog.class);
        assertEquals("sample.png", ((JTextComponent) Ui.nth(w, JTextComponent.class, 2)).getText());
        Ui.press(w, "OK");
        Ui.waitFor(() -> !w.isShowing());
        // The DocID's original URL keeps the text typed in link, unchanged by the edit.
        assertEquals("sample.png", ((Hyperlink) Ui.entities(frame)[0]).getDocID().getOriginalUrl());
    }

    @Test(timeout = 60000)
    public void breakRemovesTheLink() throws Exception {
        link();
        // Break is choice 1 and removes the hyperlink entity itself, not just its target.
        Ui.clickAndWait(Ui.choice(frame, MrkActionHyperlink.class, 1));
        assertEquals(0, Ui.entities(frame).length);
    }

    /** The tree of the markup tree tab, with its rows for the markup and its entities. */
    private JTable tree(int rows) throws Exception {
        // The tree is the first CTableTree in the frame; the scroll pane around it is the
        // component of its tab.
        final JTable t = (JTable) Ui.nth(frame, CTableTree.class, 0);
        final Component tab = SwingUtilities.getAncestorOfClass(JScrollPane.class, t);
        final JTabbedPane tabs = (JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, tab);
        EventQueue.invokeAndWait(() -> tabs.setSelectedComponent(tab));
        // Both conditions are needed: the tab must be showing and the rows must reach the expected
        // count.
        Ui.waitFor(() -> t.isShowing() && t.getRowCount() == rows);
        return t;
    }

    /** The filter hides the lines now, and (kept in the profile) in the markup reopened after a restart. */
    @Test(timeout = 90000)
    public void filterHidesAnEntityTypeAfterARestartTooAndShowsAllAgain() throws Exception {
        MarkupEntity line = Ui.line(frame);
        Ui.use(frame, MrkActionCircle.class);
        Ui.drag(frame, 40, 40, 120, 100);
        MarkupEntity circle = Ui.entities(frame)[1];
        JTable t = tree(3);
        // On tab 1 of the filter, row 1 is the line type; unticking it hides lines, so the tree
        // drops to the markup and the circle.
        filter(1, 1, Boolean.FALSE);
        Ui.waitFor(() -> t.getRowCount() == 2);
        assertFalse(line.isVisible());
        assertTrue(circle.isVisible());
        // The hidden type is stored in the profile under HIDE_TYPE_LINE, which is how the filter
        // survives the restart.
        assertTrue(frame.getProfile2().getBoolean("Markup Options", "HIDE_TYPE_LINE", false));
        // File markup choice 2 asks for a name in an option pane; the wait for isModified to turn
        // false shows that the save finished.
        Ui.click(Ui.choice(frame, MrkActionFileMarkup.class, 2));
        Window w = Ui.optionPane();
        Ui.type(w, 0, "Filtered");
        Ui.press(w, "OK");
        Ui.waitFor(() -> !bean.getActiveMarkup().isModified());
        viewer.idle();
        viewer.jvue.destroy();
        // The new viewer connects to the same server port and opens the same drawing, so the saved
        // markup can be found again.
        viewer.start(new String[] { "JVueServer=socket://localhost:" + viewer.server.getPort(), "FileName=sample.dxf" });
        Ui.waitFor(() -> viewer.bean() != null && viewer.bean().getFileInfo() != null && viewer.bean().getMarkupProperty() != null);
        viewer.idle();
        // The restart creates a new frame, so the field must be refreshed before any Ui call.
        frame = viewer.frame();
        // The saved markup is reopened from the drawing's markup property, using its children
        // named "Markup".
        frame.getController2().openMarkupFiles(viewer.bean().getMarkupProperty().getChildrenWithName("Markup"), null, true);
        Ui.waitFor(() -> Ui.find(frame, MrkActionFilterEntities.class) != null
                && frame.getActiveVueBean().getMarkupBean().getActiveMarkupLayer() != null && Ui.entities(frame).length == 2);
        final MarkupEntity reopened = Ui.entities(frame)[0];
        JTable u = tree(2);
        // The line comes back hidden only because of the profile setting; the tree's 2 rows are
        // the markup and the circle.
        assertFalse(reopened.isVisible());
        assertTrue(Ui.entities(frame)[1].isVisible());
        filter(1, 1, Boolean.TRUE);
        Ui.waitFor(() -> u.getRowCount() == 3 && reopened.isVisible());
    }

    /** Markup > Filter Markups: on the tab, sets the check of the row, then OK. */
    private void filter(final int tab, final int row, final Boolean shown) throws Exception {
        Ui.click(Ui.main(frame, MrkActionFilterEntities.class));
        Window w = Ui.window(FilterEntitiesDialog.class);
        final JTabbedPane tabs = (JTabbedPane) Ui.nth(w, JTabbedPane.class, 0);
        EventQueue.invokeAndWait(() -> tabs.setSelectedIndex(tab));
        final JTable table = (JTable) Ui.nth((Container) tabs.getSelectedComponent(), JTable.class, 0);
        // Column 0 of the filter table holds the check, and it is set on the event thread.
        EventQueue.invokeAndWait(() -> table.setValueAt(shown, row, 0));
        Ui.press(w, "OK");
        Ui.waitFor(() -> !w.isShowing());
    }

    /** Selects the row with a click, then opens the popup menu of the tree on it. */
    private void popup(final JTable t, final int row) throws Exception {
        EventQueue.invokeAndWait(() -> t.setRowSelectionInterval(row, row));
        Rectangle r = t.getCellRect(row, 0, true);
        // The right-click lands 5 pixels inside the row's first cell, at half its height.
        Ui.rightClick(t, r.x + 5, r.y + r.height / 2);
    }

    @Test(timeout = 60000)
    public void treeGoToShowsTheEntity() throws Exception {
        Ui.line(frame);
        JTable t = tree(2);
        PAN_CtlRange before = frame.getActiveVueBean().getViewExtents();
        popup(t, 1);
        Ui.clickAndWait(Ui.popupItem("Go To"));
        // Go To zooms in on the entity, so the view becomes narrower than before.
        Ui.waitFor(() -> frame.getActiveVueBean().getViewExtents().getWidth() < before.getWidth());
    }

    @Test(timeout = 60000)
    public void treeHidesAMarkupAndSetsAnotherActive() throws Exception {
        Markup first = bean.getActiveMarkup();
        Ui.line(frame);
        // File markup choice 0 adds a second markup, giving the tree 3 rows.
        Ui.clickAndWait(Ui.choice(frame, MrkActionFileMarkup.class, 0));
        JTable t = tree(3);
        // Row 0 belongs to the first markup, as the Hide check on first shows.
        popup(t, 0);
        Ui.clickAndWait(Ui.popupItem("Hide"));
        assertFalse(first.isVisible());
        popup(t, 0);
        Ui.clickAndWait(Ui.popupItem("Set Active"));
        // Set Active on row 0 makes the first markup active again.
        assertSame(first, bean.getActiveMarkup());
    }
}
