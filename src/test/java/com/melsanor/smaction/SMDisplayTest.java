/*
 * Drives the 3D viewer's menu items and dialogs through Swing and then checks the entity
 * attributes and profile values they leave behind. Each test gets a fresh Sm3D session from open
 * and gives it back in close. Changes to dialog components run inside
 * SwingUtilities.invokeAndWait, so they happen on the event thread as a user's input would.
 * Results are read either from the model's or a part's entity attributes, or by pointing a profile
 * reader such as LightProfile or PMIProfile at the bean's profile.
 */
package com.melsanor.smaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melsanor.common.PMIProfile;
import com.melsanor.dialogs.TreePageDialog;
import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.jvue.Ui;
import com.melsanor.jvue3d.VueEntity;
import com.melsanor.jvue3d.VueEntityAttributes;
import com.melsanor.jvue3d.VueModelAttributes;
import com.melsanor.smaction.dialogs.SMVueColorDialog;
import com.melsanor.smaction.dialogs.SMVueLightDialog;
import com.melsanor.smaction.dialogs.SMVuePMIFilterDialog;
import com.melsanor.smaction.dialogs.SMVueTransparencyDialog;
import com.melsanor.smaction.profiles.LightProfile;
import com.melsanor.vueaction.VueActionOptionsConfiguration;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;

import javax.media.opengl.GLJPanel;
import javax.swing.AbstractButton;
import javax.swing.JColorChooser;
import javax.swing.JSlider;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

/** How the 3D menu shows the parts of sample.stl: render mode, colour, transparency, lights, PMI filter; the 3D options. */
public class SMDisplayTest {
    /**
     * Bounds each test to 60 seconds, so a dialog that never shows fails the test instead of
     * hanging the run.
     */
    @Rule
    public Timeout timeout = Timeout.seconds(60);
    /**
     * Replaced for every test by open, so no test sees another's selection, dialogs or attributes.
     */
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
    public void wireframeOfTheWholeModelIsKeptInTheProfile() throws Exception {
        // Render mode 4 is then expected in two places: the model's entity attributes and the
        // SMView section of the profile.
        Sm3D.click(sm.item(SMActionRenderModes.class, "Wireframe"));
        sm.sync();
        // The Integer is boxed because getUserAttribute returns an Object and assertEquals
        // compares by equals, so an int 4 would be boxed anyway but a Long 4 would not match.
        assertEquals(new Integer(4), sm.model.getEntityAttributes().getUserAttribute(VueEntityAttributes.ATTRIB_RENDERMODE));
        // The default of 0 differs from the expected 4, so a missing key fails instead of passing
        // by chance.
        assertEquals(4, sm.bean.getProfile().getInteger("SMView", "CurrentRenderMode", 0));
    }

    @Test
    public void meshResolutionIsNotSupportedAndCopyStaysOff() throws Exception {
        Sm3D.click(sm.item(SMActionMeshResolution.class, "High"));
        // The test expects answer to close the message box with OK and give back the text it
        // showed.
        assertEquals("Sorry! Mesh resolution settings not supported yet...", Sm3D.answer("OK"));
        sm.select(new VueEntity[] {sm.part(0)});
        // A single selected part still leaves Copy disabled.
        assertFalse(sm.item(SMActionCopy.class, "Copy").isEnabled());
    }

