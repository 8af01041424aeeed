package com.melsanor.mrkaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.Property;
import com.melsanor.jvue.Viewer;
import com.melsanor.markupbean.MarkupBean;
import com.melsanor.markupbean.MarkupEntity;
import com.melsanor.markupbean.MarkupEntityImpl;
import com.melsanor.markupbean.MeasureSpec;
import com.melsanor.markupbean.Note3DSpec;
import com.melsanor.markupbean.dialogs.NoteDialog;
import com.melsanor.mrkaction.dialogs.MeasureWithDimensionsDialog;
import com.melsanor.mrkaction.dialogs.MrkVueAttachToDialog;
import com.melsanor.smaction.Sm3D;
import com.melsanor.vueframe.VueFrame;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;

import javax.swing.AbstractButton;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The 3D markups of the Markup menu on sample.stl (cube [0,1]^3, box [3,5]x[0,1]^2, seen from
 * above), begun behind the licence gate and the OpenGL check: the model is loaded as
 * Streaming3DLoader does after its check, then the markup opened.
 */
public class Markup3DJobsTest {
    private Viewer viewer;
    private VueFrame frame;

    @Before
    public void open() throws Exception {
        viewer = Viewer.open("sample.stl");
        frame = viewer.frame();
        // The model must be loaded before the markup property is made and the markups are opened.
        // No files are given, so one new markup opens.
        Sm3D.load(viewer.bean());
        viewer.bean().getMarkupProperty(true, false);
        frame.getController2().openMarkupFiles(new Property[0], null, true);
        // The 3D note action appears only once markup mode is up.
        Ui.waitFor(() -> Ui.find(frame, MrkAction3DNote.class) != null);
        viewer.idle();
    }

    @After
    public void close() throws Exception {
        viewer.close();
    }

    /** Where the view shows the world point. */
    private PAN_CtlPoint client(double x, double y, double z) {
        return viewer.bean().getController().get3DController().worldToClient(new PAN_CtlPoint(x, y, z), null);
    }

    /** A click of the user where the view shows the world point. */
    private void pick(double x, double y, double z) throws Exception {
        PAN_CtlPoint p = client(x, y, z);
        // The point is rounded to the nearest pixel; the tests allow 0.02 in world units for this.
        Ui.clickAt(frame, (int) Math.round(p.x), (int) Math.round(p.y), 1);
    }

    /** A 3D note attached with that choice of the attach dialog (2 edge, 3 face) where the view shows the world point. */
    private Note3DSpec note(int choice, double x, double y, double z) throws Exception {
        Ui.clickAndWait(Ui.find((Component) frame.getRootPane().getCMenuBar(), MrkAction3DNote.class));
        Window attach = Ui.window(MrkVueAttachToDialog.class);
        // Radio button 2 attaches to an edge, 3 to a face.
        Ui.clickAndWait((AbstractButton) Ui.nth(attach, JRadioButton.class, choice));
        pick(x, y, z);
        // the label goes beside the model
        Ui.mouse(frame, java.awt.event.MouseEvent.MOUSE_MOVED, 300, 400, 0, 0);
        Ui.clickLater(frame, 300, 400, 1);
        Window w = Ui.window(NoteDialog.class);
        Ui.type(w, 0, "Deburr");
        // Closing by the close box still adds the note, which the wait below needs.
        Ui.closeBox(w);
        Ui.waitFor(() -> Ui.entities(frame).length == 1);
        MarkupEntity note = Ui.entities(frame)[0];
        assertEquals("com.melsanor.markupbean.Markup3DNote", note.getClass().getName());
        return (Note3DSpec) ((MarkupEntityImpl) note).getFullEntitySpec();
    }

    @Test(timeout = 60000)
    public void noteOnAFaceBesideItsFacetDiagonalIsAnchoredWhereClicked() throws Exception {
        // about a pixel beside the diagonal of the box's top, a side of its two facets
        PAN_CtlPoint anchor = note(3, 4.04, 0.5, 1).getPolygon().points[0];
        assertEquals(4.04, anchor.x, 0.02);
        assertEquals(0.5, anchor.y, 0.02);
        // The face lies in the plane z = 1, so only x and y carry the rounding of the pick.
        assertEquals(1, anchor.z, 1e-9);
    }

    @Test(timeout = 60000)
    public void noteAnchoredToAnEdgeIsDrawnThere() throws Exception {
        Note3DSpec spec = note(2, 0.5, 0.02, 1);
        assertEquals(0, spec.getAttachedTo());
        // the anchor lies on the edge y = 0, z = 1 beside the pick
        PAN_CtlPoint anchor = spec.getPolygon().points[0];
        assertEquals(0.5, anchor.x, 0.02);
        // Equality covers all three coordinates, so y = 0 and z = 1 hold exactly.
        assertEquals(new PAN_CtlPoint(anchor.x, 0, 1), anchor);
        // the anchor is drawn where the view shows it
        MarkupBean bean = frame.getActiveVueBean().getMarkupBean();
        PAN_CtlPoint drawn = bean.worldToDevice(bean.projectTo2D(new PAN_CtlPoint(anchor)));
        PAN_CtlPoint shown = client(anchor.x, 0, 1);
        // The drawn point is 2D, so the depth of the view point is cleared before comparing.
        shown.z = 0;
        Ui.assertNear(shown, drawn);
        // the leader is drawn from there to the label, as the view draws its markups
        final BufferedImage image = new BufferedImage(400, 500, BufferedImage.TYPE_INT_RGB);
        EventQueue.invokeAndWait(() -> {
            java.awt.Graphics g = image.getGraphics();
            g.setColor(Color.white);
            g.fillRect(0, 0, 400, 500);
            bean.paint(g);
        });
        // This is the midpoint of the anchor and the label at 300, 400; e.g. (100, 200) gives
        // (200, 300). The 3x3 block around it is checked for ink.
        int x = (int) Math.round((shown.x + 300) / 2), y = (int) Math.round((shown.y + 400) / 2), ink = 0;
        for (int i = -1; i <= 1; i++)
            for (int j = -1; j <= 1; j++)
                ink += (image.getRGB(x + i, y + j) & 0xFFFFFF) != 0xFFFFFF ? 1 : 0;
        assertTrue(ink > 0);
    }

