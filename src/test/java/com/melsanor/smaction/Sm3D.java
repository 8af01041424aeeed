package com.melsanor.smaction;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.jvue.Viewer;
import com.melsanor.geom3d.Solid;
import com.melsanor.jvue3d.EntityTypeFilter;
import com.melsanor.jvue3d.VueEntity;
import com.melsanor.model.ColumnOwner;
import com.melsanor.model.PageCache;
import com.melsanor.model.PointTransformer;
import com.melsanor.model.RemoteSession;
import com.melsanor.model.Streaming3DLoader;
import com.melsanor.vueaction.VueActionAbstractMenu;
import com.melsanor.vuebean.Vue3DController;
import com.melsanor.vuebean.VueBean;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * The program on stubs/docs/sample.stl (parts cube [0,1]^3, box [3,5]x[0,1]^2, pin
 * [0.5,1.5]x[0.25,0.75]^2), its page's model loaded as Streaming3DLoader.init does after its
 * OpenGL check (which fails here), then the meshes of its parts; and menu and dialog helpers.
 */
public class Sm3D {
    final Viewer viewer;
    final VueBean bean;
    final PointTransformer model;

    private Sm3D(Viewer viewer, PointTransformer model) {
        this.viewer = viewer;
        this.bean = viewer.bean();
        this.model = model;
    }

    /**
     * Opens the default part sample, sample.stl, with the defaults of open(String).
     */
    static Sm3D open() throws Exception {
        return open("sample.stl");
    }

    /** The program on that model of stubs/docs (stack.stl: parts tower [0,1]^2x[0,4], block [2,3]x[0,1]^2, block2 [4,5]x[0,1]^2). */
    static Sm3D open(String name) throws Exception {
        Viewer viewer = Viewer.open(name);
        Sm3D sm = new Sm3D(viewer, load(viewer.bean()));
        sm.sync();
        return sm;
    }

    /** Loads the page's model anew (after the page was loaded again and the user told that OpenGL failed) as init does after its check. */
    Sm3D reload() throws Exception {
        Sm3D sm = new Sm3D(viewer, load(bean));
        sm.sync();
        return sm;
    }

    /**
     * The user told that the OpenGL check failed; init's steps after its check (package members of com.melsanor.model, reached by reflection),
     * its loader kept as the page's; the bean's session then shows that page as it does any loaded
     * page, streaming its meshes; then the view's first fit.
     */
    public static PointTransformer load(final VueBean bean) throws Exception {
        // The option pane shown first is closed with OK. Its message must name OpenGL, or the test
        // stops and reports that message.
        String told = answer("OK");
        if (!told.contains("OpenGL"))
            throw new AssertionError(told);
        // The session is private to the bean. The loader is built on that same session, so the
        // tree options and the page cache below are the bean's own.
        Field f = VueBean.class.getDeclaredField("m_session");
        f.setAccessible(true);
        RemoteSession session = (RemoteSession) f.get(bean);
        Streaming3DLoader loader = new Streaming3DLoader(session);
        // This constructor is not public, so it is reached through reflection. It takes the loader
        // the model streams from.
        Constructor c = PointTransformer.class.getDeclaredConstructor(new Class[] {Streaming3DLoader.class});
        c.setAccessible(true);
        PointTransformer model = (PointTransformer) c.newInstance(new Object[] {loader});
        // Tree data of page 0, with the session's tree options, is set before initialize,
        // following init's order.
        invoke(model, "setTreeData", new Class[] {byte[].class, Hashtable.class},
            new Object[] {loader.getServer().fileGet3DTree(0, 0), session.getTreeOptions()});
        invoke(model, "initialize", new Class[0], new Object[0]);
        // Page 0 here matches the key the loader is stored under in the page cache below.
        invoke(loader, "setPageNumber", new Class[] {int.class}, new Object[] {new Integer(0)});
        invoke(loader, "setModel", new Class[] {ColumnOwner.class}, new Object[] {model});
        // After setModel, the loader's field named model is also set directly to this model.
        f = Streaming3DLoader.class.getDeclaredField("model");
        f.setAccessible(true);
        f.set(loader, model);
        // The client rectangle, 400 x 300, has to be set before the first fit below.
        model.setClientRect(new java.awt.Rectangle(0, 0, 400, 300));
        model.getStrategies().register(loader);
        f = PageCache.class.getDeclaredField("pages");
        f.setAccessible(true);
        ((Hashtable) f.get(session.getPageCache())).put(new Integer(0), loader);
        bean.regenerate(false);
        Vue3DController ctl = bean.getController().get3DController();
        // Waits up to 10 s for the controller to take this model. On timeout it goes on without
        // failing.
        for (long end = System.currentTimeMillis() + 10000; ctl.getVueEntity() != model && System.currentTimeMillis() < end;)
            Thread.sleep(50);
        // Each body has its own 10 s limit for its mesh to stream in, meaning at least one shell.
        // Every body's geometry must be a Solid, or the cast throws.
        VueEntity[] bodies = model.getDescendants(new EntityTypeFilter(VueEntity.TYPE_BODY));
        for (int i = 0; i < bodies.length; i++)
            for (long end = System.currentTimeMillis() + 10000; ((Solid) bodies[i].getGeometry()).getShellCount() == 0
                && System.currentTimeMillis() < end;)
                Thread.sleep(50);
        // The fit comes only after the meshes, so the extents it fits include them.
        ctl.zoomFit();
        return model;
    }

