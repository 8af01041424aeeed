/*
 * GUI tests of the markup layers: newLayer adds a named layer through the layer manager and can
 * make it active, and the tests then move the selected line to that layer or pick it in the layer
 * combo. The row and layer counts of 2 show that a markup starts with one layer, so the new layer
 * is always index 1.
 */
package com.melsanor.mrkaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.melsanor.jvue.Viewer;
import com.melsanor.markupbean.MarkupBean;
import com.melsanor.markupbean.MarkupLayer;
import com.melsanor.mrkaction.dialogs.MarkupLayersDialog;
import com.melsanor.mrkaction.dialogs.MoveToLayerDialog;
import com.melsanor.mrkaction.dialogs.NewLayerDialog;
import com.melsanor.vueframe.VueFrame;

import java.awt.EventQueue;
import java.awt.Window;

import javax.swing.JList;
import javax.swing.JTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The layer jobs: the layer manager, moving an entity to a layer, the active layer combo. */
public class LayerJobsTest {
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

    /** Adds the layer with the layer manager (Markup > Markup Layers..., New), made active when active. */
    private void newLayer(String name, boolean active) throws Exception {
        Ui.click(Ui.find(frame, MrkActionModifyMarkupLayers.class));
        Window w = Ui.window(MarkupLayersDialog.class);
        Ui.click(Ui.button(w, "New"));
        Window n = Ui.window(NewLayerDialog.class);
        Ui.type(n, 0, name);
        // Pressing Enter in the name field takes the NewLayerDialog's input; the manager's table
        // then shows 2 rows.
        Ui.enter(n, 0);
        final JTable table = (JTable) Ui.nth(w, JTable.class, 0);
        Ui.waitFor(() -> table.getRowCount() == 2);
        if (active) {
            // Row 1 is the new layer; it is selected on the event thread before Set Active.
            EventQueue.invokeAndWait(() -> table.setRowSelectionInterval(1, 1));
            Ui.press(w, "Set Active");
        }
        Ui.press(w, "OK");
        // The layers are counted on the active markup once OK has been handled, so the caller sees
        // both layers.
        Ui.waitFor(() -> bean.getActiveMarkup().getLayers().length == 2);
    }

    @Test(timeout = 60000)
    public void layerManagerAddsALayerAndMakesItActive() throws Exception {
        newLayer("Notes", true);
        assertEquals("Notes", bean.getActiveMarkupLayer().getName());
    }

    @Test(timeout = 60000)
    public void moveToLayerPutsTheSelectedEntityOnTheLayer() throws Exception {
        newLayer("Notes", false);
        // The line is drawn on the layer that is still active, layer 0, because newLayer was told
        // not to activate Notes.
        Ui.line(frame);
        Ui.clickAt(frame, 100, 75, 1);
        Ui.click(Ui.find(frame, MrkActionModifyEntityLayer.class));
        Window w = Ui.window(MoveToLayerDialog.class);
        final JList list = (JList) Ui.nth(w, JList.class, 0);
        // Index 1 of the list is the Notes layer.
        EventQueue.invokeAndWait(() -> list.setSelectedIndex(1));
        Ui.press(w, "OK");
        final MarkupLayer notes = bean.getActiveMarkup().getLayers()[1];
        Ui.waitFor(() -> notes.getEntities().length == 1);
        // After the move the line is only on Notes, and the active layer is left empty.
        assertEquals(0, bean.getActiveMarkupLayer().getEntities().length);
    }

    @Test(timeout = 60000)
    public void layerComboSetsTheActiveLayer() throws Exception {
        newLayer("Notes", false);
        // Item 1 of the layer combo is the Notes layer.
        Ui.pick(Ui.combo(frame, MrkActionMarkupLayersCombo.class), 1);
        assertSame(bean.getActiveMarkup().getLayers()[1], bean.getActiveMarkupLayer());
    }
}
