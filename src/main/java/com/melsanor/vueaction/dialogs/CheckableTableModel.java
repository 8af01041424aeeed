/*
 * Table model over a caller-supplied Vector of Object[] rows, in which column 0 holds the Boolean
 * check flag. setValueAt writes straight into those arrays, so the caller's data changes with
 * every edit. setAllChecked and getCheckedRows both work only through column 0, which is also the
 * only editable column.
 */
package com.melsanor.vueaction.dialogs;

import com.melsanor.gui.CTableModel;

import java.util.Vector;

/**
 * <p> Title: Vue</p>
 * <p> Description: A table model with checkable row. </p>
 *
 */
class CheckableTableModel implements CTableModel {
  private Vector rows = null;

  private String[] columnNames = null;
  
  private final PackageFileDialog owner;

  public CheckableTableModel(PackageFileDialog t_PackageFileDialog,Vector rows, String[] columnNames) {
    this.owner = t_PackageFileDialog;
    this.rows = rows;
    this.columnNames = columnNames;
  }

  public Object getValueAt(int row, int col) {
    return ( (Object[]) rows.elementAt(row))[col];
  }

  public void setValueAt(Object value, int row, int col) {
    ( (Object[]) rows.elementAt(row))[col] = value;
  }

  public int getColumnCount() {
    return columnNames.length;
  }

  public int getRowCount() {
    return rows.size();
  }

  public String getColumnName(int column) {
    return columnNames[column];
  }

  /**
   * Takes the class from row 0, so each column must hold one value type and the model must have at
   * least one row.
   */
  public Class getColumnClass(int col) {
    return getValueAt(0, col).getClass();
  }

  public boolean isCellEditable(int row, int col) {
    return col == 0;
  }

  public void setAllChecked(boolean check) {
    int rowCnt = getRowCount();
    for (int i = 0; i < rowCnt; i++)
      setValueAt(check?Boolean.TRUE:Boolean.FALSE, i, 0);
  }

  /**
   * Collects matching indexes in a Vector first and copies them into an array. For example, flags
   * [TRUE, FALSE, TRUE] give {0, 2}; no checked rows give an empty array.
   */
  public int[] getCheckedRows() {
    int rowCount = getRowCount();
    Vector out = new Vector();
    for (int i = 0; i < rowCount; i++)
      if (getValueAt(i,0).equals(Boolean.TRUE))
        out.addElement(new Integer(i));
    int[] idx = new int[out.size()];
    for (int j = 0; j < idx.length; j++){
      idx[j] = ((Integer) out.elementAt(j)).intValue();
    }
    return idx;
  }
}