    /**
     * Walks up from the runtime class to the first class that declares any method of that name,
     * then takes the exact signature there. This reaches private and package methods that
     * getMethod would miss. If no class declares the name, type becomes null and the loop throws.
     * If that first class lacks the exact signature, getDeclaredMethod throws even when a
     * superclass has it.
     */
    private static Object invoke(Object o, String name, Class[] types, Object[] args) throws Exception {
        Class type = o.getClass();
        while (!java.util.Arrays.asList(type.getDeclaredMethods()).stream().anyMatch(m -> m.getName().equals(name)))
            type = type.getSuperclass();
        Method m = type.getDeclaredMethod(name, types);
        m.setAccessible(true);
        return m.invoke(o, args);
    }

    void close() throws Exception {
        viewer.close();
    }

    Vue3DController ctl() {
        return bean.getController().get3DController();
    }

    /** Parts cube, box, pin. */
    VueEntity part(int i) {
        // The parts are the children of the root's first child, in file order: 0 cube, 1 box, 2
        // pin.
        return model.getChildren()[0].getChildren()[i];
    }

    void select(VueEntity[] entities) throws Exception {
        ctl().getSelector().set(entities);
        sync();
    }

    /** Waits for the event queue. */
    void sync() throws Exception {
        // An empty task waited for on the event queue: everything queued before it has run once
        // this returns. It must not be called on the event thread, where invokeAndWait throws.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
    }

    /** The action the UI definition created for the class. */
    VueActionAbstractMenu action(Class type) {
        // Only the first action listener of each item is checked. Returns null when no item
        // matches, whereas item throws.
        JMenuBar bar = (JMenuBar) viewer.frame().getRootPane().getCMenuBar();
        for (int i = 0; i < bar.getMenuCount(); i++) {
            AbstractButton b = find(bar.getMenu(i), type, null);
            if (b != null)
                return (VueActionAbstractMenu) b.getActionListeners()[0];
        }
        return null;
    }

    /** The item with that text in the menu bar whose listener is of the class (any when null). */
    AbstractButton item(Class type, String text) {
        JMenuBar bar = (JMenuBar) viewer.frame().getRootPane().getCMenuBar();
        for (int i = 0; i < bar.getMenuCount(); i++) {
            AbstractButton b = find(bar.getMenu(i), type, text);
            if (b != null)
                return b;
        }
        throw new AssertionError("no item " + text + " of " + type.getName());
    }

    /**
     * Depth first, trying each submenu's items before the submenu itself. A JMenu is an
     * AbstractButton too, so it can match only when its own text equals a given text.
     */
    private static AbstractButton find(JMenu menu, Class type, String text) {
        for (int i = 0; i < menu.getMenuComponentCount(); i++) {
            Component c = menu.getMenuComponent(i);
            if (c instanceof JMenu) {
                AbstractButton b = find((JMenu) c, type, text);
                if (b != null)
                    return b;
                if (text != null && !text.equals(((JMenu) c).getText()))
                    continue;
            }
            if (c instanceof AbstractButton && ((AbstractButton) c).getActionListeners().length > 0
                && (type == null || type.isInstance(((AbstractButton) c).getActionListeners()[0]))
                && (text == null || text.equals(((AbstractButton) c).getText())))
                return (AbstractButton) c;
        }
        return null;
    }

