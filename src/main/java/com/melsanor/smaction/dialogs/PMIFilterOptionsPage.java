/*
 * Edits which PMI types show in the model tree and which show in the view, reading and writing the
 * frame's second profile through PMIProfile. setConfiguration loads one table row per type.
 * getPage builds the table and button panel on its first call. Each button sets a whole column at
 * once, and updateProperties writes the rows back. Read-only state can be set before the page
 * exists and is applied when the buttons are made.
 */
package com.melsanor.smaction.dialogs;

import com.melsanor.common.Configuration;
import com.melsanor.common.PMIProfile;
import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.gui.CButton;
import com.melsanor.gui.CPanel;
import com.melsanor.gui.CTable;
import com.melsanor.gui.GUIFactory;
import com.melsanor.gui.StackLayout;
import com.melsanor.vueaction.dialogs.CompositePropertyPage;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Options page of the PMI filter kept in the user profile (PMIProfile): per PMI type whether it
 * shows in the model tree and in the view (off, on or as the model says).
 */
public class PMIFilterOptionsPage extends CompositePropertyPage implements ActionListener {
    /**
     * Position i of each key is used as the index into the profile's tree and view arrays, both
     * when rows are read and when they are written back.
     */
    private static final String[] TYPES = { "COORDINATE_SYSTEMS", "DATUM_FEATURE_SYMBOLES", "DATUM_TARGETS",
            "DIMENSIONS", "FEATURE_CONTROL_FRAMES", "LINE_WELDS", "LOCATORS", "MEASUREMENT_POINTS", "NOTES",
            "REFERENCE_GEOMETRY", "SPOT_WELDS", "SURFACE_FINISHES", "WIRES" };
    private final CTable m_table = GUIFactory.createTable();
    private PMIFilterTableModel m_model;
    /** Tree all and none, view all, none and default. */
    private CButton[] m_buttons;
    private CPanel m_page;
    private boolean m_readOnly;

    public PMIFilterOptionsPage(VueBasicDialog dialog) {
        super(dialog);
    }

    public String getTitle() {
        return translate("PMI_FILTERING");
    }

    /** Reads the filter from the user profile. */
    public void setConfiguration(Configuration configuration) {
        // The configuration argument is not read; values come from the frame's second profile.
        PMIProfile profile = new PMIProfile();
        profile.setProfile(getDialog().getFrame().getProfile2());
        boolean[] tree = profile.getTreeVisibility();
        int[] view = profile.getViewVisibility();
        PMIFilterItem[] items = new PMIFilterItem[TYPES.length];
        for (int i = 0; i < items.length; i++)
            items[i] = new PMIFilterItem(this, i, translate(TYPES[i]), Boolean.valueOf(tree[i]), new Integer(view[i]));
        m_model = new PMIFilterTableModel(this, translateAll(new String[] { "TYPE", "TREE", "VIEW" }), items);
        m_table.setModel(m_model);
    }

    public Component getPage() {
        if (m_page == null) {
            // Makes sure a table model exists before the page is built, even when setConfiguration
            // was never called.
            if (m_model == null)
                setConfiguration(null);
            String[] keys = { "ALL", "NONE", "ALL", "NONE", "DEFAULT" };
            m_buttons = new CButton[keys.length];
            CPanel buttons = GUIFactory.createPanel(new StackLayout(1, 5, 5, 5));
            for (int i = 0; i < keys.length; i++) {
                m_buttons[i] = getDialog().createButton(keys[i]);
                m_buttons[i].addActionListener(this);
                // A TREE label goes before button 0 and a VIEW label before button 2, which groups
                // the first two buttons and the last three.
                if (i == 0 || i == 2)
                    buttons.add(getDialog().createLabel(i == 0 ? "TREE" : "VIEW"));
                buttons.add(m_buttons[i]);
            }
            m_page = GUIFactory.createPanel(new BorderLayout(5, 5));
            m_page.add(GUIFactory.createScrollPane(m_table), BorderLayout.CENTER);
            m_page.add(buttons, BorderLayout.EAST);
            // Applies any read-only state set before the buttons existed.
            setReadOnly(m_readOnly);
        }
        return (Component) m_page;
    }

    public void actionPerformed(ActionEvent e) {
        // Buttons 0 and 1 act on the tree check column; buttons 2, 3 and 4 act on the three-state
        // view column.
        int set = e.getSource() == m_buttons[0] || e.getSource() == m_buttons[1] ? PMIFilterTableModel.CHECK_COLUMN
                : PMIFilterTableModel.TRISTATE_COLUMN;
        // For example, button 3 (view NONE) selects the three-state column and falls through to
        // uncheckAll, while button 4 marks every view state mixed.
        if (e.getSource() == m_buttons[0] || e.getSource() == m_buttons[2])
            m_model.checkAll(set);
        else if (e.getSource() == m_buttons[4])
            m_model.markAllMixed(set);
        else
            m_model.uncheckAll(set);
        m_table.updateLayout();
    }

    /** Writes the filter to the user profile. */
    public void updateProperties() {
        PMIFilterItem[] items = m_model.getItems();
        // Arrays are sized by PMIProfile.TOTAL, so entries with no row keep false and 0.
        boolean[] tree = new boolean[PMIProfile.TOTAL];
        int[] view = new int[PMIProfile.TOTAL];
        for (int i = 0; i < items.length; i++) {
            // Each row writes at its own stored index, so the order of rows in the model does not
            // change what is saved.
            tree[items[i].getIndex()] = items[i].getChecked().booleanValue();
            view[items[i].getIndex()] = items[i].getState().intValue();
        }
        PMIProfile profile = new PMIProfile();
        profile.setTreeVisibility(tree);
        profile.setViewVisibility(view);
        profile.writeProfile(getDialog().getFrame().getProfile2());
    }

    public void setReadOnly(boolean readOnly) {
        m_readOnly = readOnly;
        // Before getPage has run, m_buttons is null and only the flag is stored.
        for (int i = 0; m_buttons != null && i < m_buttons.length; i++)
            m_buttons[i].setEnabled(!readOnly);
    }

    /**
     * Static accessor that lets other classes in the package read the read-only flag.
     */
    static boolean isReadOnly(PMIFilterOptionsPage page) {
        return page.m_readOnly;
    }
}
