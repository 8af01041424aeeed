/*
 * Each test opens its own file through open(), sample.brd or sample.stl, and the viewer is closed
 * after every test. Selection is checked two ways. assertSelected compares the selector and
 * highlight arrays once queued events have run. lit() counts pixels of the selection colour in a
 * full-page render. The row and tab helpers wait because tables and tabs fill after the viewer
 * opens.
 */
package com.melsanor.ecadaction;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melsanor.common.EcadConfiguration;
import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.core.RenderOptions;
import com.melsanor.gui.SMessageWindow;
import com.melsanor.jvue.Viewer;
import com.melsanor.jvue2d.Vue2DEntity;
import com.melsanor.model.PointTransformer;
import com.melsanor.model.RemoteSession;
import com.melsanor.model.Streaming3DLoader;
import com.melsanor.util.Resources;
import com.melsanor.vuebean.Vue2DController;
import com.melsanor.vuebean.VueBean;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.awt.event.MouseEvent;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Test;

/** The ECAD jobs that find and select the entities of sample.brd, from the ECAD mode's menus and tabs. */
public class EcadNavigationTest {
    private Viewer viewer;
    /**
     * Set by open(), which each test must call before touching the viewer or controller.
     */
    private Vue2DController con;

    private void open(String file) throws Exception {
        viewer = Viewer.open(file);
        con = viewer.bean().getController().get2DController();
    }

    @After
    public void close() throws Exception {
        viewer.close();
    }

    private Vue2DEntity entity(String type, String name) {
        return con.getEntity(type, name);
    }

    /** The row whose first cell reads the text, waited for. */
    private static int row(final JTable table, final String text) throws Exception {
        // The last row whose first cell reads the text wins, and the wait lasts until at least one
        // row matches.
        final int[] found = { -1 };
        Ui.waitFor(new Callable() {
            public Object call() {
                for (int i = 0; i < table.getRowCount(); i++)
                    if (text.equals(String.valueOf(table.getValueAt(i, 0))))
                        found[0] = i;
                return Boolean.valueOf(found[0] >= 0);
            }
        });
        return found[0];
    }

    private void assertSelected(Object[] entities) throws Exception {
        // Settling first lets events queued by the selection run before the arrays are read.
        Ui.settle();
        // Selector and highlight must both hold the same entities in the same order.
        assertArrayEquals(entities, con.getSelector().get());
        assertArrayEquals(entities, con.getHighlight().get());
    }

    /** Waits until the page drawn whole shows pixels in the ECAD selection colour, or none. */
    private void assertLit(final boolean shown) throws Exception {
        Ui.waitFor(new Callable() {
            public Object call() throws Exception {
                // This reads as (lit() > 0) == shown. It waits for some lit pixels when shown is
                // true and for none when it is false.
                return Boolean.valueOf(lit() > 0 == shown);
            }
        });
    }

    /** The pixels of the page drawn whole on 400 x 300 in the ECAD selection colour. */
    private int lit() throws Exception {
        final BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        final RenderOptions options = new RenderOptions();
        // The whole page is mapped onto the whole 400 x 300 image.
        options.setSource(viewer.bean().getPageSize());
        options.setDestination(new PAN_CtlRange(0, 0, 400, 300));
        Ui.now(new Runnable() {
            public void run() {
                viewer.bean().renderOntoGraphics(image.getGraphics(), options);
            }
        });
        // The mask drops the alpha byte, so only exact RGB matches with the selection colour are
        // counted, over all 120000 pixels.
        int n = 0, color = new EcadConfiguration().getSelectionColor() & 0xFFFFFF;
        for (int x = 0; x < 400; x++)
            for (int y = 0; y < 300; y++)
                n += (image.getRGB(x, y) & 0xFFFFFF) == color ? 1 : 0;
        return n;
    }

