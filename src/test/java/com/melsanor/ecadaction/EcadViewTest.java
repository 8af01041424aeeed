/*
 * Each test opens sample.brd in a new Viewer and closes it afterwards. The tests change how the
 * board shows through its dialogs, then wait for the effect. That effect is the list of shown
 * layers from getLayersState, a hit test at a known track point, or a value read back from the
 * frame's profile. The waits are needed because the page applies changes after the dialogs close.
 */
package com.melsanor.ecadaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.melsanor.common.EcadConfiguration;
import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_LAYER;
import com.melsanor.core.PAN_Snap;
import com.melsanor.jvue.Viewer;
import com.melsanor.util.Resources;
import com.melsanor.vueaction.VueActionOptionsConfiguration;
import com.melsanor.vueaction.VueActionViewLayers;
import com.melsanor.vuebean.Vue2DController;
import com.melsanor.vuebean.VueBean;

import java.awt.Dialog;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTree;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The ECAD jobs that change how sample.brd shows: entity types, layers, layer matrix, PCB views, ECAD options. */
public class EcadViewTest {
    private Viewer viewer;
    private VueBean bean;
    private Vue2DController con;

    @Before
    public void open() throws Exception {
        viewer = Viewer.open("sample.brd");
        bean = viewer.bean();
        con = bean.getController().get2DController();
    }

    @After
    public void close() throws Exception {
        viewer.close();
    }

    /** The layers shown, by name, in layer table order ("Outline TopCopper ..."). */
    private String shownLayers() {
        // Only layers with state 1 count as shown. All four shown would give "Outline TopCopper
        // TopSilk BottomCopper".
        PAN_LAYER[] layers = bean.getLayersState();
        String shown = "";
        for (int i = 0; i < layers.length; i++)
            if (layers[i].getState() == 1)
                shown += layers[i].getName() + " ";
        return shown.trim();
    }

    private void waitForLayers(final String shown) throws Exception {
        Ui.waitFor(new Callable() {
            public Object call() {
                return Boolean.valueOf(shown.equals(shownLayers()));
            }
        });
    }

    /**
     * Sets a table cell on the event thread and waits for it.
     */
    private static void set(final JTable table, final Object value, final int row, final int column) throws Exception {
        Ui.now(new Runnable() {
            public void run() {
                table.setValueAt(value, row, column);
            }
        });
    }

    /** Whether the page has something of the track of net OUT at (19, 19.5). */
    private boolean trackShown() {
        // A non-null hit means some entity lies within the snap around the point.
        return con.hitTest(new PAN_Snap(new PAN_CtlPoint(19, 19.5), 0.2, 0, 127, false)) != null;
    }

    /** E3: nets made invisible in Entity Types leave the page. */
    @Test
    public void entityTypeFilterHidesTheNets() throws Exception {
        // The track must first be there, so its later absence comes from the filter.
        Ui.waitFor(new Callable() {
            public Object call() {
                return Boolean.valueOf(trackShown());
            }
        });
        Ui.click(Ui.item(viewer.frame(), EcadActionViewEntityTypeFilter.class));
        Dialog types = Ui.dialog("ECAD_ENTITY_TYPES");
        JTable table = (JTable) Ui.find(types, JTable.class, null, 0);
        // Row 2 must be Net. Setting its column 1 to false makes nets invisible.
        assertEquals("Net", table.getValueAt(2, 0));
        set(table, Boolean.FALSE, 2, 1);
        Ui.press(types, "OK");
        Ui.waitFor(new Callable() {
            public Object call() {
                return Boolean.valueOf(!trackShown());
            }
        });
    }