    /** The shown dialog whose class is type, waiting up to 10 s. */
    static Dialog dialog(Class type) throws Exception {
        // 100 rounds with 100 ms sleeps between them, about 10 s. Only showing windows count, and
        // the first in Window.getWindows order wins.
        for (int n = 0; n < 100; n++, Thread.sleep(100)) {
            Window[] windows = Window.getWindows();
            for (int i = 0; i < windows.length; i++)
                if (windows[i].isShowing() && windows[i] instanceof Dialog && type.isInstance(windows[i]))
                    return (Dialog) windows[i];
        }
        throw new AssertionError("no dialog " + type.getName());
    }

    /** The message of the option pane shown, closed then with its button of that text. */
    static String answer(String button) throws Exception {
        // The pane is taken before the click, because its dialog closes with it. A null message
        // gives the text "null".
        Dialog d = optionPane();
        JOptionPane pane = (JOptionPane) find(d, JOptionPane.class);
        click(button(d, button));
        return String.valueOf(pane.getMessage());
    }

    /** Types the text into the input pane shown and presses OK. */
    static void input(final String text) throws Exception {
        final Dialog d = optionPane();
        // The text is set on the event thread, like any other change to a shown component.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                ((JTextField) find(d, JTextField.class)).setText(text);
            }
        });
        click(button(d, "OK"));
    }

    /** A left click of the user at the world point of the view. */
    void pick(PAN_CtlPoint world) throws Exception {
        // Client coordinates are rounded to the nearest pixel: 12.5 gives 13, 12.4 gives 12.
        PAN_CtlPoint p = ctl().worldToClient(world, null);
        final Component area = bean.getClientArea();
        final int x = (int) Math.round(p.x), y = (int) Math.round(p.y);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                long t = System.currentTimeMillis();
                // Press, release and click share one time and position, so the area sees a single
                // click. Only the press carries BUTTON1_DOWN_MASK, since the button is up for the
                // other two.
                area.dispatchEvent(new MouseEvent(area, MouseEvent.MOUSE_PRESSED, t, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
                area.dispatchEvent(new MouseEvent(area, MouseEvent.MOUSE_RELEASED, t, 0, x, y, 1, false, MouseEvent.BUTTON1));
                area.dispatchEvent(new MouseEvent(area, MouseEvent.MOUSE_CLICKED, t, 0, x, y, 1, false, MouseEvent.BUTTON1));
            }
        });
        // Also runs the work the mouse handlers queued.
        sync();
    }

    /** The components of that class in the container, in order. */
    static Vector all(Container c, Class type, Vector found) {
        // Depth first, pre-order: a matching container comes before its own matches. Results are
        // appended to found, which is returned.
        Component[] children = c.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (type.isInstance(children[i]))
                found.addElement(children[i]);
            if (children[i] instanceof Container)
                all((Container) children[i], type, found);
        }
        return found;
    }

    /** The first component of that class in the container. */
    static Component find(Container c, Class type) {
        // The first match in depth-first pre-order, or null when there is none.
        Component[] children = c.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (type.isInstance(children[i]))
                return children[i];
            if (children[i] instanceof Container) {
                Component f = find((Container) children[i], type);
                if (f != null)
                    return f;
            }
        }
        return null;
    }

    /** Clicks the button on the event thread and waits for it (or for the modal dialog it opens). */
    static void click(final AbstractButton b) throws Exception {
        // doClick is queued rather than waited for, because a modal dialog it opens would block
        // the wait until it closed. The empty invokeAndWait returns once the click has run, or
        // once the modal dialog's own loop has pumped the queue.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                b.doClick();
            }
        });
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
    }

    /** The shown dialog of an option pane, waiting up to 10 s. */
    static Dialog optionPane() throws Exception {
        // Any showing dialog holding a JOptionPane matches. Like dialog, it waits 100 rounds of
        // 100 ms.
        for (int n = 0; n < 100; n++, Thread.sleep(100)) {
            Window[] windows = Window.getWindows();
            for (int i = 0; i < windows.length; i++)
                if (windows[i].isShowing() && windows[i] instanceof Dialog && find((Container) windows[i], JOptionPane.class) != null)
                    return (Dialog) windows[i];
        }
        throw new AssertionError("no option pane");
    }

    /** The button with that text in the container. */
    static AbstractButton button(Container c, String text) {
        // Exact, case-sensitive text match, depth first. Returns null when none matches, and text
        // must not be null.
        Component[] children = c.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof AbstractButton && text.equals(((AbstractButton) children[i]).getText()))
                return (AbstractButton) children[i];
            if (children[i] instanceof Container) {
                AbstractButton b = button((Container) children[i], text);
                if (b != null)
                    return b;
            }
        }
        return null;
    }
}
