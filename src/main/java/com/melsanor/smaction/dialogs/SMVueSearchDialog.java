package com.melsanor.smaction.dialogs;

import com.melsanor.core.DialogState;
import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.gui.CList;
import com.melsanor.gui.CPanel;
import com.melsanor.gui.CTextField;
import com.melsanor.gui.GUIFactory;
import com.melsanor.gui.event.CListSelectionListener;
import com.melsanor.jvue3d.VueEntity;
import com.melsanor.jvue3d.VueEntityDefinitionAttribute;
import com.melsanor.vuebean.Vue3DController;
import com.melsanor.vuebean.VueBean;
import com.melsanor.vueframe.VueFrame;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.Vector;

/**
 * Modeless search of the 3D model: lists the entities whose name or a searchable attribute
 * contains the text (ignoring case); picking them in the list selects them in the view. The
 * attributes are loaded from the server (SearchDialogLoadJob) when the dialog first shows.
 */
public class SMVueSearchDialog extends VueBasicDialog implements CListSelectionListener {
    /** Whether the attributes of all entities were loaded. */
    boolean entityAttributes;
    private final CTextField m_text = GUIFactory.createTextField();
    private final CList m_list = GUIFactory.createList();
    private VueEntity[] m_found = new VueEntity[0];
    private boolean m_loading;

    public SMVueSearchDialog(VueFrame frame) {
        super(frame, "SEARCH", new String[] { "SEARCH", "CLOSE" }, null, false);
        setModal(false);
        m_text.addActionListener(this);
        m_list.addListSelectionListener(this);
    }

    protected void buildContent() {
        super.buildContent();
        CPanel panel = GUIFactory.createPanel(new BorderLayout(5, 5));
        panel.add(m_text, BorderLayout.NORTH);
        panel.add(GUIFactory.createScrollPane(m_list), BorderLayout.CENTER);
        setContent(panel);
    }

    /** The first show loads the attributes, with the dialog disabled meanwhile. */
    public void show() {
        super.show();
        // entityAttributes ends loading for good. m_loading stops a second show from adding
        // another job while one is pending.
        if (!entityAttributes && !m_loading) {
            m_loading = true;
            // Searching is blocked while the attributes load.
            setEnabled(false);
            getVueBean().getRootJobGroup().add(new SearchDialogLoadJob(this, "3D search"));
        }
    }

    /** A peer in a collaboration session only follows the controller's search. */
    public void setCollaborationMode() {
        m_text.setEditable(false);
    }

    /** Takes the search text of the controller's dialog. */
    public void setDialogState(DialogState state) {
        // Data that is not a String is ignored.
        if (state.getData() instanceof String) {
            m_text.setText((String) state.getData());
            refreshSearch();
        }
    }

    protected void dialogAction(ActionEvent e) {
        refreshSearch();
    }

    protected void buttonPressed(int index) {
        if (index == 0)
            refreshSearch();
        else
            close();
    }

    /** Lists the entities matching the text. */
    public void refreshSearch() {
        // Trimmed and lowered once, and each candidate is lowered too, so matching ignores case.
        // Blank text lists nothing.
        String text = m_text.getText().trim().toLowerCase();
        Vector found = new Vector();
        Vue3DController ctl = getVueBean().getController().get3DController();
        // Without a root entity the list is emptied.
        if (text.length() > 0 && ctl.getVueEntity() != null) {
            // Collects the searchable attribute names of all definitions, each once, even when
            // several definitions share a name.
            Vector names = new Vector();
            for (int i = 0; i < ctl.getEntityDefinitionsNum(); i++)
                for (Enumeration e = ctl.getEntityDefinition(i).getAttributes(); e != null && e.hasMoreElements();) {
                    VueEntityDefinitionAttribute a = (VueEntityDefinitionAttribute) e.nextElement();
                    if (a.isSearchable() && !names.contains(a.getName()))
                        names.addElement(a.getName());
                }
            // The root itself is not searched, only its descendants.
            search(ctl.getVueEntity().getChildren(), text, names, found);
        }
        // m_found is replaced together with the list, so the row indexes in valueChanged point
        // into it.
        m_found = new VueEntity[found.size()];
        found.copyInto(m_found);
        m_list.setListData(found);
    }

    private void search(VueEntity[] entities, String text, Vector names, Vector found) {
        for (int i = 0; entities != null && i < entities.length; i++) {
            // The entity's text form counts as its name.
            boolean match = String.valueOf(entities[i]).toLowerCase().indexOf(text) >= 0;
            // The scan stops at the first attribute that matches.
            for (int j = 0; !match && j < names.size(); j++) {
                Object value = entities[i].getEntityAttributes().getEffectiveAttribute(names.elementAt(j));
                match = value != null && value.toString().toLowerCase().indexOf(text) >= 0;
            }
            if (match)
                found.addElement(entities[i]);
            // Children are searched whether or not the parent matched, so both may be listed, each
            // parent before its children.
            search(entities[i].getChildren(), text, names, found);
        }
    }

    /** Selects the picked entities in the view. */
    public void valueChanged(EventObject e) {
        int[] rows = m_list.getSelectedIndices();
        // An empty pick or read-only mode leaves the view's selection as it is.
        if (rows == null || rows.length == 0 || isReadOnly())
            return;
        VueEntity[] selection = new VueEntity[rows.length];
        for (int i = 0; i < rows.length; i++)
            selection[i] = m_found[rows[i]];
        getVueBean().getController().get3DController().getSelector().set(selection);
    }

    static VueBean getVueBean(SMVueSearchDialog dialog) {
        return dialog.getVueBean();
    }
}
