package com.melsanor.markupbean.dialogs;

import com.melsanor.gui.CMenu;
import com.melsanor.gui.CMenuBar;
import com.melsanor.gui.CMenuItem;
import com.melsanor.gui.CRTFEditorPane;
import com.melsanor.gui.CScrollPane;
import com.melsanor.gui.GUIFactory;
import com.melsanor.util.Resources;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * This class creates a dialog for annotation notes.
 */

public class NoteDialog extends BaseDialog implements ActionListener {

    /**
     * Contains a rtf editor area.
     */
    private CRTFEditorPane editor;

    private Frame owner;

    /**
     * Contain the specific menus for the text area.
     */
    private CMenu[] menus;

    /**
     * Creates a note
     * 
     * @param owner
     *            Frame
     */
    public NoteDialog(Frame owner) {
        // localize is static, so it can be used before super returns.
        super(owner, localize("NOTE"));
        this.owner = owner;
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setResizable(false);
        // Modal, so show blocks until the dialog is closed.
        setModal(true);
        setSize(400, 400);
        this.editor = GUIFactory.createRTFEditorPane();
        Component comp = (Component) editor;
        // Wrap only editors that do not scroll themselves, to avoid nested scroll panes.
        if (!editor.isScrolled()) {
            CScrollPane scrollPane = GUIFactory.createScrollPane();
            scrollPane.setViewportView(comp);
            comp = (Component) scrollPane;
        }
        getContentPane().add(comp);
        initMenus();
        // Confirmed by default; there are no OK or Cancel buttons to set it.
        setConfirmed(true);
    }

    /**
     * sets the mode read_only.
     * 
     * @param readOnly
     *            Boolean
     */
    public void setReadOnly(boolean readOnly) {
        // False does nothing; the dialog cannot be made editable again here.
        if (readOnly) {
            for (int i = 0; i < menus.length; i++) {
                menus[i].setEnabled(false);
            }
            editor.setEditable(false);
        }
    }

    /**
     * Shows or hides the dialog; hiding it also hides the menus.
     */
    public void setVisible(boolean in) {
        super.setVisible(in);
        if (!in) {
            // menus can be null if setVisible is called by the superclass before initMenus runs.
            if (menus != null) {
                for (int i = 0; i < menus.length; i++) {
                    menus[i].setVisible(in);
                }
            }
        }
    }

    /**
     * Contextualizes the String
     * 
     * @param key
     *            String to contextualize
     * @return the String contextualized, or the key if none is found
     */
    public final static String localize(String key) {
        // Falls back to the key itself, so a label is never null.
        String text = Resources.loadMrkDialogString(key);
        if (text == null) {
            text = key;
        }
        return text;
    }

    /**
     * Create a CMenu
     * 
     * @param label
     *            String
     * @param items
     *            String[]
     * @return CMenu
     */
    private CMenu createMenu(String label, String[] items) {
        CMenu menu = GUIFactory.createMenu();
        menu.setText(localize(label));
        for (int i = 0; i < items.length; i++) {
            // The editor supplies the item, so the action key names one the editor knows; only its
            // text is localized.
            CMenuItem menuItem = editor.createMenuItem(items[i]);
            menuItem.setText(localize(items[i]));
            menu.add(menuItem);
        }
        return menu;
    }

    /**
     * Create the menus
     */
    private void initMenus() {
        CMenuBar menuBar = GUIFactory.createMenuBar();
        // setReadOnly and setVisible depend on exactly these two menus.
        menus = new CMenu[2];
        // Edit
        menus[0] = createMenu("EDIT", new String[] { "CUT", "COPY",
                "PASTE" });
        CMenuItem menuItem = GUIFactory.createMenuItem();
        menuItem.setText(localize("FIND_DOTS"));
        menuItem.addActionListener(new FindDotsListener(this));
        menus[0].add(menuItem);
        // Font
        menus[1] = createMenu("FONT", new String[] { "BOLD", "UNDERLINE",
                "ITALIC" });
        for (int i = 0; i < menus.length; i++) {
            menuBar.add(menus[i]);
        }
        setCMenuBar(menuBar);
    }

    public void actionPerformed(ActionEvent event) {

    }

    /**
     * Returns the rtf text.
     * 
     * @return byte[]
     */
    public byte[] getRtf() {
        return editor.getRTF();
    }

    /**
     * Sets the rtf text.
     * 
     * @param rtf
     *            byte[]
     */
    public void setRtf(byte[] rtf) {
        // Null is passed on as empty content, clearing the editor.
        if (rtf == null) {
            rtf = new byte[0];
        }
        editor.setRTF(rtf);
    }

    /**
     * Returns the owner frame.
     * 
     * @param dialog
     *            the Note dialog
     * @return the owner of this dialog
     */
    static Frame getOwner(NoteDialog dialog) {
        // Static package accessors, used by helpers such as FindDotsListener that get only the
        // dialog.
        return dialog.owner;
    }

    /**
     * Returns the CRTFEditorPane
     * 
     * @param dialog
     *            the Note dialog
     * @return the CRTFEditorPane of this dialog
     */
    static CRTFEditorPane getEditor(NoteDialog dialog) {
        return dialog.editor;
    }
}
