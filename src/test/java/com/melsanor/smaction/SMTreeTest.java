/*
 * Opens sample.stl, and in some tests stack.stl or noted.stl instead. It checks how the model
 * tree, the visibility and selection items, and the PMI filter and Go To act on the parts. nodeOf
 * scans only the rows shown, so a child under a collapsed row is found only after its parent row
 * is expanded; that is why the PMI test expands rows first.
 */
package com.melsanor.smaction;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.geom3d.MeshSurface;
import com.melsanor.gui.swing.SwingTableTree;
import com.melsanor.jvue3d.Vue3DUtil;
import com.melsanor.jvue3d.VueEntity;
import com.melsanor.jvue3d.VueCamera;
import com.melsanor.jvue3d.VueEntityAttributes;
import com.melsanor.smaction.dialogs.SMVuePMIFilterDialog;

import java.awt.Dialog;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

/** The model tree and what the 3D menu does to the parts of sample.stl shown in it; the PMI of noted.stl. */
public class SMTreeTest {
    @Rule
    public Timeout timeout = Timeout.seconds(60);
    private Sm3D sm;

    @Before
    public void open() throws Exception {
        sm = Sm3D.open();
    }

    @After
    public void close() throws Exception {
        sm.close();
    }

    @Test
    public void treeCheckBoxHidesAPartAndItsRowSelectsIt() throws Exception {
        final SwingTableTree tree = (SwingTableTree) Sm3D.find(sm.viewer.frame(), SwingTableTree.class);
        // The box's row lies below row 0, and the row right after it belongs to the pin, as the
        // selection assert shows.
        final int box = tree.getRowForNode(nodeOf(tree, sm.part(1)));
        assertTrue(box > 0);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // Unchecking column 0 hides the box's child, and selecting the next row makes the
                // pin the only selection.
                tree.setValueAt(Boolean.FALSE, box, 0);
                tree.setSelectedRow(box + 1);
            }
        });
        sm.sync();
        assertFalse(Vue3DUtil.isVisible(sm.part(1).getChildren()[0]));
        assertTrue(Vue3DUtil.isVisible(sm.part(0)));
        assertArrayEquals(new VueEntity[] {sm.part(2)}, sm.ctl().getSelector().get());
    }

    /**
     * Matches rows by entity identity and returns null when no shown row holds the entity.
     */
    private static com.melsanor.gui.tree.CMutableTreeNode nodeOf(SwingTableTree tree, VueEntity e) {
        for (int i = 0; i < tree.getRowCount(); i++)
            if (((TreeRowEntry) tree.getNodeAt(i).getUserObject()).getEntity() == e)
                return tree.getNodeAt(i);
        return null;
    }

    @Test
    public void hideRestLeavesOnlyTheSelection() throws Exception {
        sm.select(new VueEntity[] {sm.part(2)});
        // With the pin selected and visible, Show is off and Hide is on. After Hide Others the box
        // is hidden, so selecting it flips both items.
        assertFalse(sm.item(SMActionEntityVisibility.class, "Show").isEnabled());
        assertTrue(sm.item(SMActionEntityVisibility.class, "Hide").isEnabled());
        Sm3D.click(sm.item(SMActionEntityVisibility.class, "Hide Others"));
        sm.sync();
        assertTrue(Vue3DUtil.isVisible(sm.part(2)));
        assertFalse(Vue3DUtil.isVisible(sm.part(0)));
        assertFalse(Vue3DUtil.isVisible(sm.part(1)));
        sm.select(new VueEntity[] {sm.part(1)});
        assertTrue(sm.item(SMActionEntityVisibility.class, "Show").isEnabled());
        assertFalse(sm.item(SMActionEntityVisibility.class, "Hide").isEnabled());
    }

    @Test
    public void selectionIsHighlightedByItsBox() throws Exception {
        sm.select(new VueEntity[] {sm.part(0)});
        // Selecting a part gives it a bounding-box colour attribute, and selecting another part
        // clears that attribute from the first.
        assertNotNull(sm.part(0).getEntityAttributes().getUserAttribute(VueEntityAttributes.ATTRIB_BBOX_COLOR));
        sm.select(new VueEntity[] {sm.part(1)});
        assertNull(sm.part(0).getEntityAttributes().getUserAttribute(VueEntityAttributes.ATTRIB_BBOX_COLOR));
        assertNotNull(sm.part(1).getEntityAttributes().getUserAttribute(VueEntityAttributes.ATTRIB_BBOX_COLOR));
    }

    @Test
    public void noPartIsLikeTheCube() throws Exception {
        sm.select(new VueEntity[] {sm.part(0)});
        Sm3D.click(sm.item(SMActionSelectIdenticalParts.class, "Select Identical Parts"));
        assertEquals("No identical parts were found.", Sm3D.answer("OK"));
        // The message is answered with OK, and the cube stays the only selection.
        assertArrayEquals(new VueEntity[] {sm.part(0)}, sm.ctl().getSelector().get());
    }

    @Test
    public void movedCopyOfABlockIsIdentical() throws Exception {
        sm.close();
        sm = Sm3D.open("stack.stl");
        sm.select(new VueEntity[] {sm.part(1)});
        Sm3D.click(sm.item(SMActionSelectIdenticalParts.class, "Select Identical Parts"));
        sm.sync();
        // In stack.stl part 2 is a copy of part 1 at x 4 to 5, and both end up selected, with part
        // 1 first.
        assertArrayEquals(new VueEntity[] {sm.part(1), sm.part(2)}, sm.ctl().getSelector().get());
        assertEquals(new PAN_CtlRange(4, 0, 0, 5, 1, 1), Vue3DUtil.getBoundingBox(new VueEntity[] {sm.part(2)}));
    }

    @Test
    public void pmiRowsAreFilteredAndGoToLooksAtTheDimension() throws Exception {
        sm.close();
        sm = Sm3D.open("noted.stl");
        final VueEntity note = sm.part(0).getChildren()[1], dimension = sm.part(1).getChildren()[1];
        // The dimension's mesh fills in later, so the loop waits up to 10 s for a min point; this
        // keeps the bounding box below from being read too early.
        for (long end = System.currentTimeMillis() + 10000; ((MeshSurface) dimension.getGeometry()).getMinPoint() == null
            && System.currentTimeMillis() < end;)
            Thread.sleep(50);
        assertEquals(9, note.getSubType());
        PAN_CtlRange frame = Vue3DUtil.getBoundingBox(new VueEntity[] {dimension});
        // The dimension is 0.6 wide and centred at z 1.325, the height the Go To check projects
        // below.
        assertEquals(0.6, frame.getWidth(), 1e-6);
        assertEquals(1.325, frame.center().z, 1e-6);
        final SwingTableTree tree = (SwingTableTree) Sm3D.find(sm.viewer.frame(), SwingTableTree.class);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // Both parts are expanded so their children get rows that nodeOf can find.
                tree.expandRow(tree.getRowForNode(nodeOf(tree, sm.part(1))));
                tree.expandRow(tree.getRowForNode(nodeOf(tree, sm.part(0))));
            }
        });
        assertNotNull(nodeOf(tree, note));
        Sm3D.click(sm.item(SMActionPMI.class, "PMI Filter..."));
        Dialog d = Sm3D.dialog(SMVuePMIFilterDialog.class);
        final JTable table = (JTable) Sm3D.find(d, JTable.class);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // Row 8 of the filter table is edited in columns 1 and 2. After OK the note's row
                // is gone and the note hidden, while the dimension stays shown.
                table.setValueAt(Boolean.FALSE, 8, 1);
                table.setValueAt(new Integer(0), 8, 2);
            }
        });
        Sm3D.click(Sm3D.button(d, "OK"));
        sm.sync();
        assertNull(nodeOf(tree, note));
        assertFalse(Vue3DUtil.isVisible(note));
        assertTrue(Vue3DUtil.isVisible(dimension));
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // After the filter, the box's row has to be expanded again to give the dimension a
                // row to select.
                tree.expandRow(tree.getRowForNode(nodeOf(tree, sm.part(1))));
                tree.setSelectedRow(tree.getRowForNode(nodeOf(tree, dimension)));
            }
        });
        sm.sync();
        Sm3D.click(sm.item(SMActionPMIGoTo.class, "Go To"));
        sm.sync();
        VueCamera camera = sm.ctl().getCamera();
        PAN_CtlPoint look = camera.getCameraTargetPosition(null).subtract(camera.getCameraPosition(null)).normalize();
        // Go To looks along +y with z up and puts the dimension's centre (1.5, 0.5, 1.325) at
        // client (200, 150), the same point the view tests treat as the middle.
        assertEquals(new PAN_CtlPoint(0, 1, 0), look);
        assertEquals(new PAN_CtlPoint(0, 0, 1), camera.getCameraUpDirection(null));
        PAN_CtlPoint centre = sm.ctl().worldToClient(new PAN_CtlPoint(1.5, 0.5, 1.325), null);
        assertEquals(200, centre.x, 1e-3);
        assertEquals(150, centre.y, 1e-3);
    }
}
