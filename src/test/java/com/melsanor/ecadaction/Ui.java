package com.melsanor.ecadaction;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.melsanor.util.Resources;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Window;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JTabbedPane;

/** What the ECAD job tests do as the user, beyond the shared helpers: reach an action's item, answer the dialog it shows. */
final class Ui extends com.melsanor.jvue.Ui {
    private Ui() {
    }

    /** The first button (menu item) the action of the class listens to, asserted enabled. */
    static AbstractButton item(Component root, Class action) {
        // Returns the first button, depth first, that has a listener of the class.
        AbstractButton b = find(root, action);
        assertNotNull(action.getSimpleName() + " not in the frame", b);
        assertTrue(b.getText() + " disabled", b.isEnabled());
        return b;
    }

    /** Runs on the event thread and waits for it. */
    static void now(Runnable r) throws Exception {
        // Blocks the calling thread. Calling it from the event thread itself throws.
        EventQueue.invokeAndWait(r);
    }

    /** Waits until the event thread has run what was given to it so far. */
    static void settle() throws Exception {
        // This empty task is queued behind all earlier ones, so when it has run, they have run.
        now(new Runnable() {
            public void run() {
            }
        });
    }

    /** Selects the row of the table on the event thread. */
    static void select(final javax.swing.JTable table, final int row) throws Exception {
        now(new Runnable() {
            public void run() {
                table.setRowSelectionInterval(row, row);
            }
        });
    }

    /** The showing dialog titled by the dialog string of the key, waited for. */
    static Dialog dialog(String key) throws Exception {
        return titled(Resources.getText(Resources.loadDialogString(key)));
    }

    /** The showing dialog of that title, waited for. */
    static Dialog titled(final String title) throws Exception {
        final Dialog[] found = new Dialog[1];
        waitFor(new Callable() {
            public Object call() {
                // If several showing dialogs share the title, the last one in getWindows() order
                // wins.
                Window[] all = Window.getWindows();
                for (int i = 0; i < all.length; i++)
                    if (all[i] instanceof Dialog && all[i].isShowing() && title.equals(((Dialog) all[i]).getTitle()))
                        found[0] = (Dialog) all[i];
                return Boolean.valueOf(found[0] != null);
            }
        });
        return found[0];
    }

    /** Clicks the button of the dialog string of the key in the window. */
    static void press(Container window, String key) {
        String text = Resources.getText(Resources.loadDialogString(key));
        // When text is not null, find casts each match to AbstractButton, so the type must be a
        // button class.
        AbstractButton b = (AbstractButton) find(window, AbstractButton.class, text, 0);
        assertNotNull(text, b);
        click(b);
    }

    /** The n-th component of the class (a button of that text, when not null), depth first. */
    static Component find(Container c, Class type, String text, int n) {
        // One counter is shared by the whole search, so n counts matches across nested containers,
        // not within each one.
        int[] left = { n };
        return find(c, type, text, left);
    }

    private static Component find(Container c, Class type, String text, int[] left) {
        // A JMenu keeps its items in its popup rather than as children, so getMenuComponents is
        // what reaches them.
        Component[] kids = (c instanceof JMenu) ? ((JMenu) c).getMenuComponents() : c.getComponents();
        for (int i = 0; i < kids.length; i++) {
            // The counter goes down only on a match and returns when it was 0 before the
            // decrement. So n = 0 gives the first match and n = 2 the third.
            if (type.isInstance(kids[i]) && (text == null || text.equals(((AbstractButton) kids[i]).getText())) && left[0]-- == 0)
                return kids[i];
            if (kids[i] instanceof Container) {
                Component found = find((Container) kids[i], type, text, left);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /** The panel of the tab with the frame string of the key as its title, waited for. */
    static Component tab(final Container root, String key) throws Exception {
        // The title is the raw frame string, without the getText step that dialog titles go
        // through.
        final String title = Resources.loadFrameString(key);
        final Component[] found = new Component[1];
        waitFor(new Callable() {
            public Object call() {
                JTabbedPane tabs = (JTabbedPane) find(root, JTabbedPane.class, null, 0);
                // No tabbed pane yet, or no tab with that title, counts as not found, and the wait
                // goes on.
                int i = tabs == null ? -1 : tabs.indexOfTab(title);
                found[0] = i < 0 ? null : tabs.getComponentAt(i);
                return Boolean.valueOf(found[0] != null);
            }
        });
        return found[0];
    }
}
