package com.melsanor.jvue;

import static org.junit.Assert.assertNotNull;

import com.melsanor.gui.CMenu;
import com.melsanor.gui.CPopupMenu;
import com.melsanor.vueaction.VueActionAbstractMenu;
import com.melsanor.vueaction.VueActionMultiMenu;
import com.melsanor.vueframe.VueFrame;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;

/** What the job tests do as the user: find an action's item in the frame, click it, find the window it shows, answer it. */
public class Ui {
    static {
        // The toolkit's AWT file dialog, whose fields a test can fill (not the native GTK one).
        System.setProperty("sun.awt.disableGtkFileDialogs", "true");
    }

    /** For the helpers of a package, which add to these. */
    protected Ui() {
    }

    /** The first button (menu item, tool button) whose click goes to an action of the class, or null. */
    public static AbstractButton find(Component c, Class type) {
        // A button matches when any of its action listeners is an instance of the class,
        // subclasses included.
        if (c instanceof AbstractButton) {
            ActionListener[] l = ((AbstractButton) c).getActionListeners();
            for (int i = 0; i < l.length; i++)
                if (type.isInstance(l[i]))
                    return (AbstractButton) c;
        }
        // Components that are not containers have no children. JMenu items live in its popup and
        // are reached through getMenuComponents.
        Component[] kids = (c instanceof JMenu) ? ((JMenu) c).getMenuComponents()
                : (c instanceof Container) ? ((Container) c).getComponents() : new Component[0];
        for (int i = 0; i < kids.length; i++) {
            AbstractButton b = find(kids[i], type);
            if (b != null)
                return b;
        }
        return null;
    }

    /** The action of the class that the UI definition placed in the frame (menus, bars, popups). */
    public static VueActionAbstractMenu action(VueFrame frame, Class type) {
        AbstractButton b = find(frame, type);
        assertNotNull(type.getName() + " not in the frame", b);
        // b was found through such a listener, so this loop returns it. The null below is not
        // reached once the assertion passes.
        ActionListener[] l = b.getActionListeners();
        for (int i = 0; i < l.length; i++)
            if (type.isInstance(l[i]))
                return (VueActionAbstractMenu) l[i];
        return null;
    }

    /** The menu bar item of the action's choice, enabled or not. */
    public static AbstractButton menuChoice(VueFrame frame, Class type, int choice) {
        VueActionMultiMenu action = (VueActionMultiMenu) action(frame, type);
        for (Enumeration e = action.getContexts(); e.hasMoreElements();) {
            Object context = e.nextElement();
            // Popup contexts are left out, so the item returned comes from a menu bar menu.
            if (context instanceof CMenu && !(context instanceof CPopupMenu) && action.getChildItem(context, choice) != null)
                return (AbstractButton) action.getChildItem(context, choice);
        }
        throw new AssertionError(type.getName() + " choice " + choice + " not in a menu");
    }

    /** Clicks the button on the event thread and returns at once (a modal dialog may follow). */
    public static void click(final AbstractButton b) {
        // invokeLater returns before the click runs, so a modal dialog opened by the click cannot
        // block the test thread.
        EventQueue.invokeLater(() -> b.doClick(0));
    }

    /** Clicks the button and waits until the event thread has run the click. */
    public static void clickAndWait(final AbstractButton b) throws Exception {
        // Blocks until the click's handler returns. A handler that opens a modal dialog keeps this
        // blocked until the dialog closes.
        EventQueue.invokeAndWait(() -> b.doClick(0));
    }

    /** The first showing window of the class, waited for. */
    public static Window window(final Class type) throws Exception {
        final Window[] found = new Window[1];
        // If several windows match, the last showing one in getWindows() order is kept.
        waitFor(() -> {
            Window[] all = Window.getWindows();
            for (int i = 0; i < all.length; i++)
                if (type.isInstance(all[i]) && all[i].isShowing())
                    found[0] = all[i];
            return found[0] != null;
        });
        return found[0];
    }

