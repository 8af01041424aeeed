/*
 * Keeps the inherited selectedDocIds vector and the visible list in the same order. Each add
 * through addDocIDs and each Remove rebuilds the list from the vector, so a list index always
 * names the document at the same vector index.
 */
package com.melsanor.vueaction.dialogs;

import com.melsanor.core.DocID;
import com.melsanor.dialogs.DialogListener;
import com.melsanor.gui.CButton;
import com.melsanor.gui.CList;
import com.melsanor.gui.GUIFactory;
import com.melsanor.vueframe.VueFrame;

import java.awt.event.ActionEvent;
import java.util.Vector;

/**
 * A list of documents under a message, the given ones first: the user adds documents (local
 * browse, DMS browse or search when allowed) and removes the one selected; OK confirms the list.
 */
public class DocumentListDialog extends FileImportDialog {
    private final String m_message;
    private final CList m_list = GUIFactory.createList();
    private CButton m_remove;

    public DocumentListDialog(VueFrame frame, String titleKey, String messageKey, DocID[] docs, DialogListener source) {
        super(frame, titleKey, new String[] {"OK", "CANCEL"}, null, true, source);
        m_message = messageKey;
        setMultiSelect(true);
        // addDocIDs is overridden here, so the given documents are shown as soon as they are
        // added.
        addDocIDs(docs);
    }

    protected void createBody() {
        setMainComponent(createLabel(m_message));
        setContent(GUIFactory.createScrollPane(m_list));
        super.createBody();
    }

    protected void createButtons() {
        super.createButtons();
        m_remove = createButton("REMOVE");
        m_remove.addActionListener(this);
        getButtonPanel().add(m_remove);
    }

    public void addDocIDs(DocID[] docs) {
        super.addDocIDs(docs);
        update();
    }

    public void dialogAction(ActionEvent e) {
        // The selection is read before dispatching; it is used only for Remove, and only when a
        // row is selected.
        int i = m_list.getSelectedIndex();
        if (e.getSource() != m_remove)
            super.dialogAction(e);
        else if (i >= 0) {
            // This relies on list rows matching vector positions, which update keeps true.
            selectedDocIds.removeElementAt(i);
            update();
        }
    }

    /** Lists the documents by name. */
    private void update() {
        Vector names = new Vector();
        for (int i = 0; i < selectedDocIds.size(); i++) {
            DocID doc = (DocID) selectedDocIds.elementAt(i);
            // A document without a name is listed by its original URL.
            names.addElement(doc.getDocName() != null ? doc.getDocName() : doc.getOriginalUrl());
        }
        m_list.setListData(names);
    }

    public boolean isConfirmed() {
        return isAccepted();
    }
}
