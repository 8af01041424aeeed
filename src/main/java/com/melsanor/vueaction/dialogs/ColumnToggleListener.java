/*
 * Flips a stored flag whenever a click lands in the table's first column, and hands the new value,
 * with the owner and table, to the owner's static setter.
 */
package com.melsanor.vueaction.dialogs;

import com.melsanor.gui.CTable;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ColumnToggleListener extends MouseAdapter {

  private final PackageFileDialog owner;
  private CTable table;
  /**
   * Starts true, so the first click on column 0 passes false.
   */
  private boolean checked;

  public ColumnToggleListener(PackageFileDialog owner, CTable table) {
    this.owner = owner;
    checked = true;
    this.table = table;
  }

  public void mouseClicked(MouseEvent e) {
    if (table.getColumnIndexAtPosition(e.getPoint()) == 0) {
      checked = !checked;
      PackageFileDialog.setDialogTableSelected(owner, table, checked);
    }
  }

}
