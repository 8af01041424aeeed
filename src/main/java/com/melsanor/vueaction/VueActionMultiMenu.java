package com.melsanor.vueaction;

import com.melsanor.gui.CAbstractButton;
import com.melsanor.gui.CComboBox;
import com.melsanor.gui.CContainer;
import com.melsanor.gui.CMenu;
import com.melsanor.gui.CPopupMenu;
import com.melsanor.gui.CToolBar;
import com.melsanor.gui.GUIFactory;
import com.melsanor.util.Resources;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * An action offering a list of choices. It builds one item per choice in every context: menu
 * items in a CMenu (view 0), buttons in a CToolBar (view 1), menu items in a
 * CPopupMenu (view 2), entries in a CComboBox. Each view has a main key and an item key per
 * choice; a main key groups the items under a sub menu (a drop-down button in a tool bar), or,
 * without choices, is itself the one item (its click calls buttonPressed). A null item key
 * leaves that choice out of the view. A key's resource string is "text|picture|tool tip|extra".
 * A click on choice i calls choiceAction(i), after checking or unchecking a check item.
 * <p>
 * The names (default labels) stand for the choices in a view id: a view id naming some of them
 * adds only those; any other view id (e.g. null or "Combo") adds them all.
 */
public abstract class VueActionMultiMenu extends VueActionAbstractMenu {

    /**
     * View indices into m_mainKeys, m_keys and m_itemView; index 3 of m_itemView is the combo box,
     * which has no keys of its own.
     */
    private static final int MENU = 0;
    private static final int TOOL = 1;
    private static final int POPUP = 2;

    private final String[] m_mainKeys;
    private final String[][] m_keys;
    private final String[] m_names;
    /**
     * The length of the longest key array; shorter arrays give null keys for the remaining
     * choices, which leaves those choices out of that view.
     */
    private final int m_count;
    /** Per view: 1 text, 2 picture, 3 both. */
    private final int[] m_itemView = { 1, 2, 1, 1 };
    /** Pictures in menus: below 0 never, above 0 always, 0 as the item view says. */
    private byte m_imagePriority;
    private boolean m_checkboxes;
    private boolean m_exclusion;
    /**
     * Per-choice states, all of length m_count and indexed by choice like the items arrays.
     */
    private final boolean[] m_checkbox;
    private final boolean[] m_selected;
    private final boolean[] m_choiceEnabled;
    private boolean m_enabled = true;
    private boolean m_visible = true;
    private boolean m_mainSelected;
    /** Set while combo entries change, whose events are not clicks. */
    private boolean m_updating;
    /** Items (CAbstractButton[] by choice) by context. */
    private final Hashtable m_items = new Hashtable();
    /** Main item by context. */
    private final Hashtable m_mains = new Hashtable();
    /** Drop-down menu by main tool bar button. */
    private final Hashtable m_drops = new Hashtable();

    /** An action without items, e.g. one that only listens to events. */
    public VueActionMultiMenu() {
        // The casts pick the five-argument constructor; with no keys m_count is 0 and no choice
        // items are ever built.
        this((String) null, null, null, (String[]) null, null);
    }

    public VueActionMultiMenu(String key) {
        // One choice with the same key in every view and no main key, so the item goes straight
        // into the context.
        this(null, null, new String[] { key }, null);
    }

    public VueActionMultiMenu(String mainKey, String[] keys, String[] names) {
        this(mainKey, mainKey, keys, names);
    }

    public VueActionMultiMenu(String mainKey, String popupKey, String[] keys, String[] names) {
        this(mainKey, mainKey, popupKey, keys, names);
    }

    public VueActionMultiMenu(String menuKey, String toolKey, String popupKey, String[] keys, String[] names) {
        // The same choice keys serve all three views.
        this(menuKey, toolKey, popupKey, keys, keys, keys, names);
    }

