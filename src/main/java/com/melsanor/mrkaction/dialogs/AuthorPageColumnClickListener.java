/*
 * Flips a checkbox column of an author filter table when a column listed in selectedColumns is
 * clicked. Slot 0 of each columnValues entry is the column's Boolean state. The click inverts it,
 * writes it to every row and back to the entry, re-applies the titles and repaints the page's
 * panel. Exceptions are caught and sent to the debug log.
 */
package com.melsanor.mrkaction.dialogs;

import com.melsanor.gui.CTable;
import com.melsanor.util.Messages;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Set;

class AuthorPageColumnClickListener extends MouseAdapter
{
  private CTable table;
  /**
   * Integer column indexes that react to clicks; other columns are left alone.
   */
  private Set selectedColumns;
  private Object[] columnValues;
  private final AuthorFilterPage filterPage;
  
  public AuthorPageColumnClickListener(AuthorFilterPage filterPage, CTable table, Object[] columnValues, Set selectedColumns)
  {
    this.filterPage = filterPage;
    this.table = null;
    this.selectedColumns = null;
    this.columnValues = null;
    this.table = table;
    this.columnValues = columnValues;
    this.selectedColumns = selectedColumns;
  }
  
  public void mouseClicked(MouseEvent event)
  {
    try
    {
      int columnIndex = table.getColumnIndexAtPosition(event.getPoint());
      // A new Integer compares by value, so it matches the stored index.
      if (selectedColumns.contains(new Integer(columnIndex))) {
        // For example, column 1 with header state FALSE becomes TRUE in every row.
        setColumnChecked(columnIndex, !((Boolean)getColumnEntry(columnIndex)[0]).booleanValue());
      }
    }
    catch (Exception e)
    {
      // Any error is logged, never rethrown to the event dispatcher.
      Messages.debugMsg(
        "FilterAuthorPage.mouseClicked failed:  " + e);
    }
  }
  
  private void setColumnChecked(int columnIndex, boolean isChecked)
  {
    Boolean value = isChecked ? Boolean.TRUE : Boolean.FALSE;
    int rowCount = table.getTableModel().getRowCount();
    
    for (int r = 0; r < rowCount; r++) {
      table.getTableModel().setValueAt(value, r, columnIndex);
    }
    // Written after the row loop so header and cells agree.
    getColumnEntry(columnIndex)[0] = value;
    
    // The same entry array doubles as the title source, so re-applying it refreshes the header
    // state.
    table.setColumnTitles(columnValues);
    table.updateLayout();
    filterPage.getPanel().repaint();
  }
  
  private Object[] getColumnEntry(int columnIndex)
  {
    return (Object[])columnValues[columnIndex];
  }
}
