/*
 * Checks that a 2D distance measure leaves one distance markup entity. The Distance item starts
 * disabled, so the test does on the event thread what a click on it would do. It then clicks two
 * points in the view and double-clicks the second.
 */
package com.melsanor.mrkaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.melsanor.jvue.Viewer;
import com.melsanor.vueaction.dialogs.MeasureDialog3;
import com.melsanor.vueframe.VueFrame;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;

import javax.swing.AbstractButton;

import org.junit.After;
import org.junit.Test;

/** The 2D measure of Tools > Measure (licence gated: the test starts behind the gate). */
public class MeasureJobsTest {
    private Viewer viewer;

    @After
    public void close() throws Exception {
        viewer.close();
    }

    @Test(timeout = 60000)
    public void distanceMeasureLeavesADistanceMarkup() throws Exception {
        viewer = Ui.markup();
        VueFrame frame = viewer.frame();
        final MrkActionAnalysisMeasure action = (MrkActionAnalysisMeasure) Ui.action(frame, MrkActionAnalysisMeasure.class);
        // Choice 1 is the Distance item; the assert confirms it starts disabled.
        final AbstractButton item = Ui.menuChoice(frame, MrkActionAnalysisMeasure.class, 1);
        assertFalse(item.isEnabled());
        // Behind the gate: what a click on Tools > Measure > Distance calls.
        EventQueue.invokeAndWait(() -> {
            // The item is selected first, as a real click on it would leave it.
            item.setSelected(true);
            action.actionPerformed(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, item.getText()));
        });
        // Waits for the measure dialog, so the view clicks below reach the measure.
        Ui.window(MeasureDialog3.class);
        // Two points on the same row, 100 pixels apart; the count-2 click at the second point
        // finishes the measure.
        Ui.clickAt(frame, 50, 60, 1);
        Ui.clickAt(frame, 150, 60, 1);
        Ui.clickAt(frame, 150, 60, 2);
        Ui.waitFor(() -> Ui.entities(frame).length == 1);
        assertEquals("com.melsanor.markupbean.MarkupDistance", Ui.entities(frame)[0].getClass().getName());
    }
}