    public VueActionMultiMenu(String menuKey, String toolKey, String popupKey, String[] menuKeys,
            String[] toolKeys, String[] popupKeys, String[] names) {
        m_mainKeys = new String[] { menuKey, toolKey, popupKey };
        m_keys = new String[][] { menuKeys, toolKeys, popupKeys };
        m_names = names;
        int count = 0;
        // For example, three menu keys and two tool keys give m_count 3, and choice 2 gets no tool
        // bar button.
        for (int v = 0; v < 3; v++)
            if (m_keys[v] != null)
                count = Math.max(count, m_keys[v].length);
        m_count = count;
        m_checkbox = new boolean[count];
        m_selected = new boolean[count];
        m_choiceEnabled = new boolean[count];
        // Choices start enabled, unchecked and not individually checkable.
        for (int i = 0; i < count; i++)
            m_choiceEnabled[i] = true;
    }

    /** Mode 1 text, 2 picture, 3 both for view 0 menu, 1 tool bar, 2 popup menu, 3 combo box (kept, entries are text). */
    protected void setItemView(byte view, int mode) {
        // A view outside 0..3 throws ArrayIndexOutOfBoundsException.
        m_itemView[view] = mode;
    }

    protected void setMenuImagePriority(byte priority) {
        m_imagePriority = priority;
    }

    /** Makes every choice a check item. */
    protected void setCheckboxes(boolean on) {
        m_checkboxes = on;
    }

    protected void setCheckbox(int choice, boolean on) {
        m_checkbox[choice] = on;
    }

    /** Makes the choices radio items: checking one unchecks the others. */
    protected void setExclusion(boolean on) {
        m_exclusion = on;
    }

    protected void parseMainResource(byte view, String key) {
        m_mainKeys[view] = key;
    }

    private boolean isCheckable(int choice) {
        // Radio items are always check items, even when m_checkboxes is false.
        return m_checkboxes || m_exclusion || m_checkbox[choice];
    }

    private String key(int view, int choice) {
        String[] keys = m_keys[view];
        // A choice beyond a shorter key array has no key in that view.
        return (keys != null && choice < keys.length) ? keys[choice] : null;
    }

    private String name(int choice) {
        if (m_names != null && choice < m_names.length && m_names[choice] != null)
            return m_names[choice];
        // Without a name, the first key found in the order menu, tool bar, popup is the name; with
        // no key at all the name is "".
        for (int v = 0; v < 3; v++)
            if (key(v, choice) != null)
                return key(v, choice);
        return "";
    }

    /** The four parts of the key's resource string; missing or empty parts are null. */
    private String[] parts(String key) {
        StringBuffer text = (key == null) ? null : loadResourceStringBuffer(key);
        String[] parts = new String[4];
        for (int i = 0; i < parts.length; i++) {
            parts[i] = Resources.nextPart(text);
            // Empty parts become null, so callers test only for null.
            if (parts[i] != null && parts[i].length() == 0)
                parts[i] = null;
        }
        return parts;
    }

    /** Part part of the resource string of the choice's key in the view. */
    protected String getChildResource(byte view, int choice, byte part) {
        // A part outside 0..3 throws ArrayIndexOutOfBoundsException.
        return parts(key(view, choice))[part];
    }

    private int mode(int view) {
        // The tool bar always uses its own item view, so the priority only affects menus.
        if (view == TOOL || m_imagePriority == 0)
            return m_itemView[view];
        // For example, priority 1 with item view 1 gives 3 (text and picture), while priority -1
        // gives 1 (text only).
        return (m_imagePriority < 0) ? 1 : m_itemView[view] | 2;
    }

    /** True when the view id lists name (separated by blanks, commas or semicolons). */
    protected boolean shouldAddView(String name, String viewId) {
        if (name == null || viewId == null)
            return false;
        // Matching is exact and case-sensitive: "Print, Preview" lists "Print" but not "print".
        StringTokenizer names = new StringTokenizer(viewId, " ,;");
        while (names.hasMoreTokens())
            if (name.equals(names.nextToken()))
                return true;
        return false;
    }

