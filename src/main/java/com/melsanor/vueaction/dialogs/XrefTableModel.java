/*
 * Backs a two-column table of external references: a checkbox column and a text column. The flags
 * are copied from each xref's state once, at construction; edits change only this model's array
 * and leave the xrefs untouched.
 */
package com.melsanor.vueaction.dialogs;

import com.melsanor.core.PAN_XREF;
import com.melsanor.gui.CTableModel;
import com.melsanor.util.Resources;

/**
 * Table of external references: column 0 whether the xref shows (state 1), editable unless its
 * state is -1; column 1 its name and file.
 */
class XrefTableModel implements CTableModel {

    private final PAN_XREF[] xrefs;
    private final Boolean[] shown;

    XrefTableModel(PAN_XREF[] xrefs) {
        // A null array gives an empty table.
        this.xrefs = (xrefs != null) ? xrefs : new PAN_XREF[0];
        shown = new Boolean[this.xrefs.length];
        for (int i = 0; i < shown.length; i++)
            shown[i] = Boolean.valueOf(this.xrefs[i].getState() == 1);
    }

    public int getRowCount() {
        return xrefs.length;
    }

    public int getColumnCount() {
        return 2;
    }

    public String getColumnName(int column) {
        return Resources.loadDialogString((column == 0) ? "STATUS" : "NAME");
    }

    public Class getColumnClass(int column) {
        return (column == 0) ? Boolean.class : String.class;
    }

    public Object getValueAt(int row, int column) {
        if (column == 0)
            return shown[row];
        String name = xrefs[row].getName();
        // Name and file are joined by a space, e.g. "Base plan.dwg"; a null or empty name shows
        // the file name alone.
        return (name != null && name.length() > 0) ? name + " " + xrefs[row].getFileName() : xrefs[row].getFileName();
    }

    public void setValueAt(Object value, int row, int column) {
        // Values written to column 1 are ignored.
        if (column == 0)
            shown[row] = (Boolean) value;
    }

    public boolean isCellEditable(int row, int column) {
        return column == 0 && xrefs[row].getState() != -1;
    }
}
