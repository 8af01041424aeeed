/*
 * Presents the dialog's array of attribute specs as a table with four string columns: name, value,
 * value from DMS and mapped to. Column headers are localized through the dialog. Every call reads
 * rows from the dialog's current array, or writes them back to it, so changes to that array show
 * up at once. Only the value column can be edited, and only when neither the dialog nor that row's
 * spec is read-only. Sorting compares cell text and then swaps in a new array in the sorted row
 * order.
 */
package com.melsanor.markupbean.dialogs;

import com.melsanor.gui.CSortableTableModel;
import com.melsanor.markupbean.DMSAttributeSpec;

import java.util.Vector;

class AttributeTableModel implements CSortableTableModel {


  /**
   * Localizes the four headers, then hands the specs to the dialog, where all other methods read
   * them through attributesOf.
   */
  public AttributeTableModel(DmsAttributesDialog dialog,
                             DMSAttributeSpec[] attributes) {
    this.dialog = dialog;
    columnNames = new String[] {
      DmsAttributesDialog.localizeFor(dialog, "NAME"),
      DmsAttributesDialog.localizeFor(dialog, "VALUE"),
      DmsAttributesDialog.localizeFor(dialog, "VALUE_FROM_DMS"),
      DmsAttributesDialog.localizeFor(dialog, "MAPPED_TO")};
    DmsAttributesDialog.assignAttributes(dialog, attributes);
  }

  public int getColumnCount() {
    return columnNames.length;
  }

  public int getRowCount() {
    // A null attribute array counts as an empty table rather than an error.
    return(DmsAttributesDialog.attributesOf(dialog) == null) ? 0 :
           DmsAttributesDialog.attributesOf(dialog).length;
  }

  public String getColumnName(int col) {
    return columnNames[col];
  }

  public Class getColumnClass(int col) {
    // Uses row 0's class. getValueAt turns nulls and failed lookups into "", so an empty table
    // reports String here.
    return getValueAt(0, col).getClass();
  }

  public boolean isCellEditable(int row, int col) {
    try {
      if(dialog.isReadOnly()) {
        return false;
      }
      // Any exception, such as a row past the array end or a null array, leaves the cell
      // non-editable.
      if(col == valueColumn) {
        return !DmsAttributesDialog.attributesOf(dialog) [row].isReadOnly();
      }
      return false;
    } catch(Exception e) {}
    return false;
  }

  private Object getSpecValue(DMSAttributeSpec spec, int col) {
    String value = null;
    if(spec != null) {
      switch(col) {
      case nameColumn:
        value = spec.getName();
        break;
      case valueColumn:
        value = spec.getValue();
        break;
      case dmsValueColumn:
        value = spec.getDmsValue();
        break;
      case dmsNameColumn:
        value = spec.getDmsName();
        break;
      }
    }
    return value;
  }

  public Object getValueAt(int row, int col) {
    Object value = null;
    try {
      DMSAttributeSpec spec = DmsAttributesDialog.attributesOf(dialog) [row];
      value = getSpecValue(spec, col);
    } catch(Exception e) {}
    // Null spec values and lookup exceptions (out-of-range row, null array) both come back as "",
    // so the table never shows null.
    return(value != null) ? value : "";
  }

  private void setSpecValue(DMSAttributeSpec spec, int col, Object value) {
    String strval = null;
    if(spec != null) {
      switch(col) {
      case nameColumn:
        spec.setName(value.toString());
        break;
      case valueColumn:
        spec.setValue(value.toString());
        break;
      case dmsValueColumn:
        spec.setDmsValue(value.toString());
        break;
      case dmsNameColumn:
        spec.setDmsName(value.toString());
        break;
      }
    }
  }

  public void setValueAt(Object value, int row, int col) {
    try {
      DMSAttributeSpec spec = DmsAttributesDialog.attributesOf(dialog) [row];
      setSpecValue(spec, col, value);
    } catch(Exception e) {}
  }

  public Object getComparableValueAt(int row, int col) {
    Object value = getValueAt(row, col);
    if(value == null) {
      value = "";
    }
    return value;
  }

  public boolean sortable(int col) {
    return true;
  }

  /**
   * True means a sorts at or before b. A null a sorts first, and a null b sorts after any non-null
   * a. For example, "Alpha" against "Beta" gives true.
   */
  public boolean compare(Object a, Object b) {
    if(a == null) {
      return true;
    }
    if(b == null) {
      return false;
    }
    return a.toString().compareTo(b.toString()) <= 0;
  }

  /**
   * indices[i] is the old row that becomes row i, so {2,0,1} puts old row 2 first. The specs are
   * collected into tmp before a new empty array is assigned and filled, because the old rows are
   * read through the same accessor.
   */
  public void setOrder(int[] indices) {
    Vector tmp = new Vector(indices.length);
    for(int i = 0; i < indices.length; i++) {
      tmp.addElement(DmsAttributesDialog.attributesOf(dialog) [indices[i]]);
    }
    DmsAttributesDialog.assignAttributes(dialog,new DMSAttributeSpec[indices.length]);
    tmp.copyInto(DmsAttributesDialog.attributesOf(dialog));
  }

  private final DmsAttributesDialog dialog;
  private String[] columnNames;
  /**
   * Column indices used by both switch statements; they follow the order of columnNames.
   */
  final static int nameColumn = 0, valueColumn = 1, dmsValueColumn = 2,
                   dmsNameColumn = 3;

}