    public void addViewToContext(Object context, String viewId) {
        if (context == null)
            return;
        // Adding to the same context again first removes the old items, so they are never doubled.
        if (m_items.containsKey(context))
            removeViewFromContext(context);
        if (context instanceof CComboBox) {
            addToCombo((CComboBox) context);
            return;
        }
        // CPopupMenu is tested before CMenu, so a context that is both is treated as a popup.
        int view = (context instanceof CPopupMenu) ? POPUP : (context instanceof CMenu) ? MENU
                : (context instanceof CToolBar) ? TOOL : -1;
        // Other contexts are not registered and get nothing.
        if (view < 0)
            return;
        registerContext(context);
        CContainer target = (CContainer) context;
        boolean buttons = view == TOOL;
        int itemMode = mode(view);
        CAbstractButton main = null;
        if (m_mainKeys[view] != null) {
            // Without choices, the main item is the only item; in a menu it is a check item so
            // that setChoice(boolean) can check it.
            if (m_count == 0) {
                main = buttons ? (CAbstractButton) GUIFactory.createButton() : GUIFactory.createCheckBoxMenuItem();
            } else if (buttons) {
                // In a tool bar the choices become menu items in a drop-down that the main button
                // shows, so they use the menu mode rather than buttons.
                main = GUIFactory.createButton();
                CPopupMenu drop = GUIFactory.createPopupMenu();
                m_drops.put(main, drop);
                target = drop;
                buttons = false;
                itemMode = mode(MENU);
            } else {
                main = GUIFactory.createMenu();
                // In a menu or popup the choices go into a sub menu.
                target = (CMenu) main;
            }
            String[] parts = parts(m_mainKeys[view]);
            // The main item follows the mode of its own view, not itemMode, so a tool bar button
            // keeps the tool bar mode.
            boolean picture = (mode(view) & 2) != 0 && getIconFromPath(parts[1]) != null;
            // Without a text part, the key itself is the label.
            setupAbstractButton(main, (parts[0] != null) ? parts[0] : m_mainKeys[view], picture ? parts[1] : null, parts[2]);
            main.addActionListener(this);
        }
        // The filter applies only when the view id names at least one choice; otherwise every
        // keyed choice is added.
        boolean filter = false;
        for (int i = 0; i < m_count; i++)
            filter |= shouldAddView(name(i), viewId);
        // The array is indexed by choice; entries for choices left out stay null.
        CAbstractButton[] items = new CAbstractButton[m_count];
        for (int i = 0; i < m_count; i++) {
            String key = key(view, i);
            if (key == null || (filter && !shouldAddView(name(i), viewId)))
                continue;
            items[i] = buttons ? (CAbstractButton) GUIFactory.createButton()
                    : isCheckable(i) ? (CAbstractButton) GUIFactory.createCheckBoxMenuItem() : GUIFactory.createMenuItem();
            setupItem(items[i], i, parts(key), itemMode);
            items[i].addActionListener(this);
            target.add(items[i]);
        }
        // The main item is added to the context only after its sub menu or drop-down is filled.
        if (main != null) {
            ((CContainer) context).add(main);
            m_mains.put(context, main);
        }
        // An entry in m_items marks the context as registered; refresh, refreshAll and
        // actionPerformed go by these entries.
        m_items.put(context, items);
        refresh(context);
    }

    private void addToCombo(CComboBox combo) {
        registerContext(combo);
        // The combo fires action events while it is emptied and filled; m_updating makes
        // actionPerformed ignore them.
        m_updating = true;
        combo.removeAllItems();
        for (int i = 0; i < m_count; i++) {
            // Every choice gets an entry, so a combo index equals the choice index; the text comes
            // from the menu key, else from the name.
            String text = parts(key(MENU, i))[0];
            combo.addItem(Resources.getText((text != null) ? text : name(i)));
        }
        m_updating = false;
        // The listener is added only after filling; re-adding removes the old listener first, so
        // it is never added twice.
        combo.addActionListener(this);
        // An empty item array is enough to register the combo; it has no choice items.
        m_items.put(combo, new CAbstractButton[0]);
        refresh(combo);
    }

