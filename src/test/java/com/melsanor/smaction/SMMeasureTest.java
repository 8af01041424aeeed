/*
 * Opens the measure page named by a Tools menu item, picks world points on sample.stl and reads
 * the numbers the page shows; a separate test runs the interference check twice. page() stores the
 * dialog that value() searches, so page() must run before any value(). value() polls the text
 * fields of the selected tab, taken in the order they are found, until the chosen field is
 * non-empty. The asserts place a unit cube at x 0 to 1 and the box at x 3 to 5, y 0 to 1, z 0 to
 * 1.
 */
package com.melsanor.smaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.jvue3d.VueEntity;
import com.melsanor.smaction.dialogs.MeasureDialog;
import com.melsanor.smaction.dialogs.SMVueCollisionDetection;

import java.awt.Container;
import java.awt.Dialog;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

/**
 * The values of the measure pages (Tools menu) picked near the corners and on the edges of
 * sample.stl, and its interference check (the cube holds the pin, the box stands apart).
 */
public class SMMeasureTest {
    @Rule
    public Timeout timeout = Timeout.seconds(60);
    private Sm3D sm;
    private Dialog dialog;

    @Before
    public void open() throws Exception {
        sm = Sm3D.open();
    }

    @After
    public void close() throws Exception {
        sm.close();
    }

    private void page(String item) throws Exception {
        Sm3D.click(sm.item(SMActionMeasure.class, item));
        dialog = Sm3D.dialog(MeasureDialog.class);
    }

    private void pick(double x, double y, double z) throws Exception {
        sm.pick(new PAN_CtlPoint(x, y, z));
    }

    /** The number in the field of the page shown, waiting up to 5 s for one. */
    private double value(int field) throws Exception {
        JTabbedPane tabs = (JTabbedPane) Sm3D.find(dialog, JTabbedPane.class);
        String text = "";
        // The update clause runs i++ before the sleep, so the first retry comes at once and later
        // retries come after 50 ms; 100 tries make about 5 s.
        for (int i = 0; i < 100 && text.length() == 0; i++, Thread.sleep(i == 1 ? 0 : 50)) {
            sm.sync();
            Vector fields = Sm3D.all((Container) tabs.getSelectedComponent(), JTextField.class, new Vector());
            text = ((JTextField) fields.elementAt(field)).getText().trim();
        }
        // Only the first word is parsed, which drops any unit after the number; text still empty
        // after the last try makes parseDouble throw.
        return Double.parseDouble(text.split(" ")[0]);
    }

    @Test
    public void distanceOfTwoCorners() throws Exception {
        page("Distance");
        // The picks sit a hundredth inside the corners (0, 0, 1) and (3, 1, 1), and exact results
        // mean they snap: the distance is sqrt(3² + 1²) = sqrt(10), with parts 3, 1 and 0.
        pick(0.01, 0.01, 1);
        pick(3.01, 0.99, 1);
        assertEquals(Math.sqrt(10), value(0), 1e-4);
        assertEquals(3, value(1), 1e-4);
        assertEquals(1, value(2), 1e-4);
        assertEquals(0, value(3), 1e-4);
    }

    @Test
    public void lengthOfAnEdge() throws Exception {
        page("Length");
        // This edge of the box's top runs along y = 0 from x 3 to 5, so its length is 2.
        pick(4, 0.01, 1);
        assertEquals(2, value(0), 1e-4);
    }

    @Test
    public void lengthOfAnEdgePickedNearACorner() throws Exception {
        page("Length");
        // about a pixel from the corner (3, 0, 1): the side of the top's facet from it, along y = 0
        pick(3.02, 0.01, 1);
        assertEquals(2, value(0), 1e-4);
    }

    @Test
    public void arcThroughThreeCorners() throws Exception {
        page("Arc");
        pick(3.01, 0.01, 1);
        pick(4.99, 0.01, 1);
        pick(4.99, 0.99, 1);
        // The first and third picks end the hypotenuse of a right triangle, which is the circle's
        // diameter, so the arc through the middle pick spans 180 degrees. From the raw picks the
        // radius is about 1.105; snapped corners would give sqrt(5)/2 ≈ 1.118, which is still
        // inside the 0.02 tolerance.
        assertEquals(Math.sqrt(1.98 * 1.98 + 0.98 * 0.98) / 2, value(0), 0.02);
        assertEquals(180, value(2), 1);
    }

