package com.melsanor.smaction.dialogs;

import com.melsanor.gui.CSortableTableModel;

import java.util.Vector;

/**
 * A table model of the results bill of material table.
 * 
 */
class BillOfMaterialTableModel implements CSortableTableModel {
    private String[] columns = null;
    private Vector rows = null;

	private final SMVueBillOfMaterialDialog dialog;
	
    /**
     * Constructor that builds the model using a list of rows and a list
     * of columns.
     * 
     * @param dialog
     *            SMVueBillOfMaterialDialog The owning dialog.
     * @param rows
     *            Vector A list of Vectors (one for each row) that contain the
     *            entity objects.
     * @param columns
     *            String[] An array of column names.
     */

    public BillOfMaterialTableModel(SMVueBillOfMaterialDialog dialog, Vector rows, String[] columns) {
        this.dialog = dialog;
        this.rows = rows;
        this.columns = columns;
    }

    public Object getValueAt(int row, int col) {
        // When there is no row list, every cell is an empty string, though getRowCount still reads
        // the list.
        if (this.rows == null) {
            return "";
        }
        Vector currentRow = (Vector) this.rows.elementAt(row);
        switch (col) {
        // 0 - Quantity
        case 0:

            return new Integer(currentRow.size());
            // 1 - Part Name
        case 1:
            return SMVueBillOfMaterialDialog.getPartName(this.dialog, currentRow);
        default:
            return "";
        }
    }

    public Object getComparableValueAt(int row, int col) {
        return getValueAt(row, col);
    }

    public void setValueAt(Object val, int row, int col) {
        return;
    }

    public int getColumnCount() {
        return this.columns.length;
    }

    public int getRowCount() {
        return this.rows.size();
    }

    public String getColumnName(int i) {
        return this.columns[i];
    }

    public Class getColumnClass(int i) {
        // The class is taken from row 0, so the table needs at least one row.
        return getValueAt(0, i).getClass();
    }

    public boolean isCellEditable(int row, int col) {
        return false;
    }

    public boolean sortable(int column) {
        return true;
    }

    /**
     * Returns true when a should come before or at b. Strings compare without regard to case, and
     * numbers by their double values. Nulls and mixed types follow the same rules as the other
     * sortable models.
     */
    public boolean compare(Object a, Object b) {
        if (a == null) {
            return true;
        } else {
            if (b == null)
                return false;
        }
        if (a instanceof String && b instanceof String)
            return (((String) a).toUpperCase().compareTo(((String) b).toUpperCase()) <= 0);
        else
            if (a instanceof Number && b instanceof Number)
                return (((Number) a).doubleValue() <= ((Number) b).doubleValue());
            else
                return true;
    }

    // permute holds, for each new position, the index of the old row
    public void setOrder(int[] permute) {
        // The reordered Vector is also handed back to the dialog so that the dialog and the model
        // stay in the same order.
        Vector newRows = new Vector(permute.length);
        for (int i = 0; i < permute.length; i++) {
            newRows.addElement(this.rows.elementAt(permute[i]));
        }
        this.rows = newRows;
        SMVueBillOfMaterialDialog.setRows(this.dialog, this.rows);
    }
}
