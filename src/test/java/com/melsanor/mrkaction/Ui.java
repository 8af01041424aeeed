package com.melsanor.mrkaction;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_Rectangle;
import com.melsanor.core.Property;
import com.melsanor.gui.CMenu;
import com.melsanor.gui.CPopupMenu;
import com.melsanor.jvue.Viewer;
import com.melsanor.markupbean.MarkupBean;
import com.melsanor.markupbean.MarkupEntity;
import com.melsanor.markupbean.MarkupImpl;
import com.melsanor.markupbean.RectangleSpec;
import com.melsanor.vueaction.VueActionMultiMenu;
import com.melsanor.vueframe.VueFrame;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

/** What the markup job tests do as the user, beyond the shared helpers: enter markup mode, use a tool, the mouse, answer dialogs. */
final class Ui extends com.melsanor.jvue.Ui {
    private Ui() {
    }

    /** The sample drawing in markup mode with a new markup, as File > Markup opens it behind its licence gate. */
    static Viewer markup() throws Exception {
        return markup("sample.dxf", MrkActionLine.class);
    }

    /** The document in markup mode with a new markup, once the action of the class is in the frame. */
    static Viewer markup(String document, final Class action) throws Exception {
        Viewer v = Viewer.open(document);
        final VueFrame frame = v.frame();
        v.bean().getMarkupProperty(true, false);
        frame.getController2().openMarkupFiles(new Property[0], null, true);
        waitFor(() -> find(frame, action) != null && frame.getActiveVueBean().getViewExtents() != null);
        return v;
    }

    /** Stores a markup of one rectangle (page 10, 20 to 110, 70) beside the document on the stand-in. */
    static void storeMarkup(Viewer v, String document, String name) throws Exception {
        MarkupBean bean = new MarkupBean(null);
        MarkupImpl m = (MarkupImpl) bean.createMarkup();
        bean.addMarkupEntity(new RectangleSpec(bean.getMarkupEntitySpec(), new PAN_Rectangle(10, 20, 100, 50)));
        File folder = new File(v.docs, document + ".markups");
        folder.mkdirs();
        OutputStream out = new FileOutputStream(new File(folder, name + ".mrk"));
        m.save(out);
        out.close();
    }

    /** The entities of the active layer of the active markup. */
    static MarkupEntity[] entities(VueFrame frame) {
        return frame.getActiveVueBean().getMarkupBean().getActiveMarkupLayer().getEntities();
    }

    /** The view point x, y in page coordinates. */
    static PAN_CtlPoint page(VueFrame frame, int x, int y) {
        return frame.getActiveVueBean().getMarkupBean().deviceToWorld(new PAN_CtlPoint(x, y));
    }

    /** The points are the same but for rounding. */
    static void assertNear(PAN_CtlPoint expected, PAN_CtlPoint actual) {
        assertTrue(expected + " " + actual, expected.distanceFrom(actual) < 1e-6);
    }

    //
    //  Actions of the UI definition
    //

    /** Clicks the button of the action's class in the frame (menu item or tool button), asserted enabled. */
    static void use(VueFrame frame, Class type) throws Exception {
        AbstractButton b = find(frame, type);
        assertNotNull(type.getName() + " not in the frame", b);
        assertTrue(b.getText() + " off", b.isEnabled());
        clickAndWait(b);
    }

    /** The menu bar item of the action's choice, asserted enabled. */
    static AbstractButton choice(VueFrame frame, Class type, int choice) {
        AbstractButton b = menuChoice(frame, type, choice);
        assertTrue(b.getText() + " off", b.isEnabled());
        return b;
    }