    /**
     * Sets up a choice's item from the parts of its resource string as f asks (1 text, 2 picture;
     * the text stands in for a missing picture). Without either it falls back to setItemFromResource.
     */
    protected boolean setupItem(CAbstractButton item, int choice, String[] txt, int f) {
        // For example, f = 2 with no loadable icon falls back to the text; f = 1 never shows a
        // picture.
        boolean picture = (f & 2) != 0 && getIconFromPath(txt[1]) != null;
        String text = ((f & 1) != 0 || !picture) ? txt[0] : null;
        if (!picture && text == null)
            return setItemFromResource(item, choice, txt[3]);
        setupAbstractButton(item, text, picture ? txt[1] : null, txt[2]);
        return true;
    }

    /** Labels the item with the text of the key's resource (null: of the choice's name), else with the name. */
    protected boolean setItemFromResource(CAbstractButton item, int choice, String key) {
        String text = parts((key == null) ? name(choice) : key)[0];
        if (text == null)
            text = name(choice);
        // Returns false and leaves the item unlabeled when no text can be found.
        if (text.length() == 0)
            return false;
        setupAbstractButton(item, text, null, null);
        return true;
    }

    public void removeViewFromContext(Object context) {
        CAbstractButton[] items = (CAbstractButton[]) m_items.remove(context);
        // A context that holds no items of this action is left unchanged.
        if (items == null)
            return;
        CAbstractButton main = (CAbstractButton) m_mains.remove(context);
        if (context instanceof CComboBox) {
            ((CComboBox) context).removeActionListener(this);
        } else if (main != null) {
            ((CContainer) context).remove(main);
            m_drops.remove(main);
        } else {
            // Without a main item, the choices were added directly to the context.
            for (int i = 0; i < items.length; i++)
                if (items[i] != null)
                    ((CContainer) context).remove(items[i]);
        }
        unregisterContext(context);
    }

    /** The choice items in the context (null for choices it does not show). */
    public CAbstractButton[] getMenuChild(Object context) {
        return (CAbstractButton[]) m_items.get(context);
    }

    public CAbstractButton getChildItem(Object context, int choice) {
        CAbstractButton[] items = getMenuChild(context);
        // A choice beyond the array gives null rather than throwing.
        return (items == null || choice >= items.length) ? null : items[choice];
    }

    /** The sub menu, drop-down button or single item of the main key in the context; null without. */
    public Object getMainItem(Object context) {
        return m_mains.get(context);
    }

    /** Number of choices. */
    public int getChildCount() {
        return m_count;
    }

    /** Applies the enabled, visible and checked states to the items of the context. */
    private void refresh(Object context) {
        if (context instanceof CComboBox) {
            CComboBox combo = (CComboBox) context;
            combo.setEnabled(m_enabled);
            int selected = -1;
            // The combo shows the lowest checked choice, or -1 when none is checked.
            for (int i = m_count - 1; i >= 0; i--)
                if (m_selected[i])
                    selected = i;
            // Setting the index fires an action event; m_updating keeps it from calling
            // choiceAction.
            m_updating = true;
            combo.setSelectedIndex(selected);
            m_updating = false;
            return;
        }
        CAbstractButton[] items = getMenuChild(context);
        for (int i = 0; i < items.length; i++) {
            if (items[i] == null)
                continue;
            // An item is enabled only when both the action and its choice are.
            items[i].setEnabled(m_enabled && m_choiceEnabled[i]);
            items[i].setVisible(m_visible);
            // Only check items take the checked state.
            if (isCheckable(i))
                setSelected(items[i], m_selected[i]);
        }
        CAbstractButton main = (CAbstractButton) m_mains.get(context);
        if (main != null) {
            main.setEnabled(m_enabled);
            main.setVisible(m_visible);
            main.setSelected(m_mainSelected);
        }
    }

