/*
 * GUI tests of the markup editing jobs, each run against a fresh Viewer that open gets from
 * Ui.markup and close shuts. Most tests start from selectedLine, which draws the line of Ui.line
 * and selects it with a click on its middle. They then pick menu choices or drive a dialog, and
 * read the result back from the entity's spec through the MarkupBean. After a dialog's OK or
 * Cancel, the tests poll with Ui.waitFor instead of asserting at once. Each test has a 60-second
 * timeout.
 */
package com.melsanor.mrkaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.jvue.Viewer;
import com.melsanor.markupbean.MarkupBean;
import com.melsanor.markupbean.MarkupEntity;
import com.melsanor.markupbean.MarkupEntityImpl;
import com.melsanor.markupbean.MarkupEntitySpec;
import com.melsanor.markupbean.TextSpec;
import com.melsanor.markupbean.dialogs.TextDialog;
import com.melsanor.mrkaction.dialogs.EntityColorDialog;
import com.melsanor.mrkaction.dialogs.MarkupEntityPropertiesDialog;
import com.melsanor.vueframe.VueFrame;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Window;

import javax.swing.JColorChooser;
import javax.swing.JComboBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The editing jobs on the markup of the sample drawing: select and move, styles, properties, colours, content, the Edit menu. */
public class EditJobsTest {
    private Viewer viewer;
    private VueFrame frame;
    private MarkupBean bean;

    @Before
    public void open() throws Exception {
        // Every test gets its own viewer, so no markup carries over from an earlier test; frame
        // and bean are both taken from this viewer.
        viewer = Ui.markup();
        frame = viewer.frame();
        bean = frame.getActiveVueBean().getMarkupBean();
    }

    @After
    public void close() throws Exception {
        viewer.close();
    }

    /** The line of Ui.line, selected with a click on its middle. */
    private MarkupEntity selectedLine() throws Exception {
        // The click at 100,75 hits the middle of the line, and the assertSame confirms it selected
        // the first and only entity.
        Ui.line(frame);
        Ui.clickAt(frame, 100, 75, 1);
        MarkupEntity e = bean.selectionGetEntity();
        assertSame(Ui.entities(frame)[0], e);
        return e;
    }

    private MarkupEntitySpec spec(MarkupEntity e) {
        // With an entity argument this returns that entity's spec, unlike the no-argument form
        // that fontBarSetsTheFontOfNewText reads for new entities.
        return bean.getMarkupEntitySpec(e);
    }

    @Test(timeout = 60000)
    public void dragMovesTheSelectedEntity() throws Exception {
        selectedLine();
        // The drag moves the pointer by 30,20 device pixels from the point that selected the line.
        Ui.drag(frame, 100, 75, 130, 95);
        PAN_CtlPoint[] p = ((MarkupEntityImpl) Ui.entities(frame)[0]).getEntityControlPoints().points;
        // Subtracting the drag from the expected ends (80-30, 80-20 and 180-30, 110-20) places the
        // line's ends at 50,60 and 150,90 before the move, whose middle is the 100,75 that
        // selectedLine clicks.
        Ui.assertNear(Ui.page(frame, 80, 80), p[0]);
        Ui.assertNear(Ui.page(frame, 180, 110), p[1]);
    }

    @Test(timeout = 60000)
    public void styleMenusChangeTheSelectedEntity() throws Exception {
        selectedLine();
        // Choice indexes are not values: line colour 4 gives blue, thickness 2 gives width 3,
        // arrow 2 gives an arrow at the end only, and line style 1 gives line type 1, as the
        // asserts below show.
        Ui.clickAndWait(Ui.choice(frame, MrkActionModifyLineColor.class, 4));
        Ui.clickAndWait(Ui.choice(frame, MrkActionModifyLineThickness.class, 2));
        Ui.clickAndWait(Ui.choice(frame, MrkActionModifyArrowStyle.class, 2));
        Ui.clickAndWait(Ui.choice(frame, MrkActionModifyLineStyle.class, 1));
        MarkupEntitySpec s = spec(Ui.entities(frame)[0]);
        assertEquals(Color.blue, s.getColor());
        // A delta of 0 requires the width to be exactly 3.
        assertEquals(3, s.getLineWidth(), 0);
        assertTrue(s.getArrowEnd() > 0 && s.getArrowStart() < 0);
        assertEquals(1, s.getLineType());
    }

