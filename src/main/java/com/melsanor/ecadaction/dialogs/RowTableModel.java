package com.melsanor.ecadaction.dialogs;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.gui.CSortableTableModel;

import java.util.Vector;

/**
 * A read-only sortable table model whose rows are object arrays; the last cell of a row holds its label.
 */
class RowTableModel implements CSortableTableModel {
    private String[] columnNames;
    private Vector rows;
    private final BomGenerator owner;

    public RowTableModel(BomGenerator owner, Vector data, String[] columnNames) {
        rows = null;

        this.owner = owner;
        this.columnNames = null;
        this.rows = data;
        this.columnNames = columnNames;
    }

    /*
     * Returns the class of the value in the first row.
     */
    public Class getColumnClass(int columnIndex) {
        // The class comes from row 0, so an empty model or a null cell (shown as "") affects every
        // row.
        Object value = getValueAt(0, columnIndex);
        return value.getClass();
    }

    public int getColumnCount() {
        return this.columnNames.length;
    }

    public String getColumnName(int columnIndex) {
        return this.columnNames[columnIndex];
    }

    /*
     * Return the number of rows in the model.
     */
    public int getRowCount() {
        return this.rows.size();
    }

    /**
     * Get the value for a cell in the table.
     *
     * @param row    the row of the cell
     * @param column the column of the cell
     * @return the value of a cell
     */
    public Object getValueAt(int row, int column) {
        // A null row list yields "" for every cell, but getRowCount would still fail on null.
        if (this.rows == null) {
            return "";
        }
        Object[] rowData = (Object[]) this.rows.elementAt(row);
        Object value = rowData[column];

        if (value == null) {
            return "";
        }
        // Booleans and control points are turned into strings so rendering and sorting see text; a
        // point at x=1, y=2 shows as "(1)(2)".
        if (value instanceof Boolean) {
            return value.toString();
        }
        if (value instanceof PAN_CtlPoint) {
            PAN_CtlPoint point = (PAN_CtlPoint) value;
            return "(" + point.x + ")(" + point.y + ")";
        }
        return value;
    }

    /**
     * Get the comparable value for a cell in the table.
     *
     * @param rowIndex    the row of the cell
     * @param columnIndex the column of the cell
     * @return the comparable value of a cell
     */
    public Object getComparableValueAt(int rowIndex, int columnIndex) {
        return getValueAt(rowIndex, columnIndex);
    }

    /*
     * Cells are never editable.
     */
    public boolean isCellEditable(int row, int col) {
        return false;
    }

    /**
     * Does nothing; the model is read-only.
     *
     * @param value the object value
     * @param row   the row whose value is to be changed
     * @param col   the column whose value is to be changed
     */
    public void setValueAt(Object value, int row, int col) {
    }

    /**
     * @param col the column number
     * @return true if the column can be sorted
     */
    public boolean sortable(int col) {
            return true;
    }

    /**
     * @param value1 the first value
     * @param value2 the second value
     * @return true if the first value is less or equal to the seconds one
     */
    public boolean compare(Object value1, Object value2) {
        // Nulls sort first; mixed or other types count as in order, leaving their relative order
        // unchanged.
        if (value1 == null) {
            return true;
        }
        if (value2 == null) {
            return false;
        }
        if ((value1 instanceof String) && (value2 instanceof String)) {
            String s1 = (String) value1;
            String s2 = (String) value2;
            return s1.compareTo(s2) <= 0;
        }
        if ((value1 instanceof Number) && (value2 instanceof Number)) {
            Number numv1 = (Number) value1;
            Number numv2 = (Number) value2;
            // Numbers of different types are compared as doubles, so an Integer 3 and a Double 3.0
            // are equal.
            return numv1.doubleValue() <= numv2.doubleValue();
        }
        return true;
    }

    public String getRowLabel(int rowNumber) {
        if ((rowNumber < 0) || (rowNumber >= this.rows.size())) {
            return "";
        }
        Object[] cells = (Object[]) this.rows.elementAt(rowNumber);
        // The label is the last cell of the row and must be a String; out-of-range rows give "".
        return (String) cells[(cells.length - 1)];
    }

    /**
     * order holds old row indices in their new order; the result has order.length rows, so indices
     * must be valid and duplicates repeat rows.
     */
    public void setOrder(int[] order) {
        Vector sorted = new Vector(order.length);
        for (int loop = 0; loop < order.length; loop++) {
            sorted.addElement(this.rows.elementAt(order[loop]));
        }
        this.rows = sorted;
    }

}