    /**
     * E1: a part chosen in the Components tab is selected with its pins listed; a right-click on another part's row
     * selects that part for the popup; a net selected on the drawing is chosen in the Nets tab.
     */
    @Test
    public void componentsAndNetsTabsFollowTheSelection() throws Exception {
        open("sample.brd");
        final Component components = Ui.tab(viewer.frame(), "ECAD_COMPONENTS");
        // In the Components panel, the first table lists parts and the second lists the pins of
        // the chosen part.
        JTable parts = (JTable) Ui.find((Container) components, JTable.class, null, 0);
        JTable pins = (JTable) Ui.find((Container) components, JTable.class, null, 1);
        int u1 = row(parts, "U1");
        Ui.now(new Runnable() {
            public void run() {
                ((JTabbedPane) components.getParent()).setSelectedComponent(components);
            }
        });
        Ui.select(parts, u1);
        assertSelected(new Object[] {entity("Component Instance", "U1")});
        assertLit(true);
        // U1 lists 4 pins here, while R1 below lists 2.
        assertEquals(4, pins.getRowCount());
        // A right-click on R1's row must both open the ECADENTITY popup and move the selection to
        // R1.
        Ui.rightClick(parts, row(parts, "R1"));
        assertTrue(((Component) viewer.frame().getPopupMenu("ECADENTITY")).isShowing());
        assertSelected(new Object[] {entity("Component Instance", "R1")});
        assertEquals(2, pins.getRowCount());

        JTable nets = (JTable) Ui.find((Container) Ui.tab(viewer.frame(), "ECAD_NETS"), JTable.class, null, 0);
        // GND is selected from the drawing side, and the Nets table must follow that selection.
        con.getSelector().set(new Vue2DEntity[] {entity("Net", "GND")}, "local_select");
        Ui.settle();
        assertEquals(row(nets, "GND"), nets.getSelectedRow());
        // With the highlight cleared, the render must show no pixels of the selection colour.
        con.getHighlight().set(null);
        assertLit(false);
    }

    /** E1: once a 3D model is in (loaded as Streaming3DLoader.init does after its OpenGL check) the Components and Nets tabs go. */
    @Test
    public void modelPageHasNoComponentsTab() throws Exception {
        open("sample.stl");
        JTabbedPane tabs = (JTabbedPane) Ui.tab(viewer.frame(), "ECAD_COMPONENTS").getParent();
        VueBean bean = viewer.bean();
        // The model is built by reflection: a PointTransformer on a new loader, with its tree fed
        // from the server's 3D tree. Setting it on the bean must remove both ECAD tabs.
        Streaming3DLoader loader = new Streaming3DLoader(new RemoteSession(bean, bean.getServerControl(), bean.getDocID(), null));
        Constructor c = PointTransformer.class.getDeclaredConstructor(new Class[] {Streaming3DLoader.class});
        c.setAccessible(true);
        PointTransformer model = (PointTransformer) c.newInstance(new Object[] {loader});
        Method tree = PointTransformer.class.getDeclaredMethod("setTreeData", new Class[] {byte[].class, Hashtable.class});
        tree.setAccessible(true);
        tree.invoke(model, new Object[] {loader.getServer().fileGet3DTree(0, 0), new Hashtable()});
        bean.setModel(model);
        // indexOfTab returns -1 when no tab has that title.
        assertEquals(-1, tabs.indexOfTab(Resources.loadFrameString("ECAD_COMPONENTS")));
        assertEquals(-1, tabs.indexOfTab(Resources.loadFrameString("ECAD_NETS")));
    }

