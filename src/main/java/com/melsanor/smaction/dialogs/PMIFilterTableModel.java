/*
 * Backs the PMI filter table with an array of PMIFilterItem rows showing a name, a check box and a
 * tri-state box. Edits and the bulk check, uncheck and mixed operations write straight into the
 * items. Only the name column sorts, and sorting reorders the item array itself. While the owning
 * page reports read-only, no cell is editable and setValueAt drops values.
 */
package com.melsanor.smaction.dialogs;

import com.melsanor.gui.CSortableTableModel;
import com.melsanor.gui.CTriStateCheckBox;
import com.melsanor.gui.GUIFactory;

class PMIFilterTableModel implements CSortableTableModel {
    public static final int NAME_COLUMN = 0;
    public static final int CHECK_COLUMN = 1;
    public static final int TRISTATE_COLUMN = 2;
    private String[] columns = null;
    private PMIFilterItem[] items = null;

	private final PMIFilterOptionsPage page;
	 
    public PMIFilterTableModel(PMIFilterOptionsPage page,
            String[] columns, PMIFilterItem[] items) {
    	this.page = page;
        this.columns = columns;
        this.items = items;
    }

    public Object getValueAt(int row, int col) {
        switch (col) {
        case 0:
            return items[row].getLabel();
        case 1:
            return (items[row].getChecked()).booleanValue() ? Boolean.TRUE : Boolean.FALSE;
        case 2:
            // A new tri-state box is built on each call, and its state is copied from the item.
            // States 0, 1 and 2 are set explicitly, and any other value leaves the box's default
            // state.
            CTriStateCheckBox annotation = GUIFactory.createTriStateCheckBox();
            annotation.setTriStateEditMode(true);
            switch (items[row].getState()) {
            case 0:
                annotation.setState(0);
                break;
            case 1:
                annotation.setState(1);
                break;
            case 2:
                annotation.setState(2);
                break;
            }
            return annotation;
        }
        // Reached for any column number other than 0, 1 or 2.
        return null;
    }

    public Object getComparableValueAt(int row, int col) {
        return getValueAt(row, col);
    }
    
    public int getStateAt(int row){
    	return items[row].getState();
    }
    
    public boolean getCheckedAt(int row){
     	return items[row].getChecked();
    }

    public void setValueAt(Object val, int row, int col) {
        if (PMIFilterOptionsPage.isReadOnly(this.page)) {
            return;
        }
        // Only Boolean, Integer or CTriStateCheckBox values get past here, and the name column is
        // left unchanged by the switch.
        if (!(val instanceof Boolean) && !(val instanceof Integer) && !(val instanceof CTriStateCheckBox)) {
            return;
        }
        switch (col) {
        case CHECK_COLUMN:
            items[row].setChecked((Boolean) val);
            break;
        case TRISTATE_COLUMN:
            // An editor may hand back the box itself, so its state is read, while a bare value is
            // taken as the Integer state.
            if (val instanceof CTriStateCheckBox) {
                items[row].setState(new Integer(((CTriStateCheckBox) val).getState()));
            } else
                items[row].setState((Integer) val);
            break;
        }

    }

    public int getColumnCount() {
        return this.columns.length;
    }

    public int getRowCount() {
        return this.items.length;
    }

    public String getColumnName(int i) {
        return this.columns[i];
    }

    /**
     * The class is taken from row 0, so at least one item must exist when a column class is asked
     * for. Column 2 reports the tri-state box class.
     */
    public Class getColumnClass(int i) {
        return this.getValueAt(0, i).getClass();
    }

    public boolean isCellEditable(int row, int col) {
        if (PMIFilterOptionsPage.isReadOnly(this.page)) {
            return false;
        }

        return ((col == CHECK_COLUMN) || (col == TRISTATE_COLUMN));
    }

    // For sorting

    public boolean sortable(int column) {
        return (column == NAME_COLUMN);
    }

    /**
     * Returns true when a belongs at or before b. Null comes first, strings use case-sensitive
     * order, and for Booleans true sorts before false. Any other pairing counts as already in
     * order.
     */
    public boolean compare(Object a, Object b) {
        if (a == null) {
            return true;
        } else {
            if (b == null)
                return false;
        }
        if (a instanceof String && b instanceof String)
            return (((String) a).compareTo((String) b) <= 0);
        else
            if (a instanceof Boolean && b instanceof Boolean) {
                if (((Boolean) a).booleanValue() == ((Boolean) b).booleanValue())
                    return true; // a == b
                else
                    return ((Boolean) a).booleanValue();
            } else
                return true;
    }

    /**
     * permute[i] is the old index of the item placed at position i, and a permutation of the wrong
     * length is ignored. Example: {2,0,1} on items A,B,C gives C,A,B.
     */
    public void setOrder(int[] permute) {
        if (permute.length != this.items.length) {
            return;
        }

        PMIFilterItem[] newItems = new PMIFilterItem[this.items.length];
        for (int i = 0; i < permute.length; i++)
            newItems[i] = this.items[permute[i]];
        this.items = newItems;
    }

    /**
     * The check column is set to TRUE and the tri-state column to state 1. Any other column number
     * does nothing, and read-only is not checked.
     */
    public void checkAll(int whichSet) {
        switch (whichSet) {
        case CHECK_COLUMN:
            for (int i = 0; i < this.items.length; i++)
                items[i].setChecked(Boolean.TRUE);
            break;
        case TRISTATE_COLUMN:
            Integer xx = new Integer(1);
            for (int i = 0; i < this.items.length; i++)
                items[i].setState(xx);
            break;
        }
    }

    /**
     * This mirrors checkAll, using FALSE and state 0.
     */
    public void uncheckAll(int whichSet) {
        switch (whichSet) {
        case CHECK_COLUMN:
            for (int i = 0; i < this.items.length; i++)
                items[i].setChecked(Boolean.FALSE);
            break;
        case TRISTATE_COLUMN:
            Integer xx = new Integer(0);
            for (int i = 0; i < this.items.length; i++)
                items[i].setState(xx);
            break;
        }
    }

    /**
     * Only the tri-state column has a mixed value, state 2.
     */
    public void markAllMixed(int whichSet) {
        switch (whichSet) {
        case TRISTATE_COLUMN:
            Integer xx = new Integer(2);
            for (int i = 0; i < this.items.length; i++)
                items[i].setState(xx);
            break;
        }
    }

    /**
     * This is the model's own array, so it shows the current sort order and edits.
     */
    public PMIFilterItem[] getItems() {
        return this.items;
    }
}
