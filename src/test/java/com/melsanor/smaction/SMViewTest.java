/*
 * Opens sample.stl for each test and drives the 3D menu items that change the view: coordinate
 * systems, recentring, zoom and its history, perspective, select mode, named views and model
 * import. Positions are checked through client(), which projects a world point to the client area;
 * a recentred point lands at (200, 150).
 */
package com.melsanor.smaction;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melsanor.core.CoordinateSystem;
import com.melsanor.core.DocID;
import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.jvue3d.VueEntity;
import com.melsanor.smaction.dialogs.SMVueCoordinateSystemDialog;
import com.melsanor.vueaction.dialogs.DocumentListDialog;

import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

/** How the 3D menu moves the view of sample.stl, its coordinate systems, views and imports. */
public class SMViewTest {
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

    /** The client point of the world point. */
    private PAN_CtlPoint client(double x, double y, double z) {
        return sm.ctl().worldToClient(new PAN_CtlPoint(x, y, z), null);
    }

    @Test
    public void newCoordinateSystemAtTheSelectionBecomesActive() throws Exception {
        sm.select(new VueEntity[] {sm.part(1)});
        Sm3D.click(sm.item(SMActionCoordinateSystem.class, "Coordinate Systems..."));
        final VueBasicDialog d = (VueBasicDialog) Sm3D.dialog(SMVueCoordinateSystemDialog.class);
        // Button 2 adds a system named through the input answer Box CS. The list then holds two
        // systems with the new one at index 1, and button 5 makes the selected one active.
        Sm3D.click((AbstractButton) d.getButton(2));
        Sm3D.input("Box CS");
        final JList list = (JList) Sm3D.find(d, JList.class);
        assertEquals(2, list.getModel().getSize());
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                list.setSelectedIndex(1);
            }
        });
        Sm3D.click((AbstractButton) d.getButton(5));
        CoordinateSystem active = sm.ctl().getCoordinateSystem().getActiveSystem();
        assertEquals("Box CS", active.getName());
        // The new system sits at the centre of the selected box, (4, 0.5, 0.5).
        assertEquals(new PAN_CtlPoint(4, 0.5, 0.5), active.getPosition(null));
    }

    @Test
    public void recenterSelectedPutsThePinInTheMiddle() throws Exception {
        sm.select(new VueEntity[] {sm.part(2)});
        Sm3D.click(sm.item(SMActionRecenterSelected.class, "Recenter Selected"));
        sm.sync();
        PAN_CtlPoint pin = client(1, 0.5, 0.5);
        // The pin's centre (1, 0.5, 0.5) lands at the middle point (200, 150).
        assertEquals(200, pin.x, 1e-6);
        assertEquals(150, pin.y, 1e-6);
    }

    @Test
    public void zoomToSelectionAndBack() throws Exception {
        PAN_CtlRange whole = sm.ctl().getViewExtents(null);
        sm.select(new VueEntity[] {sm.part(0)});
        Sm3D.click(sm.item(SMActionZoomSel.class, "Zoom to Selection"));
        sm.sync();
        // Zooming to the unit cube leaves less than half the full view's width and puts the cube's
        // centre at x 200.
        assertTrue(sm.ctl().getViewExtents(null).width() < whole.width() / 2);
        assertEquals(200, client(0.5, 0.5, 0.5).x, 1e-6);
        AbstractButton previous = sm.item(SMActionZoomPrv.class, "Previous View");
        assertTrue(previous.isEnabled());
        Sm3D.click(previous);
        sm.sync();
        // Previous View restores the saved extents within 1e-9 and is then disabled, since no
        // older view is left.
        assertTrue(sm.ctl().getViewExtents(null).equals(whole, 1e-9));
        assertFalse(previous.isEnabled());
    }

    @Test
    public void perspectiveFollowsEachClickFromAFreshProfile() throws Exception {
        AbstractButton item = sm.item(SMActionPerspective.class, "Perspective");
        for (int i = 0; i < 2; i++) {
            Sm3D.click(item);
            sm.sync();
            boolean on = i == 0;
            assertEquals(on, item.isSelected());
            assertEquals(on, sm.ctl().getCamera().isPerspectiveView());
            // The default passed is the opposite of the expected value, so the assert passes only
            // when the profile holds the setting. The first click turns perspective on and the
            // second turns it off.
            assertEquals(on, sm.bean.getProfile().getBoolean("SMView", "Perspective", !on));
        }
    }

    @Test
    public void selectModeOfA3DPagePicksThePartClicked() throws Exception {
        assertTrue(sm.item(SMActionSelect.class, "Select").isSelected());
        sm.pick(new PAN_CtlPoint(4, 0.5, 1));
        // A pick on the box's top selects its first child rather than the part itself.
        assertArrayEquals(new VueEntity[] {sm.part(1).getChildren()[0]}, sm.ctl().getSelector().get());
    }

    @Test
    public void namedViewIsShownAgain() throws Exception {
        PAN_CtlRange home = sm.ctl().getViewExtents(null);
        // The current view is saved under the name Home before the zoom changes it; the Home item
        // later brings it back.
        Sm3D.click(sm.item(null, "New View..."));
        Sm3D.input("Home");
        sm.select(new VueEntity[] {sm.part(2)});
        Sm3D.click(sm.item(SMActionZoomSel.class, "Zoom to Selection"));
        sm.sync();
        assertFalse(sm.ctl().getViewExtents(null).equals(home, 1e-6));
        Sm3D.click(sm.item(null, "Home"));
        Thread.sleep(1000);
        sm.sync();
        assertTrue(sm.ctl().getViewExtents(null).equals(home, 1e-6));
    }

    @Test
    public void importedModelJoinsTheTree() throws Exception {
        Files.copy(new File("stubs/docs/sample.stl").toPath(), new File(sm.viewer.docs, "other.stl").toPath());
        final SMActionFileImportModel action = (SMActionFileImportModel) sm.action(SMActionFileImportModel.class);
        // invokeLater, unlike invokeAndWait, lets the test thread go on and find the document list
        // dialog the action opens.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                action.choiceAction(0);
            }
        });
        final DocumentListDialog d = (DocumentListDialog) Sm3D.dialog(DocumentListDialog.class);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // other.stl is added as the chosen document and confirmed with button 0; the
                // import runs as jobs, hence the idle wait.
                d.addDocIDs(new DocID[] {new DocID("other.stl")});
            }
        });
        Sm3D.click((AbstractButton) d.getButton(0));
        sm.bean.getRootJobGroup().waitIdle(10000);
        assertEquals(1, sm.ctl().getImportedModels().length);
        // After the reload, the root's first two children read as sample and other.
        sm = sm.reload();
        assertEquals("sample other", sm.model.getChildren()[0] + " " + sm.model.getChildren()[1]);
    }
}