    /** The menu bar item of an action without choices (its main item), asserted enabled. */
    static AbstractButton main(VueFrame frame, Class type) {
        VueActionMultiMenu action = (VueActionMultiMenu) action(frame, type);
        for (Enumeration e = action.getContexts(); e.hasMoreElements();) {
            Object context = e.nextElement();
            AbstractButton b = (AbstractButton) action.getMainItem(context);
            if (context instanceof CMenu && !(context instanceof CPopupMenu) && b != null) {
                assertTrue(b.getText() + " off", b.isEnabled());
                return b;
            }
        }
        throw new AssertionError(type.getName() + " not in a menu");
    }

    /** The n-th combo box of the container whose choices go to an action of the class. */
    static JComboBox combo(Container c, Class type, int n) {
        for (int i = 0;; i++) {
            JComboBox b = (JComboBox) nth(c, JComboBox.class, i);
            ActionListener[] l = b.getActionListeners();
            for (int j = 0; j < l.length; j++)
                if (type.isInstance(l[j]) && n-- == 0)
                    return b;
        }
    }

    static JComboBox combo(Container c, Class type) {
        return combo(c, type, 0);
    }

    //
    //  Keyboard and mouse
    //

    /** Picks the item of the combo box. */
    static void pick(final JComboBox combo, final int index) throws Exception {
        EventQueue.invokeAndWait(() -> combo.setSelectedIndex(index));
    }

    /** Sends the mouse event at x, y of the view: button 1 (none for a move) with the extra modifiers. */
    static void mouse(VueFrame frame, final int id, final int x, final int y, final int clicks, final int extra) throws Exception {
        final Component area = frame.getActiveVueBean().getClientArea();
        final boolean move = id == MouseEvent.MOUSE_MOVED;
        final int mask = (move ? 0 : InputEvent.BUTTON1_DOWN_MASK | InputEvent.BUTTON1_MASK) | extra;
        EventQueue.invokeAndWait(() -> area.dispatchEvent(new MouseEvent(area, id, System.currentTimeMillis(), mask, x, y,
                clicks, false, move ? MouseEvent.NOBUTTON : MouseEvent.BUTTON1)));
    }

    /** The mouse moved to x, y, then a click of button 1 (count 2 for the second of a double click). */
    static void clickAt(VueFrame frame, int x, int y, int count) throws Exception {
        click(frame, x, y, count, 0);
    }

    /** A click with shift held (adds to the selection). */
    static void shiftClick(VueFrame frame, int x, int y) throws Exception {
        click(frame, x, y, 1, InputEvent.SHIFT_DOWN_MASK | InputEvent.SHIFT_MASK);
    }

    private static void click(VueFrame frame, int x, int y, int count, int extra) throws Exception {
        mouse(frame, MouseEvent.MOUSE_MOVED, x, y, 0, 0);
        mouse(frame, MouseEvent.MOUSE_PRESSED, x, y, count, extra);
        mouse(frame, MouseEvent.MOUSE_RELEASED, x, y, count, extra);
        mouse(frame, MouseEvent.MOUSE_CLICKED, x, y, count, extra);
    }

    /** A click of button 1 sent later on the event thread; returns at once (the tool may show a modal dialog). */
    static void clickLater(VueFrame frame, final int x, final int y, final int count) {
        final Component area = frame.getActiveVueBean().getClientArea();
        EventQueue.invokeLater(() -> {
            int[] ids = { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED };
            for (int i = 0; i < ids.length; i++)
                area.dispatchEvent(new MouseEvent(area, ids[i], System.currentTimeMillis(),
                        InputEvent.BUTTON1_DOWN_MASK | InputEvent.BUTTON1_MASK, x, y, count, false, MouseEvent.BUTTON1));
        });
    }

    /** A drag of button 1 from x0, y0 to x1, y1 in a few steps. */
    static void drag(VueFrame frame, int x0, int y0, int x1, int y1) throws Exception {
        mouse(frame, MouseEvent.MOUSE_MOVED, x0, y0, 0, 0);
        mouse(frame, MouseEvent.MOUSE_PRESSED, x0, y0, 1, 0);
        for (int i = 1; i <= 4; i++)
            mouse(frame, MouseEvent.MOUSE_DRAGGED, x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4, 0, 0);
        mouse(frame, MouseEvent.MOUSE_RELEASED, x1, y1, 1, 0);
    }