    @Test
    public void angleAtACorner() throws Exception {
        page("Angle");
        pick(3.01, 0.01, 1);
        pick(4.99, 0.01, 1);
        pick(4.99, 0.99, 1);
        // The picks near (3, 0), (5, 0) and (5, 1) meet at the corner (5, 0, 1) in a right angle.
        assertEquals(90, value(0), 1);
    }

    @Test
    public void surfaceOfAPart() throws Exception {
        page("Surface");
        Sm3D.click(Sm3D.button(dialog, "Entity"));
        pick(0.25, 0.5, 1);
        // In Entity mode, one pick on the cube's top measures the whole cube: 6 unit faces give 6.
        assertEquals(6, value(0), 1e-4);
    }

    @Test
    public void surfaceOfFacesPickedAddsUpWhenCumulative() throws Exception {
        page("Surface");
        Sm3D.click(Sm3D.button((Container) ((JTabbedPane) Sm3D.find(dialog, JTabbedPane.class)).getSelectedComponent(), "Cumulative"));
        // the two facets of the cube's top, each once its data has come
        pick(0.25, 0.5, 1);
        sm.bean.getRootJobGroup().waitIdle(10000);
        // Each of the top's two facets is half the unit square, so the sum goes from 0.5 to 1.
        // Waiting for idle jobs after each pick lets that pick's data arrive before the value is
        // read.
        assertEquals(0.5, value(0), 1e-4);
        pick(0.75, 0.25, 1);
        sm.bean.getRootJobGroup().waitIdle(10000);
        assertEquals(1, value(0), 1e-4);
    }

    @Test
    public void vertexCoordinates() throws Exception {
        page("Vertex");
        pick(3.01, 0.99, 1);
        // x and y follow the raw pick within 0.02, while z is exactly the top at 1.
        assertEquals(3.01, value(0), 0.02);
        assertEquals(0.99, value(1), 0.02);
        assertEquals(1, value(2), 1e-4);
    }

    @Test
    public void vertexOnTopOfATallPart() throws Exception {
        sm.close();
        sm = Sm3D.open("stack.stl");
        page("Vertex");
        pick(0.01, 0.99, 4);
        assertEquals(4, value(2), 1e-4);
        Sm3D.click(sm.item(SMActionPerspective.class, "Perspective"));
        sm.sync();
        assertTrue(sm.ctl().getCamera().isPerspectiveView());
        // In perspective the extents start above z 0. The points at (5, 1) with z 0 and z 4 must
        // both get a depth strictly between 0 and 1 before the second pick is checked.
        assertTrue(sm.ctl().getViewExtents(null).min.z > 0);
        for (int z = 0; z <= 4; z += 4) {
            double depth = sm.ctl().worldToClient(new PAN_CtlPoint(5, 1, z), null).z;
            assertTrue(depth > 0 && depth < 1);
        }
        pick(0.99, 0.01, 4);
        assertEquals(0.99, value(0), 0.02);
        assertEquals(4, value(2), 1e-4);
    }

    @Test
    public void minimumDistanceOfTwoParts() throws Exception {
        page("Minimum Distance");
        pick(0.25, 0.5, 1);
        Sm3D.click((AbstractButton) Sm3D.all(dialog, javax.swing.JRadioButton.class, new Vector()).elementAt(1));
        pick(4, 0.5, 1);
        // The cube ends at x 1 and the box starts at x 3, so the gap between the two picked parts
        // is 2.
        assertEquals(2, value(0), 1e-4);
    }

    @Test
    public void interferenceCheckFindsOnlyTheOverlappingParts() throws Exception {
        Sm3D.click(sm.item(SMActionCollisionDetection.class, "Interference Check..."));
        VueBasicDialog d = (VueBasicDialog) Sm3D.dialog(SMVueCollisionDetection.class);
        JTable table = (JTable) Sm3D.find(d, JTable.class);
        // Run with nothing selected, the check lists one pair, cube and pin; run again with only
        // the box selected, it lists none.
        run(d);
        assertEquals(1, table.getRowCount());
        assertEquals("cube pin", table.getValueAt(0, 0) + " " + table.getValueAt(0, 1));
        sm.select(new VueEntity[] {sm.part(1)});
        run(d);
        assertEquals(0, table.getRowCount());
    }

    /**
     * Button 1 starts the check, which runs as jobs; the idle wait and sync let the table fill
     * before its rows are counted.
     */
    private void run(VueBasicDialog d) throws Exception {
        Sm3D.click((AbstractButton) d.getButton(1));
        sm.bean.getRootJobGroup().waitIdle(10000);
        sm.sync();
    }
}
