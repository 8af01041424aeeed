/*
 * Each test opens sample.brd in a new Viewer and closes it afterwards. The tests reach actions
 * through their menu items and answer the dialogs those items show, using the Ui helpers that wait
 * for windows and run Swing calls on the event thread. Results are read back from the 2D
 * controller's selector and highlight, and names() turns them into comparable text.
 */
package com.melsanor.ecadaction;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melsanor.ecadaction.dialogs.BomGenerator;
import com.melsanor.ecadaction.dialogs.SelectionDialog;
import com.melsanor.jvue.Viewer;
import com.melsanor.jvue2d.Vue2DEntity;
import com.melsanor.smaction.SMActionBillOfMaterial;
import com.melsanor.vuebean.Vue2DController;
import com.melsanor.vuebean.VueBean;
import com.melsanor.vueframe.VueFrame;

import java.awt.Dialog;
import java.awt.Window;
import java.util.concurrent.Callable;

import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The ECAD jobs on the design of sample.brd as a whole: cross probe, design info, bill of materials, rule check. */
public class EcadDesignTest {
    private Viewer viewer;
    /**
     * The 2D controller of the opened board, whose selector and highlight the tests read.
     */
    private Vue2DController con;

    @Before
    public void open() throws Exception {
        viewer = Viewer.open("sample.brd");
        con = viewer.bean().getController().get2DController();
    }

    @After
    public void close() throws Exception {
        viewer.close();
    }

    /**
     * Joins entity names with single spaces, so R1 and R2 give "R1 R2". A null or empty array
     * gives "".
     */
    private static String names(Vue2DEntity[] entities) {
        String text = "";
        for (int i = 0; entities != null && i < entities.length; i++)
            text += entities[i].getName() + " ";
        return text.trim();
    }

    /** The first showing window of the class, waited for. */
    private static Window window(final Class type) throws Exception {
        // The result is carried out of the callable through this array. The loop overwrites it, so
        // when several showing windows match, the last one in Window.getWindows() order is
        // returned.
        final Window[] found = new Window[1];
        Ui.waitFor(new Callable() {
            public Object call() {
                Window[] all = Window.getWindows();
                for (int i = 0; i < all.length; i++)
                    if (type.isInstance(all[i]) && all[i].isShowing())
                        found[0] = all[i];
                return Boolean.valueOf(found[0] != null);
            }
        });
        return found[0];
    }

    /** Cross-probes the frame with sample.brd added (ECAD > Cross-Probe..., Add File); returns the bean of its child frame. */
    private VueBean crossProbe() throws Exception {
        // Ticks the first row of the cross-probe table, adds sample.brd through the OPEN dialog,
        // and confirms. It then waits for a single child frame showing an ECAD page.
        Ui.click(Ui.item(viewer.frame(), EcadActionFileCrossProbe.class));
        Dialog probe = Ui.dialog("ECAD_SELECTCROSSPROBE");
        final JTable frames = (JTable) Ui.find(probe, JTable.class, null, 0);
        Ui.now(new Runnable() {
            public void run() {
                // The cell is set on the event thread, like every change to a showing table here.
                frames.setValueAt(Boolean.TRUE, 0, 0);
            }
        });
        Ui.press(probe, "ADD_FILE");
        final Dialog add = Ui.dialog("OPEN");
        Ui.now(new Runnable() {
            public void run() {
                ((JTextField) Ui.find(add, JTextField.class, null, 0)).setText("sample.brd");
            }
        });
        Ui.press(add, "OK");
        // A second row means the added file is listed, so OK is pressed only after it appears.
        Ui.waitFor(new Callable() {
            public Object call() {
                return Boolean.valueOf(frames.getRowCount() == 2);
            }
        });
        Ui.press(probe, "OK");
        final VueFrame[] child = new VueFrame[1];
        Ui.waitFor(new Callable() {
            public Object call() {
                VueFrame[] children = viewer.frame().getChildFrames();
                // Any count other than exactly one child leaves the slot null, and the wait goes
                // on.
                child[0] = children != null && children.length == 1 ? children[0] : null;
                return Boolean.valueOf(child[0] != null && child[0].getActiveVueBean() != null
                        && child[0].getActiveVueBean().isEcadPage());
            }
        });
        // Both the parent and the child frame must report cross-probe mode.
        assertTrue(viewer.frame().isCrossProbe() && child[0].isCrossProbe());
        return child[0].getActiveVueBean();
    }