    @Test(timeout = 60000)
    public void fillTypeFillsTheSelectedBox() throws Exception {
        Ui.use(frame, MrkActionBox.class);
        Ui.drag(frame, 40, 40, 120, 100);
        // The box spans 40,40 to 120,100, so 40,70 lies on its left edge halfway down.
        Ui.select(frame, MrkActionBox.class, 40, 70);
        Ui.clickAndWait(Ui.choice(frame, MrkActionModifyFillColor.class, 5));
        // Fill type choice 0 yields fill type 1, which the assert checks.
        Ui.clickAndWait(Ui.choice(frame, MrkActionModifyFillType.class, 0));
        MarkupEntitySpec s = spec(Ui.entities(frame)[0]);
        assertEquals(1, s.getFillType());
        assertEquals(Color.blue, s.getFillColor());
    }

    @Test(timeout = 60000)
    public void fontBarSetsTheFontOfNewText() throws Exception {
        // Item 10 of the font bar's second combo gives a font height of 24, and the "B" button
        // sets bold.
        Ui.pick(Ui.combo(frame, MrkActionFont.class, 1), 10);
        Ui.press(Ui.combo(frame, MrkActionFont.class).getParent(), "B");
        assertEquals(24, bean.getMarkupEntitySpec().getFont().getHeight(), 0);
        assertTrue(bean.getMarkupEntitySpec().getFont().isBold());
    }

    /** Custom line colour asks for the colour the first time too, and the line takes it. */
    @Test(timeout = 60000)
    public void customLineColorAsksForTheColor() throws Exception {
        selectedLine();
        // The custom colour is the last child of the line colour action.
        int custom = ((MrkActionModifyLineColor) Ui.action(frame, MrkActionModifyLineColor.class)).getChildCount() - 1;
        // This choice opens a window holding a JColorChooser, and the line takes the colour only
        // after that window's OK.
        Ui.click(Ui.choice(frame, MrkActionModifyLineColor.class, custom));
        Window w = Ui.windowWith(JColorChooser.class);
        final JColorChooser chooser = (JColorChooser) Ui.nth(w, JColorChooser.class, 0);
        // The chooser is changed on the event thread, like every Swing component touched here.
        EventQueue.invokeAndWait(() -> chooser.setColor(Color.magenta));
        Ui.press(w, "OK");
        Ui.waitFor(() -> Color.magenta.equals(spec(Ui.entities(frame)[0]).getColor()));
    }

    @Test(timeout = 60000)
    public void propertiesDialogAppliesItsChoices() throws Exception {
        selectedLine();
        Ui.click(Ui.find(frame, MrkActionModifyEntityProperties.class));
        Window w = Ui.window(MarkupEntityPropertiesDialog.class);
        // Item 4 of the dialog's third combo gives a line width of 5 once OK is pressed.
        Ui.pick((JComboBox) Ui.nth(w, JComboBox.class, 2), 4);
        Ui.press(w, "OK");
        Ui.waitFor(() -> spec(Ui.entities(frame)[0]).getLineWidth() == 5);
    }

    @Test(timeout = 60000)
    public void colorDialogCancelUndoesItsChanges() throws Exception {
        selectedLine();
        Ui.click(Ui.find(frame, MrkActionModifyEntityColor.class));
        Window w = Ui.window(EntityColorDialog.class);
        Ui.pick((JComboBox) Ui.nth(w, JComboBox.class, 0), 3);
        // The colour reaches the entity while the dialog is still open, which makes the later
        // Cancel meaningful.
        Ui.waitFor(() -> Color.green.equals(spec(Ui.entities(frame)[0]).getColor()));
        Ui.press(w, "Cancel");
        // After Cancel the line is no longer green, so the change made by the open dialog was
        // undone.
        Ui.waitFor(() -> !Color.green.equals(spec(Ui.entities(frame)[0]).getColor()));
    }

    @Test(timeout = 60000)
    public void doubleClickEditsTheText() throws Exception {
        text("First");
        // The click at 62,80 lands on the text placed at 60,80.
        Ui.select(frame, MrkActionText.class, 62, 80);
        // A click count of 2 makes a double click, which opens the TextDialog on the selected
        // text.
        Ui.clickLater(frame, 62, 80, 2);
        Window w = Ui.window(TextDialog.class);
        Ui.type(w, 0, "Second");
        Ui.press(w, "OK");
        Ui.waitFor(() -> "Second".equals(((TextSpec) ((MarkupEntityImpl) Ui.entities(frame)[0]).getFullEntitySpec()).getText()));
    }

    @Test(timeout = 60000)
    public void undoAndRedoTheLine() throws Exception {
        Ui.line(frame);
        // Undo is choice 0 and redo is choice 1.
        Ui.clickAndWait(Ui.choice(frame, MrkActionUndo.class, 0));
        assertEquals(0, Ui.entities(frame).length);
        Ui.clickAndWait(Ui.choice(frame, MrkActionUndo.class, 1));
        assertEquals(1, Ui.entities(frame).length);
    }

