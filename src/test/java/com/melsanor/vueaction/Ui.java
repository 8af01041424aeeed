package com.melsanor.vueaction;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.gui.CMenu;
import com.melsanor.gui.CPopupMenu;
import com.melsanor.gui.CToolBar;
import com.melsanor.vuebean.VueBean;
import com.melsanor.vueframe.VueFrame;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.Point;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/** What the job tests do as the user: find an action's item in the frame's menus, click it, answer its dialog. */
final class Ui {
    private Ui() {
    }

    static {
        // The AWT file dialog of the toolkit, whose fields a test can fill (not the native GTK one).
        System.setProperty("sun.awt.disableGtkFileDialogs", "true");
    }

    /** The action of the class that the UI definition placed in the frame (menus, bars, popups). */
    static VueActionAbstractMenu action(VueFrame frame, Class type) {
        AbstractButton b = find(frame, type);
        assertNotNull(type.getName() + " not in the frame", b);
        ActionListener[] l = b.getActionListeners();
        for (int i = 0; i < l.length; i++)
            if (type.isInstance(l[i]))
                return (VueActionAbstractMenu) l[i];
        return null;
    }

    private static AbstractButton find(Component c, Class type) {
        if (c instanceof AbstractButton) {
            ActionListener[] l = ((AbstractButton) c).getActionListeners();
            for (int i = 0; i < l.length; i++)
                if (type.isInstance(l[i]))
                    return (AbstractButton) c;
        }
        Component[] kids = (c instanceof JMenu) ? ((JMenu) c).getMenuComponents()
                : (c instanceof Container) ? ((Container) c).getComponents() : new Component[0];
        for (int i = 0; i < kids.length; i++) {
            AbstractButton b = find(kids[i], type);
            if (b != null)
                return b;
        }
        return null;
    }

    /** The first item of the action in the frame's menu bar, asserted reachable. */
    static AbstractButton menuItem(VueFrame frame, Class type) {
        AbstractButton b = find((Component) frame.getRootPane().getCMenuBar(), type);
        assertNotNull(type.getName() + " not in the menus", b);
        return reachable(b);
    }

    /** The menu bar item of the action's choice, asserted reachable: it and its menus enabled and visible. */
    static AbstractButton item(VueFrame frame, Class type, int choice) {
        return reachable(menuChoice(frame, type, choice));
    }

    /** The menu bar item of the action's choice, enabled or not. */
    static AbstractButton menuChoice(VueFrame frame, Class type, int choice) {
        VueActionMultiMenu action = (VueActionMultiMenu) action(frame, type);
        for (Enumeration e = action.getContexts(); e.hasMoreElements();) {
            Object context = e.nextElement();
            if (context instanceof CMenu && !(context instanceof CPopupMenu) && action.getChildItem(context, choice) != null)
                return (AbstractButton) action.getChildItem(context, choice);
        }
        throw new AssertionError(type.getName() + " choice " + choice + " not in a menu");
    }

    /** The tool bar button of the action's choice, asserted reachable. */
    static AbstractButton tool(VueFrame frame, Class type, int choice) {
        VueActionMultiMenu action = (VueActionMultiMenu) action(frame, type);
        for (Enumeration e = action.getContexts(); e.hasMoreElements();) {
            Object context = e.nextElement();
            if (context instanceof CToolBar && action.getChildItem(context, choice) != null)
                return reachable((AbstractButton) action.getChildItem(context, choice));
        }
        throw new AssertionError(type.getName() + " choice " + choice + " not in a tool bar");
    }

    /** The button asserted enabled and visible with every menu holding it. */
    static AbstractButton reachable(AbstractButton b) {
        for (Component c = b; c != null; c = (c.getParent() instanceof JPopupMenu)
                ? ((JPopupMenu) c.getParent()).getInvoker() : c.getParent()) {
            if (c instanceof Window)
                break;
            assertTrue(text(b) + ": " + text(c) + " off", c.isEnabled() && c.isVisible());
        }
        return b;
    }

    private static String text(Component c) {
        return (c instanceof AbstractButton) ? ((AbstractButton) c).getText() : c.getClass().getSimpleName();
    }

    /** Clicks the item on the event thread and returns at once (a modal dialog may follow). */
    static void click(final AbstractButton b) {
        EventQueue.invokeLater(() -> b.doClick(0));
    }

    /** Clicks the item and waits until the event thread has run the click. */
    static void clickAndWait(final AbstractButton b) throws Exception {
        EventQueue.invokeAndWait(() -> b.doClick(0));
    }

