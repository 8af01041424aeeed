/*
 * Backs a sortable check, name and value table over an array of SortableRow items. Sorting never
 * moves the items: rowOrder maps each displayed row to an item index, and every accessor goes
 * through it. Edits to the value column are parsed by type and validated through the owner dialog,
 * and every edit marks the owner's state as 0.
 */
package com.melsanor.ecadaction.dialogs;

import com.melsanor.gui.CSortableTableModel;

public class SortableItemTableModel implements CSortableTableModel {
    
    public static final int COLUMN_CHECK = 0;
    public static final int COLUMN_NAME = 1;
    public static final int COLUMN_VALUE = 2;
    private final EntityCheckDialog owner;
    private String[] columnNames;
    private SortableRow[] items;
    /**
     * rowOrder[displayRow] is the index into items. It starts as the identity order 0, 1, 2 and so
     * on.
     */
    private int[] rowOrder;    
    
    public SortableItemTableModel(EntityCheckDialog owner, String[] columnNames, SortableRow[] items) {
        this.owner = owner;
        this.columnNames = columnNames;
        this.items = items;
        rowOrder = new int[items.length];
        for (int i = 0; i < rowOrder.length; i++) {
            rowOrder[i] = i;
        }
    }
    
    public SortableRow getItem(int row) {
        return items[rowOrder[row]];
    }
    
    public Object getValueAt(int row, int column) {
        switch (column) {
            case COLUMN_CHECK:
                return new Boolean(items[rowOrder[row]].isChecked());
            case COLUMN_NAME:
                return items[rowOrder[row]].getName();
            case COLUMN_VALUE:
                return items[rowOrder[row]].getValue();
        }
        return null;
    }
    
    public Object getComparableValueAt(int row, int column) {
        return getValueAt(row, column);
    }
    
    /**
     * A null value is ignored, and so is blank text outside the check column. Type 0 items take an
     * integer; all other types take a double. Invalid text calls setError with false. The validity
     * check is given the untrimmed text, while the stored Integer is built from the trimmed text.
     */
    public void setValueAt(Object value, int row, int column) {
        if (value == null) {
            return;
        }
        if (column == COLUMN_CHECK) {
            items[rowOrder[row]].setChecked(((Boolean)value).booleanValue());
        } else {
            String valueText = (String)value;
            if (valueText.trim().equals("")) {
                return;
            }
            valueText = valueText.trim();
            if (items[rowOrder[row]].getType() == 0) {
                if (EntityCheckDialog.isValidInteger(owner, (String)value, 0)) {
                    items[rowOrder[row]].setIntValue(new Integer(valueText));
                    EntityCheckDialog.getLayoutHelper(owner).updateLayout();
                } else {
                    EntityCheckDialog.setError(owner, false);
                }
            } else {
                Double d = EntityCheckDialog.parseDouble(owner, (String)value);
                if (d != null) {
                    items[rowOrder[row]].setDoubleValue(d);
                    EntityCheckDialog.getLayoutHelper(owner).updateLayout();
                } else {
                    EntityCheckDialog.setError(owner, false);
                }
            }            
        }
        // Reached after every non-blank edit, valid or not. The owner's state is reset only when
        // it was already 0, and then it is set to 0.
        if (EntityCheckDialog.getState(owner) == 0) {
            EntityCheckDialog.resetState(owner);
        }
        EntityCheckDialog.setState(owner, 0);
    }
    
    public int getColumnCount() {
        return columnNames.length;
    }

    public int getRowCount() {
        return items.length;
    }

    public String getColumnName(int column) {
        return columnNames[column];
    }

    /**
     * Reads row 0, so at least one item must exist.
     */
    public Class getColumnClass(int column) {
        return getValueAt(0, column).getClass();
    }

    /**
     * The name column is never editable and the check column always is. The value column is
     * editable only when the row is checked and its type is not -1.
     */
    public boolean isCellEditable(int row, int column) {
        if (column == COLUMN_NAME) {
            return false;
        } else if (column == COLUMN_CHECK) {
            return true;
        }
        return (items[rowOrder[row]].isChecked() && items[rowOrder[row]].getType() != -1);
    }
    
    public boolean sortable(int column) {
        if (EntityCheckDialog.isSortLocked(owner)) {
            return false;
        }
        return true;
    }
    
    /**
     * Acts as less-than-or-equal. A null in the first argument sorts first. For Booleans, true
     * sorts before false. Values of mismatched or other types compare as true.
     */
    public boolean compare(Object o1, Object o2) {
        if (o1 == null) {
            return true;
        } else if (o2 == null) {
            return false;
        }        
        if (o1 instanceof String && o2 instanceof String) {
            return ((String)o1).compareTo((String)o2) <= 0;
        } else if (o1 instanceof Number && o2 instanceof Number) {
            return ((Number)o1).doubleValue() <= ((Number)o2).doubleValue();            
        } else if (o1 instanceof Boolean && o2 instanceof Boolean) {
            if (((Boolean)o1).booleanValue() == ((Boolean)o2).booleanValue()){
                return true;
            } else {
                return ((Boolean)o1).booleanValue();
            }
        }
        return true;
    }

    /**
     * order lists current display positions in their new sequence and is composed with the
     * existing mapping. Example: rowOrder {2,0,1} with order {1,2,0} gives {0,1,2}.
     */
    public void setOrder(int[] order) {
        int[] newRowOrder = new int[order.length];
        for (int i = 0; i < newRowOrder.length; i++) {
            newRowOrder[i] = rowOrder[order[i]];
        }
        rowOrder = newRowOrder;
        EntityCheckDialog.setSortState(owner, 0);
    }        
    
    /**
     * Stores the caller's array as given, and getRowOrder returns that same live array.
     */
    public void setRowOrder(int[] rowOrder) {
        this.rowOrder = rowOrder;
    }
    
    public int[] getRowOrder() {
        return rowOrder;
    }
    
}