    /** Tools > Measure > the page's choice, with "Add dimensions" ticked. */
    private Window measure(int choice) throws Exception {
        final MrkAction3DMeasure action = (MrkAction3DMeasure) Ui.action(frame, MrkAction3DMeasure.class);
        final AbstractButton item = Ui.menuChoice(frame, MrkAction3DMeasure.class, choice);
        // Selecting the item and firing the action on the event thread stands for the user's menu
        // choice.
        EventQueue.invokeAndWait(() -> {
            item.setSelected(true);
            action.actionPerformed(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, item.getText()));
        });
        Window d = Ui.window(MeasureWithDimensionsDialog.class);
        AbstractButton dimensions = Ui.button(d, "dimensions");
        // Clicked only when unticked, since a click toggles it.
        if (!dimensions.isSelected())
            Ui.clickAndWait(dimensions);
        return d;
    }

    @Test(timeout = 60000)
    public void distanceWithDimensionsShowsTheDistanceOfTwoVertices() throws Exception {
        Window d = measure(1);
        pick(0.01, 0.01, 1);
        // These picks are just inside the corners (0,0,1) and (3,1,1), so the expected distance is
        // sqrt(3^2 + 1^2) = sqrt(10), about 3.1623.
        pick(3.01, 0.99, 1);
        // a click beside the model places the label
        Ui.clickAt(frame, 300, 400, 1);
        Ui.waitFor(() -> Ui.entities(frame).length == 1);
        // the label and the middle of the dimension line are drawn there
        MarkupBean bean = frame.getActiveVueBean().getMarkupBean();
        PAN_CtlPoint[] v = ((MeasureSpec) ((MarkupEntityImpl) Ui.entities(frame)[0]).getFullEntitySpec()).getVertices().points;
        PAN_CtlPoint click = new PAN_CtlPoint(300, 400);
        // Vertex 5 is the label; vertices 3 and 4 are the ends of the dimension line.
        Ui.assertNear(click, bean.worldToDevice(bean.projectTo2D(new PAN_CtlPoint(v[5]))));
        Ui.assertNear(click, bean.worldToDevice(bean.projectTo2D(new PAN_CtlPoint(v[3]).translate(v[4]).scale(0.5))));
        JTabbedPane tabs = (JTabbedPane) Ui.nth(d, JTabbedPane.class, 0);
        JTextField field = (JTextField) Ui.nth((Container) tabs.getSelectedComponent(), JTextField.class, 0);
        // The value is the first word of the field, and the unit follows a space.
        assertEquals(Math.sqrt(10), Double.parseDouble(field.getText().trim().split(" ")[0]), 1e-4);
    }

    @Test(timeout = 60000)
    public void minDistanceWithDimensionsAddsOneDrawnDimension() throws Exception {
        Window d = measure(2);
        JTabbedPane tabs = (JTabbedPane) Ui.nth(d, JTabbedPane.class, 0);
        pick(0.5, 0.5, 1);
        // Radio button 1 of the page is chosen between the two picks.
        Ui.clickAndWait((AbstractButton) Ui.nth((Container) tabs.getSelectedComponent(), JRadioButton.class, 1));
        pick(4, 0.5, 1);
        Ui.waitFor(() -> Ui.entities(frame).length == 1);
        viewer.idle();
        // There is still one entity once idle, so the dimension is not added twice.
        assertEquals(1, Ui.entities(frame).length);
        PAN_CtlPoint[] v = ((MeasureSpec) ((MarkupEntityImpl) Ui.entities(frame)[0]).getFullEntitySpec()).getVertices().points;
        assertEquals(6, v.length);
        // The cube's side x = 1 and the box's side x = 3 are 2 apart.
        assertEquals(2, v[0].distanceFrom(v[1]), 1e-6);
    }

    @Test(timeout = 60000)
    public void angleWithDimensionsAddsTheAngleOfThreeVertices() throws Exception {
        measure(5);
        pick(0.99, 0.01, 1);
        pick(0.01, 0.01, 1);
        // Three corners of the cube's top make a right angle at the middle pick.
        pick(0.01, 0.99, 1);
        Ui.clickAt(frame, 300, 400, 1);
        Ui.waitFor(() -> Ui.entities(frame).length == 1);
        assertEquals("com.melsanor.markupbean.Markup3DAngle", Ui.entities(frame)[0].getClass().getName());
    }
}
