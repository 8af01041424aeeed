package com.melsanor.vueaction.dialogs;

import com.melsanor.core.DocID;
import com.melsanor.dialogs.DialogListener;
import com.melsanor.gui.CComboBox;
import com.melsanor.gui.CPanel;
import com.melsanor.gui.CTextField;
import com.melsanor.gui.GUIFactory;
import com.melsanor.gui.StackLayout;
import com.melsanor.vueframe.VueFrame;

/**
 * Asks for a document to open: a name (URL or server path) typed in, or one picked with the local
 * or DMS browse buttons, and optionally a version of the current document.
 */
public class OpenDocumentDialog extends FileImportDialog {

    private final CTextField m_name = GUIFactory.createTextField();
    private final CComboBox m_versions = GUIFactory.createComboBox();
    private String[] m_versionNames;
    /** The name shown for the document picked last. */
    private String m_shown = "";
    protected final CPanel m_panel = GUIFactory.createPanel(new StackLayout(1, 0, 5, 5));

    public OpenDocumentDialog(VueFrame frame, DialogListener source) {
        super(frame, "OPEN", new String[] { "OK", "CANCEL" }, null, false, source);
        m_name.setColumns(40);
    }

    /** Versions of the current document offered instead of another document; none when null. */
    public void setVersions(String[] names) {
        m_versionNames = names;
    }

    protected void buildContent() {
        super.buildContent();
        m_panel.add(createLabeledField("NAME", m_name));
        if (m_versionNames != null && m_versionNames.length > 0) {
            // The empty first entry stands for no version, ahead of the versions of the current
            // document.
            m_versions.addItem("");
            for (int i = 0; i < m_versionNames.length; i++)
                m_versions.addItem(m_versionNames[i]);
            m_panel.add(createLabeledField("VERSION", m_versions));
        }
        setContent(m_panel);
    }

    /** Also shows the picked document's name. */
    public void addDocID(DocID docId) {
        super.addDocID(docId);
        if (docId != null) {
            // A document without a name shows its original URL instead.
            m_shown = (docId.getDocName() != null) ? docId.getDocName() : docId.getOriginalUrl();
            m_name.setText(m_shown);
        }
    }

    /** On OK a name typed in (not the picked one) becomes the selected document. */
    protected void buttonPressed(int index) {
        String name = getSelectedDocName();
        // Comparing with the name shown tells a typed name from the picked one, so an unchanged
        // pick is not added twice. Only OK (index 0) with a non-blank name adds a document.
        if (index == 0 && name.length() > 0 && !name.equals(m_shown))
            super.addDocID(new DocID(name));
        super.buttonPressed(index);
    }

    public String getSelectedDocName() {
        return m_name.getText().trim();
    }

    /** The chosen version, or null. */
    public String getSelectedVersion() {
        // Null only when no versions were set.
        return (m_versionNames == null) ? null : (String) m_versions.getCSelectedItem();
    }
}