    @Test(timeout = 60000)
    public void copyAndPasteAddACopy() throws Exception {
        MarkupEntity e = selectedLine();
        // Copy is choice 0 and paste is choice 1; the paste adds a new entity at index 1 with the
        // same bounding rectangle.
        Ui.clickAndWait(Ui.choice(frame, MrkActionClipboard.class, 0));
        Ui.clickAndWait(Ui.choice(frame, MrkActionClipboard.class, 1));
        MarkupEntity[] all = Ui.entities(frame);
        assertEquals(2, all.length);
        assertNotSame(e, all[1]);
        assertEquals(e.getBoundingRect(), all[1].getBoundingRect());
    }

    @Test(timeout = 60000)
    public void groupAndUngroupTwoEntities() throws Exception {
        Ui.line(frame);
        Ui.use(frame, MrkActionBox.class);
        Ui.drag(frame, 200, 40, 260, 100);
        Ui.select(frame, MrkActionBox.class, 200, 70);
        // The shift-click at the line's middle adds the line to the selected box, so both entities
        // are grouped.
        Ui.shiftClick(frame, 100, 75);
        Ui.clickAndWait(Ui.choice(frame, MrkActionGroup.class, 0));
        assertEquals(1, Ui.entities(frame).length);
        assertEquals(2, Ui.entities(frame)[0].getChildCount());
        Ui.clickAndWait(Ui.choice(frame, MrkActionGroup.class, 1));
        assertEquals(2, Ui.entities(frame).length);
    }

    @Test(timeout = 60000)
    public void sendToBackPutsTheEntityFirst() throws Exception {
        Ui.line(frame);
        Ui.use(frame, MrkActionBox.class);
        Ui.drag(frame, 200, 40, 260, 100);
        Ui.select(frame, MrkActionBox.class, 200, 70);
        // The box is index 1 because it was drawn after the line; send to back moves it to index
        // 0.
        MarkupEntity box = Ui.entities(frame)[1];
        Ui.clickAndWait(Ui.choice(frame, MrkActionModifyOrdering.class, 0));
        assertSame(box, Ui.entities(frame)[0]);
    }

    /** Places a text at 60, 80 with the Text tool. */
    private void text(String text) throws Exception {
        // text waits for exactly one entity, so it must be called on an empty markup.
        Ui.use(frame, MrkActionText.class);
        Ui.clickLater(frame, 60, 80, 1);
        Window w = Ui.window(TextDialog.class);
        Ui.type(w, 0, text);
        Ui.press(w, "OK");
        Ui.waitFor(() -> Ui.entities(frame).length == 1);
    }

    @Test(timeout = 60000)
    public void rotateLetsACornerHandleTurnTheText() throws Exception {
        text("Turn");
        Ui.select(frame, MrkActionText.class, 62, 80);
        Ui.clickAndWait(Ui.main(frame, MrkActionModifyRotate.class));
        // The handle is the maximum corner of the entity's bounding rectangle, converted to device
        // pixels before the drag.
        PAN_CtlPoint corner = bean.worldToDevice(((MarkupEntityImpl) Ui.entities(frame)[0]).getEntityBoundingRect().max);
        Ui.drag(frame, (int) corner.x, (int) corner.y, (int) corner.x + 30, (int) corner.y + 40);
        assertTrue(((MarkupEntityImpl) Ui.entities(frame)[0]).getRotationAngle() != 0);
    }

    @Test(timeout = 60000)
    public void deleteRemovesTheSelectedEntityAndDeleteAllTheRest() throws Exception {
        selectedLine();
        // A second line from Ui.line also lies under 100,75, so the click selects one of the two.
        Ui.line(frame);
        Ui.clickAt(frame, 100, 75, 1);
        // Delete choice 0 removes only the selected line; choice 1 removes all that remain.
        Ui.clickAndWait(Ui.choice(frame, MrkActionModifyDelete.class, 0));
        assertEquals(1, Ui.entities(frame).length);
        Ui.clickAndWait(Ui.choice(frame, MrkActionModifyDelete.class, 1));
        assertEquals(0, Ui.entities(frame).length);
    }

    @Test(timeout = 60000)
    public void hideMarkupsHidesAndShowsThem() throws Exception {
        Ui.clickAndWait(Ui.choice(frame, MrkActionModifyHideMarkups.class, 0));
        assertFalse(frame.getActiveVueBean().isMarkupVisible());
        // Hiding the markups also switches the bean to action mode 'D'.
        assertEquals('D', bean.getActionMode());
        Ui.clickAndWait(Ui.choice(frame, MrkActionModifyHideMarkups.class, 0));
        assertTrue(frame.getActiveVueBean().isMarkupVisible());
        // After the markups are shown again, nothing is selected.
        assertNull(bean.selectionGetEntity());
    }
}