    private void refreshAll() {
        for (Enumeration e = m_items.keys(); e.hasMoreElements();)
            refresh(e.nextElement());
    }

    protected void setEnabled(boolean enable) {
        m_enabled = enable;
        refreshAll();
    }

    public void setVisible(boolean visible) {
        m_visible = visible;
        refreshAll();
    }

    public void setEnabledChoice(int choice, boolean enable) {
        m_choiceEnabled[choice] = enable;
        refreshAll();
    }

    public void setEnabledAllChoices(boolean enable) {
        for (int i = 0; i < m_count; i++)
            m_choiceEnabled[i] = enable;
        refreshAll();
    }

    public boolean getChoice(int choice) {
        return m_selected[choice];
    }

    /** Checks the choice (unchecking the others of radio items). */
    public void setChoice(int choice) {
        setChoice(choice, true);
    }

    /** Checks or unchecks the choice; a choice out of range (e.g. -1 for none) is ignored. */
    public void setChoice(int choice, boolean selected) {
        if (choice < 0 || choice >= m_count)
            return;
        // Only checking clears the other radio items; unchecking one leaves the rest as they are.
        if (selected && m_exclusion)
            for (int i = 0; i < m_count; i++)
                m_selected[i] = false;
        m_selected[choice] = selected;
        refreshAll();
    }

    /** Checks the choice and unchecks all others. */
    public void setExclusiveChoice(int choice) {
        // The others are unchecked even without exclusion; a choice out of range unchecks all.
        for (int i = 0; i < m_count; i++)
            m_selected[i] = i == choice;
        refreshAll();
    }

    public void deselectChoices() {
        for (int i = 0; i < m_count; i++)
            m_selected[i] = false;
        refreshAll();
    }

    /** Checks or unchecks the main item of an action without choices. */
    public void setChoice(boolean selected) {
        m_mainSelected = selected;
        refreshAll();
    }

    public void actionPerformed(ActionEvent e) {
        if (m_updating)
            return;
        Object source = e.getSource();
        for (Enumeration contexts = m_items.keys(); contexts.hasMoreElements();) {
            Object context = contexts.nextElement();
            // Only a combo has this action as its listener on the context itself, so the cast
            // holds; a selection of -1 calls nothing.
            if (context == source) {
                int choice = ((CComboBox) source).getSelectedIndex();
                if (choice >= 0)
                    choiceAction(choice);
                return;
            }
            CAbstractButton[] items = getMenuChild(context);
            for (int i = 0; i < items.length; i++) {
                if (items[i] == source) {
                    // A radio item is checked on every click, while a plain check item toggles;
                    // the state is set before choiceAction sees it.
                    if (isCheckable(i))
                        setChoice(i, m_exclusion || !m_selected[i]);
                    choiceAction(i);
                    return;
                }
            }
            if (m_mains.get(context) == source) {
                CPopupMenu drop = (CPopupMenu) m_drops.get(source);
                if (drop != null)
                    drop.show((Component) source, 0, ((Component) source).getHeight());
                else
                    buttonPressed();
                return;
            }
        }
        // Reached for events from components that are not items of any registered context.
        unrecognizedAction(e);
    }

    /** Called with the index of the clicked choice. */
    public void choiceAction(int choice) {
    }

    /** Called when the single item of an action without choices is clicked; calls choiceAction(). */
    public void buttonPressed() {
        choiceAction();
    }

    public void choiceAction() {
    }

    /** Called for action events from components that are not the action's items. */
    public void unrecognizedAction(ActionEvent e) {
    }
}
