package com.melsanor.vueframe;

import com.melsanor.gui.CMenu;
import com.melsanor.gui.CPopupMenu;
import com.melsanor.vueaction.VueActionMultiMenu;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.text.JTextComponent;

/** What the frame job tests do as the user: find an action's menu item, click it, find the window it shows. */
final class Ui {
    private Ui() {
    }

    /** The action of the class that the UI definition put into the frame's menus or bars, or null. */
    static VueActionMultiMenu action(Component c, Class type) {
        if (c instanceof AbstractButton) {
            ActionListener[] l = ((AbstractButton) c).getActionListeners();
            for (int i = 0; i < l.length; i++)
                if (type.isInstance(l[i]))
                    return (VueActionMultiMenu) l[i];
        }
        Component[] kids = (c instanceof JMenu) ? ((JMenu) c).getMenuComponents()
                : (c instanceof Container) ? ((Container) c).getComponents() : new Component[0];
        for (int i = 0; i < kids.length; i++) {
            VueActionMultiMenu a = action(kids[i], type);
            if (a != null)
                return a;
        }
        return null;
    }

    /** The menu bar item of the action's choice. */
    static AbstractButton item(VueFrame frame, Class type, int choice) {
        VueActionMultiMenu action = action((Component) frame.getRootPane(), type);
        for (Enumeration e = action.getContexts(); e.hasMoreElements();) {
            Object context = e.nextElement();
            if (context instanceof CMenu && !(context instanceof CPopupMenu) && action.getChildItem(context, choice) != null)
                return (AbstractButton) action.getChildItem(context, choice);
        }
        throw new AssertionError(type.getName() + " choice " + choice + " not in a menu");
    }

    /** Clicks the item on the event thread and returns at once (a modal dialog may follow). */
    static void click(final AbstractButton b) {
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                b.doClick(0);
            }
        });
    }

    /** The first showing window of the class, waited for. */
    static Window window(final Class type) throws Exception {
        final Window[] found = new Window[1];
        waitFor(new Callable() {
            public Object call() {
                Window[] all = Window.getWindows();
                for (int i = 0; i < all.length; i++)
                    if (type.isInstance(all[i]) && all[i].isShowing())
                        found[0] = all[i];
                return Boolean.valueOf(found[0] != null);
            }
        });
        return found[0];
    }

    /** Waits up to 20 s until the condition answers true. */
    static void waitFor(Callable condition) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; !Boolean.TRUE.equals(condition.call()); Thread.sleep(50))
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
    }

    /** The first component of the class in the container, depth first, or null. */
    static Component nth(Container c, Class type) {
        Component[] kids = c.getComponents();
        for (int i = 0; i < kids.length; i++) {
            Component found = type.isInstance(kids[i]) ? kids[i]
                    : (kids[i] instanceof Container) ? nth((Container) kids[i], type) : null;
            if (found != null)
                return found;
        }
        return null;
    }

    /** The texts of the components in the container, depth first, joined by '|'. */
    static String texts(Container c) {
        StringBuffer sb = new StringBuffer();
        Component[] kids = c.getComponents();
        for (int i = 0; i < kids.length; i++) {
            if (kids[i] instanceof JLabel)
                sb.append(((JLabel) kids[i]).getText()).append('|');
            else if (kids[i] instanceof JTextComponent)
                sb.append(((JTextComponent) kids[i]).getText()).append('|');
            else if (kids[i] instanceof AbstractButton)
                sb.append(((AbstractButton) kids[i]).getText()).append('|');
            if (kids[i] instanceof Container)
                sb.append(texts((Container) kids[i]));
        }
        return sb.toString();
    }
}