    /** E2: the entity browser, scope asked first, finds the parts of value 10k; choosing one selects it. */
    @Test
    public void entityBrowserFindsAndSelects() throws Exception {
        open("sample.brd");
        Ui.click(Ui.item(viewer.frame(), EcadActionViewEntityBrowser.class));
        Ui.press(Ui.dialog("DEFINING_SCOPE"), "OK");
        final Dialog browser = Ui.dialog("ECAD_ENTITY_BROWSER");
        Ui.now(new Runnable() {
            public void run() {
                ((JComboBox) Ui.find(browser, JComboBox.class, null, 0)).setSelectedItem("Component Instance");
                ((JComboBox) Ui.find(browser, JComboBox.class, null, 1)).setSelectedItem("Value");
                ((JTextField) Ui.find(browser, JTextField.class, null, 0)).setText("10K");
            }
        });
        Ui.press(browser, "ECAD_FIND");
        final JTable found = (JTable) Ui.find(browser, JTable.class, null, 0);
        Ui.waitFor(new Callable() {
            public Object call() {
                // The search must find two parts.
                return Boolean.valueOf(found.getRowCount() == 2);
            }
        });
        Ui.select(found, 0);
        assertLit(true);
        // Choosing the second row replaces the first selection, leaving R2 alone.
        Ui.select(found, 1);
        assertSelected(new Object[] {entity("Component Instance", "R2")});
        // The second table lists the nets of the chosen part, with GND first.
        JTable nets = (JTable) Ui.find(browser, JTable.class, null, 1);
        assertEquals(2, nets.getRowCount());
        assertEquals("GND", nets.getValueAt(0, 0));
    }

    /** E4: select by type selects every entity of the type chosen. */
    @Test
    public void selectByTypeSelectsAllOfTheType() throws Exception {
        open("sample.brd");
        Ui.click(Ui.item(viewer.frame(), EcadActionSelect.class));
        Dialog dialog = Ui.dialog("ECAD_SELECT_TYPE");
        final JList list = (JList) Ui.find(dialog, JList.class, null, 0);
        Ui.now(new Runnable() {
            public void run() {
                list.setSelectedValue("Net", false);
            }
        });
        Ui.press(dialog, "OK");
        // Nothing is compared until the dialog has set some selection.
        Ui.waitFor(new Callable() {
            public Object call() {
                return Boolean.valueOf(con.getSelector().get() != null);
            }
        });
        // The selection must equal every Net in the model, in the model's order.
        assertSelected(con.getEcadModel().getEntities("Net").toArray());
    }

    /** E5: follow link goes from a selected pin to its part and its net. */
    @Test
    public void followLinkSelectsWhatThePinNames() throws Exception {
        open("sample.brd");
        con.getSelector().set(new Vue2DEntity[] {entity("Pin", "U1.8")}, "local_select");
        AbstractButton item = Ui.item(viewer.frame(), EcadActionFollowLink.class);
        Ui.click(item);
        // Following the link from pin U1.8 selects its part first and then its net.
        assertSelected(new Object[] {entity("Component Instance", "U1"), entity("Net", "VCC")});
    }

    /** E6: with browse tips on, the mouse resting on the pad of U1.8 shows its tip. */
    @Test
    public void browseTipShowsTheEntityUnderTheMouse() throws Exception {
        open("sample.brd");
        AbstractButton item = Ui.item(viewer.frame(), EcadActionBrowseTips.class);
        // The item toggles, so it is clicked only when the tips are off.
        if (!item.isSelected())
            Ui.click(item);
        final Component area = viewer.bean().getClientArea();
        // The pad's world point is turned into client pixels, and the casts below truncate it to
        // whole pixels.
        final PAN_CtlPoint pad = viewer.bean().worldToClient(new PAN_CtlPoint(25.5, 25));
        Ui.now(new Runnable() {
            public void run() {
                // The move is dispatched straight to the client area on the event thread, as a
                // resting mouse would send it.
                area.dispatchEvent(new MouseEvent(area, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0,
                        (int) pad.x, (int) pad.y, 0, false));
            }
        });
        final String[] tip = new String[1];
        Ui.waitFor(new Callable() {
            public Object call() {
                Window[] all = Window.getWindows();
                for (int i = 0; i < all.length; i++)
                    if (all[i] instanceof SMessageWindow && all[i].isShowing())
                        tip[0] = ((JTextArea) all[i].getComponent(0)).getText();
                return Boolean.valueOf(tip[0] != null);
            }
        });
        // On failure, the tip text found is shown as the message.
        assertTrue(tip[0], tip[0].startsWith("Pin: U1.8") && tip[0].indexOf("Net: VCC") > 0);
    }
}
