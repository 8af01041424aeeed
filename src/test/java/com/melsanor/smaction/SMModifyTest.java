/*
 * Moves parts of sample.stl through the Transform dialog, a drag on the manipulator, the Explode
 * slider and the Part Alignment dialog. Each test then reads a part's new bounding box through
 * box(). The box starts at x 3 to 5 and the cube at x 0 to 1, so each expected minimum is one of
 * these plus the move.
 */
package com.melsanor.smaction;

import static org.junit.Assert.assertEquals;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.jvue3d.Vue3DUtil;
import com.melsanor.jvue3d.VueEntity;
import com.melsanor.smaction.dialogs.AssemblyExplodeDialog;
import com.melsanor.smaction.dialogs.PartAlignmentDialog;
import com.melsanor.smaction.dialogs.SMVueTransformDialog;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

/** What the 3D menu moves: transform, manipulator, explode and part alignment on sample.stl. */
public class SMModifyTest {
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

    private PAN_CtlRange box(int part) {
        return Vue3DUtil.getBoundingBox(new VueEntity[] {sm.part(part)});
    }

    @Test
    public void transformDialogMovesTheSelection() throws Exception {
        sm.select(new VueEntity[] {sm.part(1)});
        Sm3D.click(sm.item(SMActionTransform.class, "Apply..."));
        final Dialog d = Sm3D.dialog(SMVueTransformDialog.class);
        // Text field 4 gets 2, which moves the box's min x from 3 to 5 while the cube stays at 0.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                ((JTextField) Sm3D.all(d, JTextField.class, new Vector()).elementAt(4)).setText("2");
            }
        });
        Sm3D.click((AbstractButton) ((VueBasicDialog) d).getButton(0));
        assertEquals(5, box(1).getMinX(), 1e-6);
        assertEquals(0, box(0).getMinX(), 1e-6);
    }

    @Test
    public void manipulatorAxisDragsTheSelection() throws Exception {
        sm.select(new VueEntity[] {sm.part(1)});
        Sm3D.click(sm.item(SMActionManipulator.class, "Manipulator"));
        sm.sync();
        PAN_CtlPoint a = sm.ctl().clientToWorld(new PAN_CtlPoint(0, 0), null);
        // The world distance between client points one pixel apart is the world size of a pixel,
        // so length is 60 pixels in world units at the current zoom.
        double length = 60 * a.distanceFrom(sm.ctl().clientToWorld(new PAN_CtlPoint(1, 0), null));
        // The press lands 60 pixels along +x from the box centre (4, 0.5, 0.5) and the drag goes
        // 60 pixels further. Min x goes from 3 to 3 + length while min z stays 0, so the box moves
        // along x only.
        PAN_CtlPoint from = sm.ctl().worldToClient(new PAN_CtlPoint(4 + length, 0.5, 0.5), null);
        PAN_CtlPoint to = sm.ctl().worldToClient(new PAN_CtlPoint(4 + 2 * length, 0.5, 0.5), null);
        final Component area = sm.bean.getClientArea();
        final int[] xy = {(int) from.x, (int) from.y, (int) to.x, (int) to.y};
        // Press, drag and release are dispatched in that order on the event thread; the release
        // carries no button mask.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                long t = System.currentTimeMillis();
                int b = InputEvent.BUTTON1_DOWN_MASK;
                area.dispatchEvent(new MouseEvent(area, MouseEvent.MOUSE_PRESSED, t, b, xy[0], xy[1], 1, false, MouseEvent.BUTTON1));
                area.dispatchEvent(new MouseEvent(area, MouseEvent.MOUSE_DRAGGED, t, b, xy[2], xy[3], 1, false, MouseEvent.BUTTON1));
                area.dispatchEvent(new MouseEvent(area, MouseEvent.MOUSE_RELEASED, t, 0, xy[2], xy[3], 1, false, MouseEvent.BUTTON1));
            }
        });
        assertEquals(3 + length, box(1).getMinX(), 0.05);
        assertEquals(0, box(1).getMinZ(), 1e-6);
    }

    @Test
    public void explodeMovesThePartsAwayFromTheCentre() throws Exception {
        Sm3D.click(sm.item(SMActionExplode.class, "Explode..."));
        final JSlider slider = (JSlider) Sm3D.find(Sm3D.dialog(AssemblyExplodeDialog.class), JSlider.class);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                slider.setValue(slider.getMaximum() * 2 / 3);
            }
        });
        // At two thirds of the slider the box moves from x 3 to 4.5 and the cube from 0 to -2,
        // away from each other.
        assertEquals(4.5, box(1).getMinX(), 1e-3);
        assertEquals(-2, box(0).getMinX(), 1e-3);
        // A second click on the item puts the box back at x 3.
        Sm3D.click(sm.item(SMActionExplode.class, "Explode..."));
        sm.sync();
        assertEquals(3, box(1).getMinX(), 1e-6);
    }

    @Test
    public void alignmentPutsThePinOnTheCube() throws Exception {
        Sm3D.click(sm.item(SMActionPartAlignment.class, "Part Alignment..."));
        Dialog d = Sm3D.dialog(PartAlignmentDialog.class);
        // The first pick is the target point on the cube's top at z 1, the second a point of the
        // pin at z 0.75.
        sm.pick(new PAN_CtlPoint(0.25, 0.5, 1));
        sm.pick(new PAN_CtlPoint(1.25, 0.5, 0.75));
        Sm3D.click((AbstractButton) ((VueBasicDialog) d).getButton(0));
        Thread.sleep(800);
        sm.sync();
        PAN_CtlRange pin = box(2);
        // After alignment the pin's top is at z 1 and its min corner is near (-0.5, 0.25).
        assertEquals(-0.5, pin.getMinX(), 0.02);
        assertEquals(0.25, pin.getMinY(), 0.02);
        assertEquals(1, pin.getMaxZ(), 1e-6);
    }
}
