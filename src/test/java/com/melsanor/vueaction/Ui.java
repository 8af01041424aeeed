package com.melsanor.vueaction;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.gui.CToolBar;
import com.melsanor.vuebean.VueBean;
import com.melsanor.vueframe.VueFrame;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/** What the job tests do as the user, beyond the shared helpers: reach an item, use the tool bar, the mouse, a dialog's fields. */
final class Ui extends com.melsanor.jvue.Ui {
    private Ui() {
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

    /** The tool bar button of the action's choice, asserted reachable. */
    static AbstractButton tool(VueFrame frame, Class type, int choice) {
        VueActionMultiMenu action = (VueActionMultiMenu) action(frame, type);
        for (Enumeration e = action.getContexts(); e.hasMoreElements();) {
            Object context = e.nextElement();
            // Only tool bar contexts count; the action's menu items are passed over.
            if (context instanceof CToolBar && action.getChildItem(context, choice) != null)
                return reachable((AbstractButton) action.getChildItem(context, choice));
        }
        throw new AssertionError(type.getName() + " choice " + choice + " not in a tool bar");
    }

    /** The button asserted enabled and visible with every menu holding it. */
    static AbstractButton reachable(AbstractButton b) {
        // The walk goes from a popup menu to its invoker, so every enclosing menu is checked, up
        // to but not including the window.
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

    /** The showing popup menu, in whatever window it is. */
    static JPopupMenu popup() throws Exception {
        final JPopupMenu[] found = new JPopupMenu[1];
        waitFor(() -> {
            Window[] all = Window.getWindows();
            for (int i = 0; i < all.length; i++) {
                // Only showing windows are searched, and the popup itself must be showing; the
                // last one found wins.
                Component p = all[i].isShowing() ? nth(all[i], JPopupMenu.class, 0, false) : null;
                if (p != null && p.isShowing())
                    found[0] = (JPopupMenu) p;
            }
            return found[0] != null;
        });
        return found[0];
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
        // The event goes to the glass pane, so client-area coordinates are converted into its
        // space.
        final Point at = SwingUtilities.convertPoint(bean.getClientArea(), (int) p.x, (int) p.y, glass);
        // The caller returns before the event is handled.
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
}
