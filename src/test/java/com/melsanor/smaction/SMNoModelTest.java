/*
 * Opens sample.stl while the OpenGL check fails and answers the OpenGL message with OK. It then
 * clicks each enabled 3D and Tools menu item in turn, requiring that no click causes an uncaught
 * exception and that the model stays empty. Any dialog left showing after a click is disposed
 * before the next click.
 */
package com.melsanor.smaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melsanor.jvue.Viewer;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

/** A 3D page as the program leaves it when the OpenGL check fails: no model. */
public class SMNoModelTest {
    @Rule
    public Timeout timeout = Timeout.seconds(120);

    @Test
    public void menuItemsOfA3DPageWithoutModelThrowNothing() throws Exception {
        final Vector thrown = new Vector();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // The default handler collects each uncaught throwable, including those thrown on the
        // event thread, so a failure inside a listener reaches the assert below.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread t, Throwable e) {
                thrown.addElement(e);
            }
        });
        Viewer viewer = Viewer.open("sample.stl");
        try {
            assertTrue(Sm3D.answer("OK").contains("OpenGL"));
            viewer.idle();
            JMenuBar bar = (JMenuBar) viewer.frame().getRootPane().getCMenuBar();
            Vector items = new Vector();
            for (int i = 0; i < bar.getMenuCount(); i++)
                if ("3D".equals(bar.getMenu(i).getText()) || "Tools".equals(bar.getMenu(i).getText()))
                    collect(bar.getMenu(i), items);
            // More than 40 items guards against a walk that collects too few.
            assertTrue(items.size() > 40);
            for (int i = 0; i < items.size(); i++) {
                JMenuItem item = (JMenuItem) items.elementAt(i);
                if (!item.isEnabled())
                    continue;
                Sm3D.click(item);
                viewer.idle();
                Window[] windows = Window.getWindows();
                // Every showing dialog is disposed on the event thread, so nothing from this click
                // is left for the next one.
                for (int j = 0; j < windows.length; j++)
                    if (windows[j].isShowing() && windows[j] instanceof Dialog) {
                        final Window w = windows[j];
                        SwingUtilities.invokeAndWait(new Runnable() {
                            public void run() {
                                w.dispose();
                            }
                        });
                    }
                // The item's text is the assert message, so a failure names the item whose click
                // threw.
                assertEquals(item.getText(), "[]", thrown.toString());
            }
            assertEquals(0, viewer.bean().getController().get3DController().getVueEntity().getChildren().length);
        } finally {
            // The handler is restored and the viewer closed even when an assertion fails.
            Thread.setDefaultUncaughtExceptionHandler(handler);
            viewer.close();
        }
    }

    private static void collect(JMenu menu, Vector items) {
        for (int i = 0; i < menu.getMenuComponentCount(); i++) {
            Component c = menu.getMenuComponent(i);
            // Submenus are walked recursively, and only items with at least one action listener
            // are kept.
            if (c instanceof JMenu)
                collect((JMenu) c, items);
            else if (c instanceof JMenuItem && ((JMenuItem) c).getActionListeners().length > 0)
                items.addElement(c);
        }
    }
}