    @Test
    public void colorDialogPaintsTheSelection() throws Exception {
        // Only part 1 is selected, so part 0 serves as the control that must keep no colour of its
        // own.
        sm.select(new VueEntity[] {sm.part(1)});
        Sm3D.click(sm.item(SMActionEntityColor.class, "Color..."));
        final Dialog d = Sm3D.dialog(SMVueColorDialog.class);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                ((JColorChooser) Sm3D.find(d, JColorChooser.class)).setColor(Color.red);
            }
        });
        // Button 0 of the dialog applies the chosen colour, and sync runs before the attribute is
        // read.
        Sm3D.click((AbstractButton) ((VueBasicDialog) d).getButton(0));
        sm.sync();
        assertEquals(Color.red, sm.part(1).getEntityAttributes().getUserAttribute(VueEntityAttributes.ATTRIB_COLOR));
        // Null means part 0 never received a colour attribute.
        assertEquals(null, sm.part(0).getEntityAttributes().getUserAttribute(VueEntityAttributes.ATTRIB_COLOR));
    }

    @Test
    public void transparencySliderClearsTheSelection() throws Exception {
        sm.select(new VueEntity[] {sm.part(2)});
        Sm3D.click(sm.item(SMActionTransparency.class, "Transparency..."));
        final JSlider slider = (JSlider) Sm3D.find(Sm3D.dialog(SMVueTransparencyDialog.class), JSlider.class);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // On a 0 to 100 slider this sets 25, and the test expects a transparency of 0.75
                // from it; the value is a quarter of the span only when the minimum is 0.
                slider.setValue((slider.getMinimum() + slider.getMaximum()) / 4);
            }
        });
        // No button is pressed, so the slider must apply the value at once; the 0.01 tolerance
        // absorbs slider rounding.
        assertEquals(0.75, ((Double) sm.part(2).getEntityAttributes().getUserAttribute(VueEntityAttributes.ATTRIB_TRANSPARENCY))
            .doubleValue(), 0.01);
    }

    @Test
    public void ambientLightIsKeptInTheProfile() throws Exception {
        Sm3D.click(sm.item(SMActionLight.class, "Lighting..."));
        final Dialog d = Sm3D.dialog(SMVueLightDialog.class);
        final JSlider slider = (JSlider) Sm3D.find(d, JSlider.class);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // Adds a fifth of the span to the minimum, for example 20 on a 0 to 100 slider,
                // which should give an ambient light of 0.2.
                slider.setValue(slider.getMinimum() + (slider.getMaximum() - slider.getMinimum()) / 5);
            }
        });
        // Checked live on the controller before the dialog closes, then again from the profile
        // after button 1.
        assertEquals(0.2, sm.ctl().getLighting().getAmbientLight(), 0.01);
        Sm3D.click((AbstractButton) ((VueBasicDialog) d).getButton(1));
        // A fresh LightProfile sized to the controller's maximum sources reads back what button 1
        // stored; the light count above 0 shows the light list was written too.
        LightProfile kept = new LightProfile(sm.ctl().getLighting().getMaxSources());
        kept.readProfile(sm.bean.getProfile());
        assertEquals(0.2, kept.getAmbientLight(), 0.01);
        assertTrue(kept.getLightCount() > 0);
    }

    /** The preview's popup offers Create Light while a light slot is free, and no longer once all are taken. */
    @Test
    public void createLightIsOfferedWhileASlotIsFree() throws Exception {
        Sm3D.click(sm.item(SMActionLight.class, "Lighting..."));
        final Component canvas = Sm3D.find(Sm3D.dialog(SMVueLightDialog.class), GLJPanel.class);
        // Runs once per light slot and clicks Create Light only while it is enabled, so every slot
        // ends up taken however many lights existed at the start.
        for (int i = 0; i < sm.ctl().getLighting().getMaxSources(); i++) {
            AbstractButton create = createLight(canvas);
            if (create.isEnabled())
                Sm3D.click(create);
        }
        // One more right click must now offer the item disabled.
        assertFalse(createLight(canvas).isEnabled());
    }

    /** The Create Light item of the popup that a right click on the light preview opens. */
    private static AbstractButton createLight(final Component canvas) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // A MOUSE_CLICKED event with BUTTON3 at (20, 20), a click count of 1 and
                // popupTrigger false, dispatched straight to the canvas on the event thread.
                canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 20, 20, 1, false,
                        MouseEvent.BUTTON3));
            }
        });
        // Every open window is searched rather than only the dialog, since a popup can be shown in
        // a window of its own.
        Window[] windows = Window.getWindows();
        for (int i = 0; i < windows.length; i++) {
            AbstractButton create = windows[i].isShowing() ? Sm3D.button(windows[i], "Create Light") : null;
            if (create != null && create.isShowing())
                return create;
        }
        // No showing window held a showing Create Light item.
        throw new AssertionError("no light popup");
    }

    @Test
    public void optionsHaveThe3DPagesAndKeepTheirSettingsInTheProfile() throws Exception {
        Sm3D.click(sm.item(VueActionOptionsConfiguration.class, null));
        final VueBasicDialog d = (VueBasicDialog) Sm3D.dialog(TreePageDialog.class);
        final JTree pages = (JTree) Sm3D.find(d, JTree.class);
        // getRowCount counts only the rows shown, so the Miscellaneous page must be reachable
        // without expanding any node.
        SwingUtilities.invokeAndWait(() -> {
            for (int i = 0; i < pages.getRowCount(); i++)
                if ("Miscellaneous".equals(String.valueOf(pages.getPathForRow(i).getLastPathComponent())))
                    pages.setSelectionRow(i);
        });
        AbstractButton axes = Sm3D.button(d, "Show global axes");
        assertTrue(axes.isShowing());
        // The line expected after the toggle: a box ticked now must be saved as 0, an empty one as
        // 1.
        String kept = "ShowGlobalAxes=" + (axes.isSelected() ? "0" : "1");
        Sm3D.click(axes);
        Sm3D.click((AbstractButton) d.getButton(0));
        // The profile file is profiles/<user name>.ini in the parent directory of the viewer's
        // docs directory.
        File ini = new File(sm.viewer.docs.getParentFile(), "profiles/" + System.getProperty("user.name") + ".ini");
        // Polled, because the file may be written after the dialog has closed.
        Ui.waitFor(() -> ini.isFile() && new String(Files.readAllBytes(ini.toPath()), "UTF-8").indexOf(kept) >= 0);
    }

    @Test
    public void pmiFilterKeepsTheTreeVisibilityInTheProfile() throws Exception {
        final SMActionPMI action = (SMActionPMI) sm.action(SMActionPMI.class);
        // invokeLater rather than invokeAndWait, so the test thread stays free to find and drive
        // the dialog even while the call that shows it blocks.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                action.choiceAction(0);
            }
        });
        Dialog d = Sm3D.dialog(SMVuePMIFilterDialog.class);
        // None, then OK; only entry 3 of the tree visibility array is checked, both in the profile
        // and on the model.
        Sm3D.click(Sm3D.button(d, "None"));
        Sm3D.click(Sm3D.button(d, "OK"));
        PMIProfile kept = new PMIProfile();
        kept.setProfile(sm.bean.getProfile());
        assertFalse(kept.getTreeVisibility()[3]);
        assertFalse(((boolean[]) sm.model.getEntityAttributes().getUserAttribute(VueModelAttributes.ATTRIB_PMI_TREE_VISIBILITY))[3]);
    }
}
