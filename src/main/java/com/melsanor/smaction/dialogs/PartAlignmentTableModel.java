package com.melsanor.smaction.dialogs;

import com.melsanor.gui.CTableModel;

import java.util.Vector;

/**
 * Table model over a Vector of PartAlignmentEntry rows. Column 0 shows the label and column 1 the
 * checkbox.
 */
class PartAlignmentTableModel implements CTableModel {
    private Vector rows = null;
    private String[] columns = null;

    public PartAlignmentTableModel(PartAlignmentDialog dialog, Vector rows, String[] columns) {
        this.dialog = dialog;
        this.rows = rows;
        this.columns = columns;
    }

    public int getRowCount() {
        return this.rows.size();
    }

    public int getColumnCount() {
        return this.columns.length;
    }

    public String getColumnName(int i) {
        return this.columns[i];
    }

    /**
     * The class is taken from row 0, so the table must have at least one row when this is called.
     */
    public Class getColumnClass(int i) {
        return this.getValueAt(0, i).getClass();
    }

    public boolean isCellEditable(int row, int col) {
        // Only the selection checkbox can be edited.
        if (col == 1) {
            return true;
        }
        return false;
    }

    /**
     * Get the value at a particular spot in the table.
     * 
     * @param row
     *            int Number of the row in the table, starting from 0.
     * @param col
     *            int Number of the column in the table.
     * @return Object The particular value: a String for column 0, a Boolean
     *         for column 1, otherwise null.
     */

    public Object getValueAt(int row, int col) {
        PartAlignmentEntry alignmentEntry = (PartAlignmentEntry) this.rows.elementAt(row);
        Object value = null;
        switch (col) {
        case 0:
            value = alignmentEntry.toString();
            break;

        case 1:
            value = new Boolean(alignmentEntry.isSelected());
            break;
        default:
            value = null;
            break;
        }
        return value;
    }

    public void setValueAt(Object value, int row, int col) {
        // Values for any other column, or values that are not Boolean, are ignored.
        if ((col != 1) || (!(value instanceof Boolean))) {
            return;
        }
        PartAlignmentEntry alignmentEntry = (PartAlignmentEntry) this.rows.elementAt(row);
        if (alignmentEntry != null) {
            boolean old = alignmentEntry.isSelected();
            boolean bool = ((Boolean) value).booleanValue();
            alignmentEntry.setSelected(bool);
            // The dialog is marked as not applied and its controls are refreshed only when the
            // checkbox value actually changes.
            if (old != bool) {
                PartAlignmentDialog.setApplied(this.dialog, false);
                PartAlignmentDialog.updateControls(this.dialog);
            }
        }
    }

    private final PartAlignmentDialog dialog;
    
}
