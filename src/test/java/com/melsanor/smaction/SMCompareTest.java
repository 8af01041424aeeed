/*
 * Builds a copy of sample.stl whose box is moved, runs the 3D compare of the open page against
 * that copy and reloads the page. It then checks three things: the compare tree rows, the compare
 * results table, and the file event sent when the page is regenerated. compare() sets up the fresh
 * compare for every test and close() shuts the viewer after it. part(model, i) reads child i of
 * compared model 0 (sample.stl) or model 1 (moved.stl).
 */
package com.melsanor.smaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.melsanor.core.DocID;
import com.melsanor.core.PAN_CtlCompareFile;
import com.melsanor.gui.GUIFactory;
import com.melsanor.jvue.Ui;
import com.melsanor.jvue3d.Vue3DUtil;
import com.melsanor.jvue3d.VueEntity;
import com.melsanor.smaction.dialogs.SMVueCompareResultsDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

/**
 * The 3D compare of sample.stl with a copy whose box moved by 1, started just behind the
 * licence gate of VueFrame.compareFile (its 3D compare call), the page then loaded as
 * Streaming3DLoader.init does after its OpenGL check. The compare tree and the compare
 * properties start behind their own gates too.
 */
public class SMCompareTest {
    @Rule
    public Timeout timeout = Timeout.seconds(60);
    private Sm3D sm;

    @Before
    public void compare() throws Exception {
        sm = Sm3D.open();
        // The text replace rewrites every vertex written with x 3 or 5 to x 4 or 6, so the 2 by 1
        // by 1 box at x 3 to 5 lands at x 4 to 6 at the same size.
        String moved = new String(Files.readAllBytes(new File("stubs/docs/sample.stl").toPath()), "US-ASCII")
            .replace("vertex 5 ", "vertex 6 ").replace("vertex 3 ", "vertex 4 ");
        Files.write(new File(sm.viewer.docs, "moved.stl").toPath(), moved.getBytes("US-ASCII"));
        // The compare must report success before the page is reloaded, and each test reads the
        // reloaded page.
        assertTrue(sm.ctl().compare3DFile(new PAN_CtlCompareFile(new DocID("moved.stl"))));
        sm = sm.reload();
    }

    @After
    public void close() throws Exception {
        sm.close();
    }

    private VueEntity part(int model, int i) {
        return sm.model.getChildren()[model].getChildren()[i];
    }

    @Test
    public void compareTreeRowShowsTheStateAndHidesBothParts() throws Exception {
        final SMActionCompareTree tree = new SMActionCompareTree();
        tree.setFrame(sm.viewer.frame());
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                tree.addViewToContext(GUIFactory.createToolBar(null), null);
            }
        });
        // Column 1 of a row entry holds the state icon: the box, shifted in moved.stl, reads as
        // moved and the cube as unchanged.
        CompareTreeRowEntry box = new CompareTreeRowEntry(tree, GUIFactory.createMutableTreeNode(), part(0, 1), null);
        assertSame(tree.getResourceIcon("COMP3D_ENTITY_MOVED"), box.getValueAt(1));
        assertSame(tree.getResourceIcon("COMP3D_ENTITY_UNCHANGED"),
            new CompareTreeRowEntry(tree, GUIFactory.createMutableTreeNode(), part(0, 0), null).getValueAt(1));
        // Unchecking column 0 of the box's row hides the box in both compared models, while the
        // cube of model 1 stays visible.
        box.setValueAt(Boolean.FALSE, 0);
        assertFalse(Vue3DUtil.isVisible(part(0, 1)));
        assertFalse(Vue3DUtil.isVisible(part(1, 1)));
        assertTrue(Vue3DUtil.isVisible(part(1, 0)));
    }

    @Test
    public void compareResultsListBothBoxes() throws Exception {
        final VueEntity[] pair = {part(0, 1), part(1, 1)};
        final SMVueCompareResultsDialog[] dialog = new SMVueCompareResultsDialog[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                dialog[0] = new SMVueCompareResultsDialog(sm.viewer.frame());
                dialog[0].compare(pair[0], pair[1]);
            }
        });
        // The table is filled through jobs, so the test waits for the root job group to go idle
        // and syncs before reading rows.
        sm.bean.getRootJobGroup().waitIdle(10000);
        sm.sync();
        JTable table = (JTable) Sm3D.find(dialog[0], JTable.class);
        String rows = "";
        for (int i = 0; i < table.getRowCount(); i++)
            rows += table.getValueAt(i, 0) + "=" + table.getValueAt(i, 1) + "/" + table.getValueAt(i, 2) + " ";
        // Only the file names differ, because a move keeps the box's area of 10, volume of 2 and
        // 12 triangles.
        assertEquals("Area=10.0/10.0 File=sample.stl/moved.stl Name=box/box Triangles=12/12 Volume=2.0/2.0 ", rows);
    }

    /** Shown again from the page cache, the compared page is announced (file event 1) as any page shown. */
    @Test
    public void comparedPageShownAgainIsAnnounced() throws Exception {
        final AtomicBoolean announced = new AtomicBoolean();
        // compareAndSet from false makes the flag a latch: the first event 1 sets it and no later
        // event can clear it.
        sm.bean.getVueEventBroadcaster().addFileListener(e -> announced.compareAndSet(false, e.getEvent() == 1));
        sm.bean.regenerate(false);
        Ui.waitFor(() -> announced.get());
    }
}
