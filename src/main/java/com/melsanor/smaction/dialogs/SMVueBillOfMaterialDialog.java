package com.melsanor.smaction.dialogs;

import com.melsanor.core.DialogState;
import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.gui.CTable;
import com.melsanor.gui.GUIFactory;
import com.melsanor.jvue3d.VueEntity;
import com.melsanor.vueframe.VueFrame;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Modeless bill of material of the 3D model: one row per part name with the number of its
 * occurrences; a double click on a row selects those parts in the view (not when read-only).
 */
public class SMVueBillOfMaterialDialog extends VueBasicDialog {
    private final CTable m_table = GUIFactory.createTable();
    /** One Vector of part entities per row. */
    private Vector m_rows = new Vector();

    public SMVueBillOfMaterialDialog(VueFrame frame) {
        super(frame, "BILL_OF_MATERIAL", new String[] { "CLOSE", "HELP" }, null, false);
        setModal(false);
        m_table.addMouseListener(new BillOfMaterialMouseAdapter(this));
    }

    protected void buildContent() {
        super.buildContent();
        setContent(createTablePanel(m_table, "SCOPE"));
        fill();
    }

    /** Groups the parts of the model by name. */
    private void fill() {
        Hashtable groups = new Hashtable();
        // Rows are replaced rather than cleared and keep the order in which names are first met.
        m_rows = new Vector();
        collect(getVueBean().getController().get3DController().getVueEntity(), groups);
        m_table.setModel(new BillOfMaterialTableModel(this, m_rows, getDialogStrings(new String[] { "QUANTITY", "NAME" })));
    }

    private void collect(VueEntity entity, Hashtable groups) {
        VueEntity[] children = entity == null ? null : entity.getChildren();
        for (int i = 0; children != null && i < children.length; i++) {
            if (children[i].getType() == VueEntity.TYPE_PART) {
                // Rows are keyed by toString, so parts with the same name share a row.
                String name = String.valueOf(children[i]);
                Vector row = (Vector) groups.get(name);
                if (row == null) {
                    groups.put(name, row = new Vector());
                    m_rows.addElement(row);
                }
                row.addElement(children[i]);
            }
            // Recursion also descends into parts, so nested parts are counted as well.
            collect(children[i], groups);
        }
    }

    /** A collaboration peer's dialog lists the model again. */
    public void setDialogState(DialogState state) {
        // Any state received just lists the model again.
        fill();
    }

    protected void buttonPressed(int index) {
        if (index == 1)
            getFrame().showHelp();
        else
            close();
    }

    static String getPartName(SMVueBillOfMaterialDialog dialog, Vector row) {
        // A row is created with its first part, so it is never empty.
        return String.valueOf(row.elementAt(0));
    }

    static void setRows(SMVueBillOfMaterialDialog dialog, Vector rows) {
        dialog.m_rows = rows;
    }

    /** Selects the parts of the row double clicked. */
    static void handleDoubleClick(SMVueBillOfMaterialDialog dialog) {
        int row = dialog.m_table.getSelectedRow();
        // -1 when no row is selected.
        if (row < 0 || dialog.isReadOnly())
            return;
        Vector parts = (Vector) dialog.m_rows.elementAt(row);
        VueEntity[] selection = new VueEntity[parts.size()];
        parts.copyInto(selection);
        dialog.getVueBean().getController().get3DController().getSelector().set(selection);
    }
}