    /** E7: View > Layers on the board: the layer manager hides the layer chosen. */
    @Test
    public void layerManagerHidesALayer() throws Exception {
        waitForLayers("Outline TopCopper TopSilk BottomCopper");
        Ui.click(Ui.item(viewer.frame(), VueActionViewLayers.class));
        Dialog layers = Ui.dialog("ECAD_LAYERS");
        // The layer table is the dialog's second table, and the visibility button is found by its
        // text.
        final JTable table = (JTable) Ui.find(layers, JTable.class, null, 1);
        final AbstractButton visible = (AbstractButton) Ui.find(layers, AbstractButton.class,
                Resources.getText(Resources.loadDialogString("ECAD_VISIBILITY")), 0);
        // Each row names its layer, each column shows once.
        assertEquals("BottomCopper", table.getValueAt(3, table.getColumnModel().getColumnIndex("Name")));
        java.util.HashSet titles = new java.util.HashSet();
        for (int i = 0; i < table.getColumnCount(); i++)
            assertTrue(titles.add(table.getColumnModel().getColumn(i).getHeaderValue()));
        Ui.now(new Runnable() {
            public void run() {
                // The row is selected and visibility toggled in one event-thread task, so the
                // click applies to row 3.
                table.setRowSelectionInterval(3, 3);
                visible.doClick(0);
            }
        });
        Ui.press(layers, "OK");
        // Only BottomCopper leaves the shown list.
        waitForLayers("Outline TopCopper TopSilk");
    }

    /** E8: in the layer matrix, the Top row's Silkscreen cell hides the top silkscreen layer. */
    @Test
    public void layerMatrixHidesACell() throws Exception {
        waitForLayers("Outline TopCopper TopSilk BottomCopper");
        Ui.click(Ui.item(viewer.frame(), VueActionViewLayers.class));
        Ui.press(Ui.dialog("ECAD_LAYERS"), "ECAD_LAYER_MATRIX");
        JTable matrix = (JTable) Ui.find(Ui.dialog("ECAD_LAYER_MATRIX"), JTable.class, null, 0);
        assertEquals(2, matrix.getRowCount());
        assertEquals(3, matrix.getColumnCount());
        set(matrix, new Integer(0), 0, 2);
        waitForLayers("Outline TopCopper BottomCopper");
    }

    /** E9: ECAD > PCB Views: the layer set Bottom shows its layers only. */
    @Test
    public void pcbViewShowsTheLayersOfTheSet() throws Exception {
        waitForLayers("Outline TopCopper TopSilk BottomCopper");
        Ui.click(Ui.item(viewer.frame(), EcadActionViewPCBViews.class));
        // This dialog is found by a frame string, not a dialog string, so titled is used directly.
        Dialog views = Ui.titled(Resources.getText(Resources.loadFrameString("ECAD_PCB_VIEWS")));
        AbstractButton bottom = (AbstractButton) Ui.find(views, AbstractButton.class, "Bottom", 0);
        assertNotNull(bottom);
        Ui.click(bottom);
        waitForLayers("Outline BottomCopper");
        // The controller must also report Bottom as the current layer set.
        assertEquals("Bottom", con.getCurrentLayerSet());
    }

    /** E14: Window > Options on the board: the ECAD analysis page's zoom choice is kept in the profile. */
    @Test
    public void ecadOptionsAreKeptInTheProfile() throws Exception {
        Ui.click(Ui.item(viewer.frame(), VueActionOptionsConfiguration.class));
        final Dialog options = Ui.dialog("CONFIG");
        final JTree tree = (JTree) Ui.find(options, JTree.class, null, 0);
        final String analysis = Resources.getText(Resources.loadDialogString("ANALYSIS"));
        Ui.now(new Runnable() {
            public void run() {
                // The tree row whose last node reads the Analysis title is selected, and a later
                // match would win.
                for (int i = 0; i < tree.getRowCount(); i++)
                    if (analysis.equals(tree.getPathForRow(i).getLastPathComponent().toString()))
                        tree.setSelectionRow(i);
            }
        });
        Ui.now(new Runnable() {
            public void run() {
                ((AbstractButton) Ui.find(options, JRadioButton.class,
                        Resources.getText(Resources.loadDialogString("ZOOM_FIT")), 0)).doClick(0);
            }
        });
        Ui.press(options, "OK");
        final EcadConfiguration config = new EcadConfiguration();
        // The profile is read again on each poll, until its cross-probe action reads 2.
        Ui.waitFor(new Callable() {
            public Object call() {
                config.setProfile(viewer.frame().getProfile2());
                return Boolean.valueOf(config.getCrossProbeAction() == 2);
            }
        });
    }
}
