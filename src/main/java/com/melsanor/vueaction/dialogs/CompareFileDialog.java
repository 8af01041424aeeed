package com.melsanor.vueaction.dialogs;

import com.melsanor.dialogs.DialogListener;
import com.melsanor.gui.CComboBox;
import com.melsanor.gui.GUIFactory;
import com.melsanor.vueframe.VueFrame;

import java.awt.Component;
import java.awt.Container;

/** Asks for the document to compare with: one open in another view, or another one as OpenDocumentDialog does. */
public class CompareFileDialog extends OpenDocumentDialog {

    private final CComboBox m_files = GUIFactory.createComboBox();

    public CompareFileDialog(VueFrame frame, DialogListener source) {
        super(frame, source);
    }

    /** The files of the other views. */
    public void setFileNames(String[] names) {
        // Cleared first, so each call replaces the list; null leaves it empty.
        m_files.removeAllItems();
        for (int i = 0; names != null && i < names.length; i++)
            m_files.addItem(names[i]);
    }

    protected void buildContent() {
        super.buildContent();
        ((Container) m_panel).add((Component) createLabeledField("SELECTED_FILES", m_files), 0);
    }

    /** The typed or picked document's name, else the chosen open file. */
    public String getSelectedFileName() {
        String name = getSelectedDocName();
        // A typed or picked name takes precedence; the combo is used only when that name is empty.
        return (name.length() > 0) ? name : (String) m_files.getCSelectedItem();
    }
}