    /** E10: a part selected in the frame is selected, by name, in the document cross-probed with it. */
    @Test
    public void crossProbeSelectsInTheOtherFrame() throws Exception {
        final VueBean other = crossProbe();
        con.getSelector().set(new Vue2DEntity[] {con.getEntity("Component Instance", "C1")}, "local_select");
        // The selection in the other frame arrives later, so it is polled rather than read at
        // once.
        Ui.waitFor(new Callable() {
            public Object call() {
                return Boolean.valueOf("C1".equals(names(other.getController().get2DController().getSelector().get())));
            }
        });
    }

    /** E11: the cross-probed frame shows the design info of its parent; choosing a part there selects it. */
    @Test
    public void designInfoListsThePartsAndNets() throws Exception {
        crossProbe();
        SelectionDialog info = (SelectionDialog) window(SelectionDialog.class);
        final JTable items = (JTable) Ui.find(info, JTable.class, null, 0);
        // The design info list is expected to hold 8 rows.
        assertEquals(8, items.getRowCount());
        int u1 = 0;
        // The part name is looked for in column 1. If U1 is missing, getValueAt is called past the
        // last row.
        while (!"U1".equals(items.getValueAt(u1, 1)))
            u1++;
        // Choosing the row in the cross-probed frame's dialog must select U1 in this frame's
        // controller.
        Ui.select(items, u1);
        Ui.waitFor(new Callable() {
            public Object call() {
                return Boolean.valueOf("U1".equals(names(con.getSelector().get())));
            }
        });
    }

    /** E12: Tools > Bill of Materials on the board: rows by value and footprint, their RefDes; a row selects its parts. */
    @Test
    public void billOfMaterialsRowsSelectTheirParts() throws Exception {
        Ui.click(Ui.item(viewer.frame(), SMActionBillOfMaterial.class));
        // The scope dialog comes first, then the BOM dialog where generation is started.
        Ui.press(Ui.dialog("DEFINING_SCOPE"), "OK");
        Ui.press(Ui.dialog("ECAD_GENERATING_BOM"), "ECAD_GENERATE");
        final JTable rows = (JTable) Ui.find(window(BomGenerator.class), JTable.class, null, 0);
        Ui.waitFor(new Callable() {
            public Object call() {
                return Boolean.valueOf(rows.getRowCount() == 3);
            }
        });
        // The count cell goes through String.valueOf so that it compares as "2" whatever type it
        // holds. The RefDes cell joins with a comma, unlike names().
        assertArrayEquals(new Object[] {"10k", "0805", "2", "R1, R2"}, new Object[] {rows.getValueAt(0, 0),
            rows.getValueAt(0, 1), String.valueOf(rows.getValueAt(0, 2)), rows.getValueAt(0, 3)});
        Ui.select(rows, 0);
        // Both selector and highlight are read straight after the selection, without waiting.
        assertEquals("R1 R2", names(con.getSelector().get()));
        assertEquals("R1 R2", names(con.getHighlight().get()));
    }

    /** E13: the design rule check finds the pins planted too close, and choosing it selects them. */
    @Test
    public void ruleCheckFindsThePlantedViolation() throws Exception {
        Ui.click(Ui.item(viewer.frame(), EcadActionDesignRuleCheck.class));
        Dialog check = Ui.dialog("ECAD_DESIGN_RULE_CHECK");
        Ui.press(check, "ECAD_RUN");
        final JList found = (JList) Ui.find(check, JList.class, null, 0);
        Ui.waitFor(new Callable() {
            public Object call() {
                return Boolean.valueOf(found.getModel().getSize() == 1);
            }
        });
        // The one violation names the rule, the two pins and the spacing 0.8.
        assertEquals("MinPinSpacing: R2.2 - C1.1: 0.8", found.getModel().getElementAt(0));
        Ui.now(new Runnable() {
            public void run() {
                found.setSelectedIndex(0);
            }
        });
        // Choosing the entry selects both pins in the order the message lists them.
        assertEquals("R2.2 C1.1", names(con.getSelector().get()));
    }
}
