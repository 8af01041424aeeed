package com.melsanor.vueframe;

import com.melsanor.gui.CComponent;
import com.melsanor.gui.CContainer;
import com.melsanor.gui.CMenu;
import com.melsanor.gui.CMenuBar;
import com.melsanor.gui.CPopupMenu;
import com.melsanor.gui.CStatusBar;
import com.melsanor.gui.CTabbedPane;
import com.melsanor.gui.CToolBar;
import com.melsanor.gui.GUIFactory;
import com.melsanor.util.Messages;
import com.melsanor.util.Profile;
import com.melsanor.util.Resources;
import com.melsanor.vueaction.VueActionAbstractMenu;
import com.melsanor.vuebean.RMBTrigger;
import com.melsanor.vuebean.VueBean;
import com.melsanor.vuebean.event.VueEvent;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Menu bar, tool bars, status bars and popup menus of a VueFrame for each UI mode (0-11), built
 * from a text UI definition naming the action classes. One item a line; empty lines and lines
 * starting with '#' are skipped. A block starts with a header:
 * <pre>
 * menu NAME KEY           menu titled by the VueFrame string KEY
 * toolbar NAME SIDE KEY   tool bar on side n, s, e or w, named by the string KEY
 * tabs NAME SIDE KEY      the same as a tabbed palette
 * status NAME             status bar
 * clbstatus NAME          collaboration status bar
 * popup NAME [POPUP]      popup menu that getPopupMenu(POPUP) gives (POPUP defaults to NAME)
 * </pre>
 * followed by its entries:
 * <pre>
 * pkg.Class [VIEWID]      action com.melsanor.pkg.Class, added with that view id (e.g. Combo)
 * -                       separator
 * &gt; NAME                menu block NAME as a sub menu
 * + NAME                  the entries of block NAME
 * </pre>
 * {@code mode M ... : NAME ...} gives the modes M the blocks NAME: menus in menu bar order, tool
 * bars, status bars and popups. Each action class is created once through its public no-argument
 * constructor, then setFrame; applyMode adds it to the places of the mode, registering it before
 * its first place (its events then find the frame's bean and the views the action built).
 */
public class FrameUi {

    /**
     * Padded with spaces so that indexOf(" " + word + " ") matches whole words only: "tab" or
     * "stat" is not taken for a header.
     */
    private static final String KINDS = " menu toolbar tabs status clbstatus popup ";
    private static final String OPTIONS = "Options";
    private static final String SHOW_TOOLBARS = "ShowToolbars";
    private static final String SHOW_STATUSBAR = "ShowStatusBar";

    private VueFrame m_frame;

    /** Action by class name (as the definition writes it). */
    private final Hashtable m_actions = new Hashtable();
    /** Block by name: element 0 the header words, then one String[] of words per entry. */
    private final Hashtable m_blocks = new Hashtable();
    /** Block names (String[]) by mode (Integer). */
    private final Hashtable m_modes = new Hashtable();
    /** {action, context} pairs of the current mode. */
    private final Vector m_contexts = new Vector();
    /** The actions registered so far. */
    private final Vector m_registered = new Vector();

    /**
     * Stays -1 until applyMode has run once.
     */
    private int m_mode = -1;
    private boolean m_fixed = false;
    private boolean m_menuShown;
    private boolean m_statusShown;

    private CMenuBar m_menuBar;
    private Vector m_toolBars = new Vector();
    private CStatusBar m_statusBar;
    private CStatusBar m_clbStatusBar;
    private final Hashtable m_popups = new Hashtable();

    public FrameUi(VueFrame frame) {
        attachTo(frame);
    }

    /** Replaces the definition: the old actions leave the frame, the new ones are created. */
    public void loadDefinition(String text) {
        // The old actions are unregistered and all maps emptied before the new text is read, so
        // nothing of the old definition remains.
        release();
        Vector block = null;
        StringTokenizer lines = new StringTokenizer(text, "\r\n");
        while (lines.hasMoreTokens()) {
            String line = lines.nextToken().trim();
            if (line.length() == 0 || line.charAt(0) == '#')
                continue;
            String[] words = split(line);
            if (words[0].equals("mode")) {
                // A mode line needs a ':'. The text between the word "mode" (4 characters) and the
                // colon lists the modes.
                int colon = line.indexOf(':');
                String[] modes = split(line.substring(4, colon));
                String[] names = split(line.substring(colon + 1));
                // Every listed mode gets the same names array. A later mode line for the same mode
                // replaces the earlier one.
                for (int i = 0; i < modes.length; i++)
                    m_modes.put(Integer.valueOf(modes[i]), names);
            } else if (KINDS.indexOf(" " + words[0] + " ") >= 0) {
                block = new Vector();
                block.addElement(words);
                // A later block with the same name replaces the earlier one. The lines that follow
                // go to this block until the next header.
                m_blocks.put(words[1], block);
            } else {
                block.addElement(words);
                // Only a word with a dot after its first character is an action class. Each class
                // is created once, however many blocks name it.
                if (words[0].indexOf('.') > 0 && m_actions.get(words[0]) == null)
                    createAction(words[0]);
            }
        }
    }

    private void createAction(String name) {
        try {
            // The definition's name is resolved under com.melsanor. The class must be a
            // VueActionAbstractMenu with a public no-argument constructor.
            VueActionAbstractMenu action = (VueActionAbstractMenu) Class.forName("com.melsanor." + name).newInstance();
            action.setFrame(m_frame);
            m_actions.put(name, action);
        } catch (Throwable t) {
            // The action is logged and left out of m_actions, so fill skips every entry that names
            // it.
            Messages.error("UI action " + name + " not created", t);
        }
    }

    private static String[] split(String text) {
        StringTokenizer tokens = new StringTokenizer(text);
        String[] words = new String[tokens.countTokens()];
        for (int i = 0; i < words.length; i++)
            words[i] = tokens.nextToken();
        return words;
    }

    /** Header word i, or the block name when the header has none. */
    private static String word(String[] head, int i) {
        // For example, head {"popup", "edit"} gives "edit" for word(head, 2).
        return (head.length > i) ? head[i] : head[1];
    }

    /** First part of the VueFrame string key, or the key when there is none. */
    private static String label(String key) {
        String text = Resources.nextPart(Resources.loadFrameStringBuffer(key));
        return (text != null) ? text : key;
    }

    /**
     * Builds the chrome of the mode afresh and adds the actions to it, on the event thread (a
     * caller on another thread waits for it); a mode the definition does not give gets none.
     * The chrome is fixed (isModeFixed) once built with a document shown.
     */
    public void applyMode(final int mode, final boolean isWindows98) {
        // Off the event thread, the call runs again on it and this caller waits. All building
        // below happens on the event thread.
        if (!GUIFactory.getUtilities().isEventDispatchThread()) {
            try {
                GUIFactory.getUtilities().invokeAndWait(new Runnable() {
                    public void run() {
                        applyMode(mode, isWindows98);
                    }
                });
            } catch (Exception e) {
                // When the call fails, m_mode and the chrome are left as the event thread left
                // them.
                Messages.error("UI mode " + mode + " not applied", e);
            }
            return;
        }
        // The actions leave the old containers before they are added to the new ones.
        clearChrome();
        String[] names = (String[]) m_modes.get(Integer.valueOf(mode));
        for (int i = 0; names != null && i < names.length; i++) {
            Vector block = (Vector) m_blocks.get(names[i]);
            if (block == null) {
                Messages.error("UI block " + names[i] + " not defined");
                continue;
            }
            String[] head = (String[]) block.elementAt(0);
            if (head[0].equals("menu")) {
                // The menu bar exists only when the mode names at least one menu block. Otherwise
                // getMenuBar() stays null.
                if (m_menuBar == null)
                    m_menuBar = GUIFactory.createMenuBar();
                // Menus follow the order of the mode line.
                m_menuBar.add(createMenu(block));
            } else if (head[0].equals("popup")) {
                CPopupMenu popup = GUIFactory.createPopupMenu();
                fill(popup, block);
                // Popups are keyed by the POPUP word, or by the block name when the header has
                // none.
                m_popups.put(word(head, 2), popup);
            } else if (head[0].endsWith("status")) {
                CStatusBar bar = GUIFactory.createStatusBar();
                fill(bar, block);
                if (head[0].equals("status"))
                    m_statusBar = bar;
                else
                    m_clbStatusBar = bar;
            } else {
                // Any other header, toolbar or tabs, must have a SIDE word. Its first character is
                // the side.
                CToolBar bar = head[0].equals("tabs") ? GUIFactory.createTabbedPaneToolBar(m_frame)
                        : GUIFactory.createToolBar(m_frame);
                bar.setPreferredLocation(head[2].charAt(0));
                bar.setName(label(word(head, 3)));
                fill(bar, block);
                m_toolBars.addElement(bar);
            }
        }
        m_mode = mode;
        // built in a window that shows no document (a failed open), the chrome is built again
        // for the next document: actions such as the bookmarks' tab take theirs from it
        m_fixed = m_frame.getActiveVueBean().getFileInfo() != null;
    }

    /** Gives the actions, in the places of the mode, the state of the bean's document: file event 1, as its open does. */
    public void applyState(VueBean bean) {
        // Without a document, no event is sent.
        if (bean.getFileInfo() == null)
            return;
        VueEvent open = new VueEvent(1, 1, bean, bean.getFileInfo());
        // Only registered actions get the event, i.e. those placed since the last saveState.
        for (int i = 0; i < m_registered.size(); i++)
            ((VueActionAbstractMenu) m_registered.elementAt(i)).onFileEvent(open);
    }

    private CMenu createMenu(Vector block) {
        CMenu menu = GUIFactory.createMenu();
        // The menu's key is header word 2, or the block name when the header has none.
        String text = label(word((String[]) block.elementAt(0), 2));
        menu.setText(Resources.getText(text));
        char mnemonic = Resources.getMnemonic(text);
        // ' ' means the text has no mnemonic.
        if (mnemonic != ' ')
            menu.setMnemonic(mnemonic);
        fill(menu, block);
        return menu;
    }

    private void fill(CContainer context, Vector block) {
        // Element 0 is the header, so entries start at 1.
        for (int i = 1; i < block.size(); i++) {
            String[] entry = (String[]) block.elementAt(i);
            if (entry[0].equals("-")) {
                context.add(separator(context));
            } else if (entry[0].equals(">")) {
                // Each ">" entry builds a new sub menu from the named block.
                context.add(createMenu((Vector) m_blocks.get(entry[1])));
            } else if (entry[0].equals("+")) {
                // "+" puts the named block's entries into this same container, with no menu of
                // their own.
                fill(context, (Vector) m_blocks.get(entry[1]));
            } else {
                VueActionAbstractMenu action = (VueActionAbstractMenu) m_actions.get(entry[0]);
                if (action == null)
                    continue;
                // Recorded before the add, so clearChrome calls removeViewFromContext for this
                // place even when the add below failed.
                m_contexts.addElement(new Object[] { action, context });
                try {
                    // m_registered outlives clearChrome. Changing mode registers no action twice,
                    // and each action is registered before its first view.
                    if (!m_registered.contains(action)) {
                        m_registered.addElement(action);
                        action.register();
                    }
                    action.addViewToContext(context, (entry.length > 1) ? entry[1] : null);
                    // Popups are hooked up only for a trigger placed in a tool bar.
                    if (action instanceof RMBTrigger && context instanceof CToolBar)
                        registerPopups((RMBTrigger) action);
                } catch (RuntimeException e) {
                    // A failing action is logged, and the rest of the block is still filled.
                    Messages.error("UI action " + entry[0] + " not added", e);
                }
            }
        }
    }

    /** Right-clicks on the components the action names (getPopupComponent) show its popups. */
    private void registerPopups(RMBTrigger trigger) {
        // One right-click registration for each context index of the trigger.
        for (int i = 0; i < trigger.getNumContexts(); i++)
            m_frame.registerRmbTrigger(trigger, trigger.getPopupComponent(i));
    }

    private static CComponent separator(CContainer context) {
        if (context instanceof CToolBar)
            return GUIFactory.createToolBarSeparator();
        if (context instanceof CPopupMenu)
            return GUIFactory.createPopupMenuSeparator();
        return GUIFactory.createSeparator();
    }

    /** Takes the actions out of the chrome of the current mode and drops that chrome. */
    private void clearChrome() {
        // Views are removed, but registrations stay; only saveState undoes them.
        for (int i = 0; i < m_contexts.size(); i++) {
            Object[] pair = (Object[]) m_contexts.elementAt(i);
            try {
                ((VueActionAbstractMenu) pair[0]).removeViewFromContext(pair[1]);
            } catch (RuntimeException e) {
                Messages.error("UI action not removed", e);
            }
        }
        m_contexts.removeAllElements();
        m_menuBar = null;
        // A new Vector, not clear(). A list that getToolBars() returned earlier keeps the old
        // bars.
        m_toolBars = new Vector();
        m_statusBar = null;
        m_clbStatusBar = null;
        m_popups.clear();
        m_fixed = false;
    }

    /** Gives the actions to the frame and reads from its profile whether tool bars and status bar show. */
    public void attachTo(VueFrame frame) {
        m_frame = frame;
        Profile profile = frame.getProfile2();
        // m_menuShown holds the tool bar visibility (ShowToolbars). Both settings default to true
        // when the profile lacks them.
        m_menuShown = profile.getBoolean(OPTIONS, SHOW_TOOLBARS, true);
        m_statusShown = profile.getBoolean(OPTIONS, SHOW_STATUSBAR, true);
        // Only setFrame is called here. The actions are registered again by the next applyMode, as
        // saveState dropped them.
        for (Enumeration e = m_actions.elements(); e.hasMoreElements();)
            ((VueActionAbstractMenu) e.nextElement()).setFrame(frame);
    }

    /** Takes the actions out of the chrome and off the frame, keeping them for attachTo. */
    public void saveState() {
        clearChrome();
        for (int i = 0; i < m_registered.size(); i++)
            ((VueActionAbstractMenu) m_registered.elementAt(i)).unregister();
        // Emptying the list makes the next fill register each action again.
        m_registered.removeAllElements();
    }

    /** As saveState, and forgets the definition and its actions. */
    public void release() {
        // Runs first, so the actions are unregistered while m_registered still lists them.
        saveState();
        m_actions.clear();
        m_blocks.clear();
        m_modes.clear();
    }

    /**
     * True only for modes a mode line names.
     */
    public boolean isModeValid(int mode) { return m_modes.containsKey(Integer.valueOf(mode)); }

    /** The mode last applied, -1 before the first. */
    public int getMode() { return m_mode; }

    /** Whether the chrome of getMode() is built from the current definition. */
    public boolean isModeFixed() { return m_fixed; }

    public CMenuBar getMenuBar() { return m_menuBar; }
    public Vector getToolBars() { return m_toolBars; }
    public CStatusBar getStatusBar() { return m_statusBar; }
    public CStatusBar getClbStatusBar() { return m_clbStatusBar; }
    public CPopupMenu getPopupMenu(String name) { return (CPopupMenu) m_popups.get(name); }

    public boolean isMenuShown() { return m_menuShown; }
    public boolean isStatusShown() { return m_statusShown; }

    /** Shows or hides the tool bars; tabbed palettes keep their own visibility. */
    public void applyVisibility(boolean visible) {
        m_menuShown = visible;
        for (int i = 0; i < m_toolBars.size(); i++)
            if (!(m_toolBars.elementAt(i) instanceof CTabbedPane))
                ((CToolBar) m_toolBars.elementAt(i)).setVisible(visible);
    }

    public void applyStatusVisibility(boolean visible) {
        // Only the flag changes here; no bar is shown or hidden.
        m_statusShown = visible;
    }

    /** Stores the tool bar and status bar visibility in the frame's profile. */
    public void saveProfile() {
        Profile profile = m_frame.getProfile2();
        profile.addBoolean(OPTIONS, SHOW_TOOLBARS, m_menuShown);
        profile.addBoolean(OPTIONS, SHOW_STATUSBAR, m_statusShown);
    }
}