    /** Right-clicks the component at x, y (the popup trigger of a press). */
    static void rightClick(final Component c, final int x, final int y) throws Exception {
        EventQueue.invokeAndWait(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                InputEvent.BUTTON3_DOWN_MASK | InputEvent.BUTTON3_MASK, x, y, 1, true, MouseEvent.BUTTON3)));
    }

    /** Draws a line from 50, 60 to 150, 90 with the Line tool and lets the tool go again. */
    static MarkupEntity line(VueFrame frame) throws Exception {
        use(frame, MrkActionLine.class);
        clickAt(frame, 50, 60, 1);
        clickAt(frame, 150, 90, 1);
        use(frame, MrkActionLine.class);
        MarkupEntity[] e = entities(frame);
        return e[e.length - 1];
    }

    /** Lets the creation tool go (back to selecting) and selects with a click at x, y. */
    static void select(VueFrame frame, Class tool, int x, int y) throws Exception {
        use(frame, tool);
        clickAt(frame, x, y, 1);
    }

    //
    //  Windows and dialogs
    //

    /** The shown window holding a component of the class, waited for. */
    static Window windowWith(final Class type) throws Exception {
        final Window[] found = new Window[1];
        waitFor(() -> {
            Window[] all = Window.getWindows();
            for (int i = 0; i < all.length; i++)
                if (all[i].isShowing() && nth(all[i], type, 0, false) != null)
                    found[0] = all[i];
            return Boolean.valueOf(found[0] != null);
        });
        return found[0];
    }

    /** The shown option pane (question, message, input), waited for. */
    static Window optionPane() throws Exception {
        return windowWith(JOptionPane.class);
    }

    /** The item of the shown popup menu whose text holds text. */
    static AbstractButton popupItem(final String text) throws Exception {
        final AbstractButton[] found = new AbstractButton[1];
        waitFor(() -> {
            Window[] all = Window.getWindows();
            for (int i = 0; i < all.length; i++)
                for (int j = 0; all[i].isShowing() && found[0] == null; j++) {
                    JPopupMenu p = (JPopupMenu) nth(all[i], JPopupMenu.class, j, false);
                    if (p == null)
                        break;
                    if (p.isShowing())
                        found[0] = button(p, text);
                }
            return Boolean.valueOf(found[0] != null);
        });
        return found[0];
    }

    /** Types the text over the content of the n-th text field of the window. */
    static void type(Container c, int n, final String text) throws Exception {
        final JTextComponent field = (JTextComponent) nth(c, JTextComponent.class, n);
        EventQueue.invokeAndWait(() -> {
            field.selectAll();
            field.replaceSelection(text);
        });
    }

    /** Presses Enter in the n-th text field of the window. */
    static void enter(Container c, int n) throws Exception {
        final JTextField field = (JTextField) nth(c, JTextField.class, n);
        EventQueue.invokeAndWait(() -> field.postActionEvent());
    }

    /** The button of the window whose text holds text. */
    static AbstractButton button(Container c, String text) {
        for (int i = 0;; i++) {
            AbstractButton b = (AbstractButton) nth(c, AbstractButton.class, i);
            if (b.getText() != null && b.getText().indexOf(text) >= 0)
                return b;
        }
    }

    /** Presses the button of the window whose text holds text, once the window has it. */
    static void press(final Container c, final String text) throws Exception {
        final AbstractButton[] b = new AbstractButton[1];
        waitFor(() -> (b[0] = button(c, text)) != null);
        clickAndWait(b[0]);
    }

    /** Closes the window with its close box. */
    static void closeBox(final Window w) throws Exception {
        EventQueue.invokeAndWait(() -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
    }
}