    /** Right-clicks the first cell of the row as a user does: press (the popup trigger) and release of button 3. */
    public static void rightClick(final JTable table, final int row) throws Exception {
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                Rectangle cell = table.getCellRect(row, 0, true);
                // MOUSE_PRESSED and MOUSE_RELEASED are consecutive ids, so the loop sends exactly
                // one press and one release. Only the press is flagged as the popup trigger, and
                // both land 2 pixels inside the cell's corner.
                for (int id = MouseEvent.MOUSE_PRESSED; id <= MouseEvent.MOUSE_RELEASED; id++)
                    table.dispatchEvent(new MouseEvent(table, id, System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK,
                            cell.x + 2, cell.y + 2, 1, id == MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON3));
            }
        });
    }

    /** Waits up to 20 s until the condition answers true (a failed assertion counts as false). */
    public static void waitFor(Callable condition) throws Exception {
        // Polls every 50 ms for up to 20 s.
        for (long end = System.currentTimeMillis() + 20000;; Thread.sleep(50)) {
            try {
                if (Boolean.TRUE.equals(condition.call()))
                    return;
                // This timeout is thrown inside the try. The catch below rethrows it, because the
                // deadline has passed.
                if (System.currentTimeMillis() > end)
                    throw new AssertionError("timed out");
            } catch (AssertionError e) {
                // An assertion failure before the deadline is retried, and after the deadline the
                // last one is thrown. Any other exception ends the wait at once.
                if (System.currentTimeMillis() > end)
                    throw e;
            }
        }
    }

    /** The n-th component of the class in the container, depth first; asserted found when sure. */
    public static Component nth(Container c, Class type, int n, boolean sure) {
        // One counter is shared by the whole search, so n counts matches across nested containers.
        int[] left = { n };
        Component found = nth(c, type, left);
        if (sure)
            assertNotNull(type.getSimpleName() + " " + n, found);
        return found;
    }

    /** The n-th component of the class in the container, depth first, asserted found. */
    public static Component nth(Container c, Class type, int n) {
        return nth(c, type, n, true);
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

    /** The first table in the container whose action listeners include one of the class (the bookmarks' tree: VueActionBookmarks), asserted found. */
    public static JTable table(Container c, Class listener) {
        // The loop has no end test. It ends by returning, or by nth's assertion failing once the
        // tables run out.
        for (int i = 0;; i++) {
            JTable t = (JTable) nth(c, JTable.class, i);
            ActionListener[] listeners = t.getListeners(ActionListener.class);
            for (int j = 0; j < listeners.length; j++)
                if (listener.isInstance(listeners[j]))
                    return t;
        }
    }

    /** The texts of the labels, text components and option pane messages in the container, one a line. */
    public static String texts(Container c) {
        StringBuffer b = new StringBuffer();
        Component[] kids = c.getComponents();
        for (int i = 0; i < kids.length; i++) {
            if (kids[i] instanceof JLabel)
                b.append(((JLabel) kids[i]).getText()).append('\n');
            else if (kids[i] instanceof JTextComponent)
                b.append(((JTextComponent) kids[i]).getText()).append('\n');
            else if (kids[i] instanceof JOptionPane)
                b.append(((JOptionPane) kids[i]).getMessage()).append('\n');
            // Labels and text components are containers too, so their children are searched after
            // their own text.
            if (kids[i] instanceof Container)
                b.append(texts((Container) kids[i]));
        }
        return b.toString();
    }

    /** Answers the shown AWT file dialog with the path: types it in its last text field and presses its first button. */
    public static void fileDialog(final String path) throws Exception {
        final FileDialog d = (FileDialog) window(FileDialog.class);
        EventQueue.invokeAndWait(() -> {
            TextField name = null;
            Button ok = null;
            for (int i = 0;; i++) {
                // The result is not asserted here, because null marks the end of the components.
                Component c = nth(d, Component.class, i, false);
                if (c == null)
                    break;
                // Each later text field replaces the one before, so the last is kept. For buttons,
                // only the first is kept.
                if (c instanceof TextField)
                    name = (TextField) c;
                if (c instanceof Button && ok == null)
                    ok = (Button) c;
            }
            name.setText(path);
            // The ActionEvent goes straight to the button, as a press of it would send.
            ok.dispatchEvent(new ActionEvent(ok, ActionEvent.ACTION_PERFORMED, ok.getLabel()));
        });
    }
}
