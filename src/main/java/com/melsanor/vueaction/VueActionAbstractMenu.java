package com.melsanor.vueaction;

import com.melsanor.dialogs.VueDialog;
import com.melsanor.gui.CAbstractButton;
import com.melsanor.gui.CButton;
import com.melsanor.gui.CComponent;
import com.melsanor.gui.CContainer;
import com.melsanor.gui.CIcon;
import com.melsanor.gui.CMenu;
import com.melsanor.gui.CMenuItem;
import com.melsanor.gui.CTextField;
import com.melsanor.gui.GUIFactory;
import com.melsanor.gui.IconCache;
import com.melsanor.util.Resources;

import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

/**
 * An action the UI definition places into contexts (menus, popup menus, tool bars, status bars):
 * addViewToContext(context, viewId) once per context, removeViewFromContext when the UI changes.
 * The components it creates report their clicks to actionPerformed.
 */
public abstract class VueActionAbstractMenu extends AbstractVueAction implements ActionListener {

    /** Folder of icons named by a relative path in a resource string. */
    private static final String ICON_FOLDER = "/com/melsanor/vueframe/resources/";

    /**
     * Contexts in registration order, without duplicates (compared by equals).
     */
    private final Vector m_contexts = new Vector();

    public abstract void addViewToContext(Object context, String viewId);

    public abstract void removeViewFromContext(Object context);

    public void addViewToContext(Object context) {
        addViewToContext(context, null);
    }

    protected void registerContext(Object context) {
        if (!m_contexts.contains(context))
            m_contexts.addElement(context);
    }

    protected void unregisterContext(Object context) {
        m_contexts.removeElement(context);
    }

    /** The contexts the action is in. */
    public Enumeration getContexts() {
        // Enumerates a copy, so callers may add or remove contexts while walking.
        return ((Vector) m_contexts.clone()).elements();
    }

    /** Takes the component out of the context and forgets the context. */
    protected void removeComponentFromContext(Object context, CComponent component) {
        // The context must be a CContainer. A null component only forgets the context.
        if (component != null)
            ((CContainer) context).remove(component);
        unregisterContext(context);
    }

    protected void setEnabled(CComponent component, boolean enable) {
        if (component != null)
            component.setEnabled(enable);
    }

    /**
     * Sets text (with its '&' mnemonic), picture and tool tip. A button shows the picture alone;
     * where the picture is missing, a button shows the picture's name as its text.
     */
    public void setupAbstractButton(CAbstractButton button, String text, String iconPath, String toolTip) {
        boolean menu = button instanceof CMenuItem;
        CIcon icon = getIconFromPath(iconPath);
        // Menu items keep their text. A button with an icon drops its text. A button whose icon
        // does not load shows the path instead, e.g. "open.gif".
        if (!menu && icon != null)
            text = null;
        else if (!menu && iconPath != null && iconPath.length() > 0)
            text = iconPath;
        if (text != null && text.length() > 0) {
            button.setText(Resources.getText(text));
            char mnemonic = Resources.getMnemonic(text);
            // ' ' means the text has no mnemonic.
            if (mnemonic != ' ')
                button.setMnemonic(mnemonic);
        }
        // Menu items always get the icon, so a null icon clears an old one. A button keeps its old
        // icon when the new one is missing.
        if (icon != null || menu)
            button.setIcon(icon);
        if (toolTip != null && toolTip.length() > 0)
            button.setToolTipText(toolTip);
    }

    public CMenu createMenu(String label) {
        CMenu menu = GUIFactory.createMenu();
        setupAbstractButton(menu, label, null, null);
        return menu;
    }

    /** Selects the button; a push button shows the selection with its border. */
    protected void setSelected(CAbstractButton button, boolean selected) {
        if (button == null)
            return;
        button.setSelected(selected);
        // Only push buttons toggle their border.
        if (button instanceof CButton)
            button.setBorderPainted(selected);
    }

    /** A read-only field for a status bar. */
    protected CTextField createTextField(String text) {
        CTextField field = GUIFactory.createTextField(text);
        field.setEditable(false);
        return field;
    }

    /** Sizes a status bar field to weight characters. */
    protected void setupPane(CTextField field, int weight) {
        field.setColumns(weight);
    }

    /** The icon at the class path (absolute, or relative to the frame resources); null if none. */
    public CIcon getIconFromPath(String path) {
        if (path == null || path.length() == 0)
            return null;
        // Example: "tb/open.gif" loads "/com/melsanor/vueframe/resources/tb/open.gif".
        return IconCache.loadIcon(path.startsWith("/") ? path : ICON_FOLDER + path);
    }

    /** onDialogClosing is called when the dialog closes. */
    protected void addDialogListener(VueDialog dialog) {
        dialog.addClosingCallback(new DialogClosingListener(this));
    }

    protected void onDialogClosing() {
    }

    /** Called when the view the action works on becomes the active one. */
    public void viewActivated() {
    }
}
