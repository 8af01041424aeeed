package com.melsanor.vueaction.dialogs;

import com.melsanor.core.Property;
import com.melsanor.gui.CTableModel;

/**
 * Class supporting the property table model.
 *
 */
class PropertyTableModel implements CTableModel {
    private Property[] properties;
    private final PropertiesDialog owner;

    /**
     * Constructor.
     *
     * @param owner the owner
     * @param props properties
     */
    PropertyTableModel(final PropertiesDialog owner, final Property[] props) {
        this.owner = owner;
        properties = props;
    }

    /**
     * Get the count of collumns
     *
     * @return column count
     */
    public int getColumnCount() {
        return 2;
    }

    /**
     * Get the count of rows in the property table.
     *
     * @return properties count
     */
    public int getRowCount() {
        // Throws if the model was built with a null array, since no null check guards the length
        // read.
        return properties.length;
    }

    /**
     * Get the value for the property at specified row & collumn
     *
     * @param rowIndex    row
     * @param columnIndex collumn
     * @return the property's value if exist. Null otherwise
     */
    public Object getValueAt(final int rowIndex, final int columnIndex) {
        // Rows are served only while the owner dialog has a property source; with none, every cell
        // reads as null even though the row count still reports the array length.
        if ((owner.propertySource != null) && (rowIndex >= 0) && (rowIndex < getRowCount())) {
            switch (columnIndex) {
                case 0:
                    return properties[rowIndex].getName();
                case 1:
                    return properties[rowIndex].getValue();
                default:
                    break;
            }
        }
        return null;
    }

    /**
     * Get the column name for property table collumn
     *
     * @param column collumn index
     * @return Collumn name
     */
    public String getColumnName(final int column) {
        switch (column) {
            case 0:
                // Headers are looked up through the owner dialog on every call, so they follow
                // whatever strings the dialog resolves for these keys.
                return owner.getResourceString("NAME");
            case 1:
                return owner.getResourceString("VALUE");
            default:
                // Any column beyond the two reported by getColumnCount has no header.
                return null;
        }
    }

    /**
     * Get the class type for specified column
     *
     * @param column collumn index
     * @return String.class
     */
    public Class getColumnClass(final int column) {
        return String.class;
    }

    /**
     * Check if cell table entry is editable
     *
     * @param rowIndex    row index
     * @param columnIndex collumn index
     * @return true if editable, false otherwise
     */
    public boolean isCellEditable(final int rowIndex, final int columnIndex) {
        // Always false, so setValueAt is never reached through normal table editing.
        return false;
    }

    /**
     * Does nothing; the table is read-only.
     *
     * @param aValue      value
     * @param rowIndex    row
     * @param columnIndex collumn
     */
    public void setValueAt(final Object aValue, final int rowIndex, final int columnIndex) {
    }
}