    /** The first showing window of the class, waited for. */
    static Window window(final Class type) throws Exception {
        final Window[] found = new Window[1];
        waitFor(() -> {
            Window[] all = Window.getWindows();
            for (int i = 0; i < all.length; i++)
                if (type.isInstance(all[i]) && all[i].isShowing())
                    found[0] = all[i];
            return found[0] != null;
        });
        return found[0];
    }

    /** The showing popup menu, in whatever window it is. */
    static JPopupMenu popup() throws Exception {
        final JPopupMenu[] found = new JPopupMenu[1];
        waitFor(() -> {
            Window[] all = Window.getWindows();
            for (int i = 0; i < all.length; i++) {
                Component p = all[i].isShowing() ? nth(all[i], JPopupMenu.class, new int[] { 0 }) : null;
                if (p != null && p.isShowing())
                    found[0] = (JPopupMenu) p;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Waits up to 20 s until the condition answers true (a failed assertion counts as false). */
    static void waitFor(Callable condition) throws Exception {
        for (long end = System.currentTimeMillis() + 20000;; Thread.sleep(50)) {
            try {
                if (Boolean.TRUE.equals(condition.call()))
                    return;
                if (System.currentTimeMillis() > end)
                    throw new AssertionError("timed out");
            } catch (AssertionError e) {
                if (System.currentTimeMillis() > end)
                    throw e;
            }
        }
    }

    /** The n-th component of the class in the container, depth first. */
    static Component nth(Container c, Class type, int n) {
        int[] left = { n };
        Component found = nth(c, type, left);
        assertNotNull(type.getSimpleName() + " " + n, found);
        return found;
    }

    private static Component nth(Container c, Class type, int[] left) {
        Component[] kids = c.getComponents();
        for (int i = 0; i < kids.length; i++) {
            if (type.isInstance(kids[i]) && left[0]-- == 0)
                return kids[i];
            if (kids[i] instanceof Container) {
                Component found = nth((Container) kids[i], type, left);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /** Types the text into the n-th text field of the window, on the event thread. */
    static void type(Container c, int n, final String text) throws Exception {
        final JTextComponent field = (JTextComponent) nth(c, JTextComponent.class, n);
        EventQueue.invokeAndWait(() -> field.setText(text));
    }

    /** Sends a mouse event of button 1 at the world point of the bean's page to the frame's glass pane, later on the event thread. */
    static void mouse(VueFrame frame, VueBean bean, double x, double y, final int id) {
        PAN_CtlPoint p = bean.worldToClient(new PAN_CtlPoint(x, y));
        final Component glass = frame.getGlassPane2();
        final Point at = SwingUtilities.convertPoint((Component) bean.getClientArea(), (int) p.x, (int) p.y, glass);
        EventQueue.invokeLater(() -> glass.dispatchEvent(new MouseEvent(glass, id, System.currentTimeMillis(),
                InputEvent.BUTTON1_DOWN_MASK, at.x, at.y, 1, false, MouseEvent.BUTTON1)));
    }

    /** Selects entry item of the n-th combo box of the window, on the event thread. */
    static void select(Container c, int n, final int item) throws Exception {
        final JComboBox combo = (JComboBox) nth(c, JComboBox.class, n);
        EventQueue.invokeAndWait(() -> combo.setSelectedIndex(item));
    }

    /** Presses the numbered button of the dialog, on the event thread. */
    static void press(VueBasicDialog dialog, int button) throws Exception {
        clickAndWait((AbstractButton) dialog.getButton(button));
    }

    /** The texts of the labels and text components in the container, one a line. */
    static String texts(Container c) {
        StringBuffer all = new StringBuffer();
        Component[] kids = c.getComponents();
        for (int i = 0; i < kids.length; i++) {
            if (kids[i] instanceof JLabel)
                all.append(((JLabel) kids[i]).getText()).append('\n');
            else if (kids[i] instanceof JTextComponent)
                all.append(((JTextComponent) kids[i]).getText()).append('\n');
            if (kids[i] instanceof Container)
                all.append(texts((Container) kids[i]));
        }
        return all.toString();
    }

    /** Answers the shown AWT file dialog with the path: types it in its last field (the selection) and presses its first button. */
    static void fileDialog(final String path) throws Exception {
        final FileDialog d = (FileDialog) window(FileDialog.class);
        EventQueue.invokeAndWait(() -> {
            TextField name = null;
            for (int i = 0; nth(d, TextField.class, new int[] { i }) != null; i++)
                name = (TextField) nth(d, TextField.class, i);
            name.setText(path);
            Button ok = (Button) nth(d, Button.class, 0);
            ok.dispatchEvent(new ActionEvent(ok, ActionEvent.ACTION_PERFORMED, ok.getLabel()));
        });
    }
}
