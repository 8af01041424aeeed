/*
 * Shows the attributes of two entities side by side in a three-column table. compare() opens the
 * dialog and queues a task to read both entities. buildEntityAttributes turns one entity into a
 * map of display name to text. populateComparison merges two such maps into sorted rows and stores
 * them in m_rows, and refreshCompare must follow it for the table to show them.
 */
package com.melsanor.smaction.dialogs;

import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.gui.CTable;
import com.melsanor.gui.GUIFactory;
import com.melsanor.jvue3d.VueEntity;
import com.melsanor.jvue3d.VueEntityDefinition;
import com.melsanor.jvue3d.VueEntityDefinitionAttribute;
import com.melsanor.vuebean.Vue3DController;
import com.melsanor.vuebean.VueBean;
import com.melsanor.vueframe.VueFrame;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/** Modeless table of the attributes of two compared entities side by side. */
public class SMVueCompareResultsDialog extends VueBasicDialog {
    private final CTable m_table = GUIFactory.createTable();
    private final SMVueCompareTableModel m_model;
    private Object[][] m_rows;

    public SMVueCompareResultsDialog(VueFrame frame) {
        super(frame, "COMPARE_RESULTS", new String[] { "CLOSE" }, null, false);
        setModal(false);
        m_model = new SMVueCompareTableModel(this, null, getDialogStrings(new String[] { "NAME", "FIRST_ENTITY", "SECOND_ENTITY" }));
        m_table.setModel(m_model);
    }

    protected void buildContent() {
        super.buildContent();
        setContent(createTablePanel(m_table, "VALUE"));
    }

    /** Shows the dialog and fills it with the attributes of the two entities (read in a job). */
    public void compare(VueEntity first, VueEntity second) {
        show();
        getVueBean().getRootJobGroup().add(new SMVueCompareEntityTask(this, first, second));
    }

    static VueBean getVueBean(SMVueCompareResultsDialog dialog) {
        return dialog.getVueBean();
    }

    /** The displayable attributes the entity has, text by display name (none for null). */
    static Hashtable buildEntityAttributes(SMVueCompareResultsDialog dialog, VueEntity entity) {
        Hashtable attributes = new Hashtable();
        Vue3DController ctl = dialog.getVueBean().getController().get3DController();
        // A null entity skips every definition, so the map comes back empty.
        for (int i = 0; entity != null && i < ctl.getEntityDefinitionsNum(); i++) {
            VueEntityDefinition definition = ctl.getEntityDefinition(i);
            for (Enumeration e = definition.getAttributes(); e != null && e.hasMoreElements();) {
                VueEntityDefinitionAttribute a = (VueEntityDefinitionAttribute) e.nextElement();
                // Only displayable attributes are read; a null effective value leaves the name
                // out. Attributes with the same display name in different definitions share one
                // key, and the last one read wins.
                Object value = a.isDisplayable() ? entity.getEntityAttributes().getEffectiveAttribute(a.getName()) : null;
                if (value != null)
                    attributes.put(a.getDisplayName(), value.toString());
            }
        }
        return attributes;
    }

    /** Rows of attribute name, first and second value, by name. */
    static void populateComparison(SMVueCompareResultsDialog dialog, Hashtable first, Hashtable second) {
        // The result is the union of both key sets: every name from the first map, then the names
        // only the second map has.
        Vector names = new Vector(first.keySet());
        for (Enumeration e = second.keys(); e.hasMoreElements();) {
            Object name = e.nextElement();
            if (!first.containsKey(name))
                names.addElement(name);
        }
        String[] sorted = new String[names.size()];
        names.copyInto(sorted);
        // Rows come out in name order whatever the order of the maps. With first {A=1, B=2} and
        // second {B=3, C=4}, the rows are A|1|"", B|2|3 and C|""|4.
        Arrays.sort(sorted);
        Object[][] rows = new Object[sorted.length][];
        for (int i = 0; i < rows.length; i++)
            rows[i] = new Object[] { sorted[i], text(first.get(sorted[i])), text(second.get(sorted[i])) };
        dialog.m_rows = rows;
    }

    private static Object text(Object value) {
        // A name missing on one side shows an empty cell instead of null.
        return value != null ? value : "";
    }

    static void refreshCompare(SMVueCompareResultsDialog dialog) {
        // Rows only reach the table here; populateComparison alone does not change what is
        // displayed.
        dialog.m_model.setRows(dialog.m_rows);
        dialog.m_table.updateLayout();
    }
}
