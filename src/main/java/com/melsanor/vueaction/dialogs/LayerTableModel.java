package com.melsanor.vueaction.dialogs;

import com.melsanor.core.PAN_LAYER;
import com.melsanor.gui.CSortableTableModel;
import com.melsanor.util.Resources;

import java.util.Vector;

/**
 * This is the internal container for the table model that will display information about layers in a layer box.
 *
 */
class LayerTableModel implements CSortableTableModel {

    String[] columnNames;
    Vector rows = null;
    PAN_LAYER[] layers;
    boolean showThawed = false;
    int[] rowOrder = null;

    /**
     * Constructor of the LayerTableModel class.
     *
     * @param theLayers
     *            an array of PAN_LAYER
     * @param theShowThawed
     *            true if the thawed status of layers should be shown
     */
    public LayerTableModel(PAN_LAYER[] theLayers, boolean theShowThawed) {

        // A null layer array is treated as empty; rowOrder then stays null.
        int noOfLayers = theLayers == null ? 0 : theLayers.length;
        layers = theLayers;
        showThawed = theShowThawed;
        String[] allColNames = {Resources.loadDialogString("STATUS"),
                Resources.loadDialogString("THAWED"),
                Resources.loadDialogString("NAME")};
        String[] someColNames = {Resources.loadDialogString("STATUS"),
                Resources.loadDialogString("NAME")};

        if (showThawed) {
            // The column layout depends on showThawed: STATUS, THAWED, NAME or STATUS, NAME.
            // isCellEditable must match it.
            columnNames = allColNames;
        } else {
            columnNames = someColNames;
        }

        rows = new Vector();
        if (noOfLayers > 0) {
            rowOrder = new int[noOfLayers];
            for (int i = 0; i < noOfLayers; i++) {
                Vector row = new Vector();
                // Only a state of exactly 1 counts as on; any other value reads as false.
                boolean state = layers[i].getState() == 1 ? true : false;
                row.addElement(new Boolean(state));
                if (showThawed) {
                    boolean thaw = layers[i].getThawedState() == 1 ? true
                            : false;
                    row.addElement(new Boolean(thaw));
                }
                row.addElement(layers[i].getName());
                rows.addElement(row);

                // rowOrder starts as the identity; view row i shows model row rowOrder[i].
                rowOrder[i] = i;
            }
        }
    }

    /**
     * Implementation of getColumnCount of TableModel
     *
     * @return number of columns
     */
    public int getColumnCount() {
        return columnNames.length;
    }

    /**
     * Implementation of getRowCount of TableModel
     *
     * @return number of rows
     */
    public int getRowCount() {
        return rows.size();
    }

    /**
     * Get Column name of a particular column
     *
     * @param column
     *            column index
     * @return column name
     */
    public String getColumnName(int column) {
        return columnNames[column];
    }

    /**
     * Implementation of getValueAt of TableModel.
     *
     * @param row
     *            row index
     * @param col
     *            column index
     * @return the cell value of the row at the given column
     */
    public Object getValueAt(int row, int col) {
        // Every read goes through rowOrder, so the displayed order changes without moving the row
        // vectors.
        return ((Vector) rows.elementAt(rowOrder[row])).elementAt(col);
    }

    /**
     * This method return Comparable Value At
     *
     * @param row
     *            row index
     * @param col
     *            column index
     * @return the cell value
     */
    public Object getComparableValueAt(int row, int col) {
        return getValueAt(row, col);
    }

    /**
     * This method return class of a particular column
     *
     * @param col
     *            column index
     * @return Class
     */
    public Class getColumnClass(int col) {
        // The type is taken from row 0, so this throws when the table has no rows.
        return getValueAt(0, col).getClass();
    }

    /**
     * This method return true if cell is editable otherwize false
     *
     * @param row
     *            row index
     * @param col
     *            column index
     * @return boolean value
     */
    public boolean isCellEditable(int row, int col) {
        if (showThawed) {
            // Status and thawed are editable; the name, which is last in either layout, is not.
            if (col < 2) {
                return true;
            }
            return false;
        }
        if (col == 0) {
            return true;
        }
        return false;
    }

    /**
     * This method sets value at a specific cell in table
     *
     * @param value
     *            the new value
     * @param row
     *            row index
     * @param col
     *            column index
     *
     */
    public void setValueAt(Object value, int row, int col) {
        ((Vector) rows.elementAt(rowOrder[row])).setElementAt(value, col);
    }

    /**
     * This method checks is column is able of sorting
     *
     * @param col
     *            column index
     * @return true
     */
    public boolean sortable(int col) {
        return true;
    }

    /**
     * This method compare two elements of table
     *
     * @param a
     *            first value
     * @param b
     *            second value
     * @return true if a should be ordered before b
     */
    public boolean compare(Object a, Object b) {

        if (a == null) {
            return true;
        }

        if (b == null) {
            return false;
        }

        if (a instanceof String && b instanceof String) {
            int i = ((String) a).compareTo((String) b);
            // Equal strings count as in order, so ties return true.
            return i <= 0;
        }

        if (a instanceof Boolean && b instanceof Boolean) {
            boolean boolA = ((Boolean) a).booleanValue();
            boolean boolB = ((Boolean) b).booleanValue();
            if (boolA == boolB) {
                return true;
            }
            // When the two values differ, true is ordered before false.
            return ((Boolean) a).booleanValue();
        }

        // Nulls and mixed types never ask for a swap.
        return true;
    }

    /**
     * This method sets order of row elemnts
     *
     * @param order
     *            the new order, as indices into the current order
     */

    public void setOrder(int[] order) {
        int ospace[] = new int[order.length];
        for (int i = 0; i < ospace.length; i++) {
            // Composes the orders: order indexes the current view, so sorts build on one another.
            // For example, current {2,0,1} with order {1,2,0} gives {0,1,2}.
            ospace[i] = rowOrder[order[i]];
        }
        rowOrder = ospace;
    }

    /**
     * This method returns rows array order
     *
     * @return rowOrder an int array containing row order
     */
    public int[] getRowOrder() {
        // Returns the live array, not a copy.
        return rowOrder;
    }
}
