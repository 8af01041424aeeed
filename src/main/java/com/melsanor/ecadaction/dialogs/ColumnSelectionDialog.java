package com.melsanor.ecadaction.dialogs;

import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.gui.CScrollPane;
import com.melsanor.gui.CTable;
import com.melsanor.gui.CTriStateCheckBox;
import com.melsanor.gui.GUIFactory;
import com.melsanor.vueframe.VueFrame;

import java.awt.Component;
import java.awt.Dimension;
import java.util.Vector;

import javax.swing.WindowConstants;

/**
 * This class is the Column Selection Panel that allows users to select columns,
 * reorder
 * them, turn all columns on or turn all columns off.
 */

public class ColumnSelectionDialog extends VueBasicDialog
{

 private static final int NAME_COLUMN_WIDTH = 165;
 private static final int CHECK_COLUMN_WIDTH = 30;
 private static final int SINGLE_SELECTION = 0;
 private static final int MULTIPLE_SELECTION = 1;
 private static final String[] ACTION_KEYS = 	{
  "ECAD_LAYERS_MOVEUP",
		   "ECAD_LAYERS_MOVEDOWN",
		   "ECAD_SHOWALL",
		   "ECAD_HIDEALL"
		};
 private static final String[] BUTTON_KEYS = {"OK", "CANCEL"};
 private CheckableColumnTableModel model;
 private CTable table;
 private String[] allColumnNames = null;
 private String[] selectedColumnNames = null;
 /**
 * Constructor.
 * @param frame The parent frame
 */
 public ColumnSelectionDialog(VueFrame frame)
 {
  // The action ids in performAction follow this order: 0-3 are the ACTION_KEYS entries, and 4 and
  // 5 are OK and CANCEL.
  super(frame, "ECAD_CUSTOMIZE_COLUMNS", ACTION_KEYS, BUTTON_KEYS, false);
  setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
 }
 /**
 * Build the main content of the column selection dialog.
 */
 protected void buildContent()
 {
  super.buildContent();
  table = GUIFactory.createTable();
  table.setSelectionMode(SINGLE_SELECTION);
  CScrollPane scrollPane = GUIFactory.createScrollPane();
  scrollPane.setOpaque(true);
  scrollPane.setPreferredSize(new Dimension(200, 250));
  scrollPane.setViewportView((Component) table);
  setContent(scrollPane);
  // setColumnData must be called before the content is built, because populateTable reads both
  // name arrays and fails on null.
  populateTable();


 }
 /**
 * Populate the table, based on allColumnNames and selectedColumnNames
 */
 private void populateTable()
 {
  Vector tableData = new Vector();
  // Rows keep the order of allColumnNames. A selected name not found there is ignored, and only
  // the checkbox state comes from selectedColumnNames.
  for(int i = 0; i<allColumnNames.length; i++)
  {
   Object[] newRow = new Object[2];
   newRow[0] = new Boolean(false);
   newRow[1] = allColumnNames[i];
   for(int j = 0; j<selectedColumnNames.length; j++)
   {
    if(selectedColumnNames[j].equals(allColumnNames[i]))
    {
     newRow[0] = new Boolean(true);
	    break;
    }
   }
   tableData.addElement(newRow);
  }
  //Create a model of the data.
  String[] headers = { "", getResourceString("ECAD_COLUMN_NAME") };
  model = new CheckableColumnTableModel(tableData, headers);
  table.setModel(model);
  CTriStateCheckBox header = GUIFactory.createTriStateCheckBox();
  table.setHeaderAutoCheck(true);
  table.setColumnTitles(new Object[] {header, getResourceString("ECAD_COLUMN_NAME") });
  // Auto-resize is off (0), so the two preferred widths below are kept.
  table.setAutoResizeMode(0);
  table.setPreferredColumnWidth(0, CHECK_COLUMN_WIDTH);
  table.setPreferredColumnWidth(1, NAME_COLUMN_WIDTH);
 }

 /**
 * Set the all column names and the selected column names for display
 * @param allColumnNames[] The names of all the columns
 * @param selectedColumnNames[] The names of the selected columns
 */
 public void setColumnData(String[] allColumnNames, String[] selectedColumnNames)
 {
  this.allColumnNames = allColumnNames;
  this.selectedColumnNames = selectedColumnNames;
 }
 /**
 * Get all of the column names, including those that are unselected.
 * @return allColumnNames[] The names of the columns
 */
 public String[] getAllColumnNames()
 {
  String[] allNames = new String[model.getRowCount()];
  for(int i = 0; i<allNames.length; i++)
  {
   allNames[i] = (String)model.getValueAt(i,1);
  }
  return allNames;
 }
 /**
 * Get the names of only the selected columns. the ordering in this array corresponds
 * to the ordering in the table
 * @return allColumnNames[] The names of the selected columns, in order.
 */
 public String[] getSelectedColumnNames()
 {
  Vector columnNames = new Vector();
  for(int i = 0; i<model.getRowCount(); i++)
  {
   // The order follows the table as reordered by the user, not the order passed to setColumnData.
   if(((Boolean)model.getValueAt(i,0)).booleanValue())
   {
    columnNames.addElement(model.getValueAt(i,1));
   }
  }
  String[] colNamesArray = new String[columnNames.size()];
  columnNames.copyInto(colNamesArray);
  return colNamesArray;
 }
 /**
 * Move up the selected column.
 */
 private void moveUp()
 {
  int index = table.getSelectedRow();
  // An index of -1 means no row is selected, and row 0 is already at the top.
  if(index<=0)
   return;
  model.moveRowUp(index);
  // The model is set again so the view shows the new order, and the moved row then stays selected.
  table.setModel(model);
  table.select(index-1);
 }
 /**
 * Move down the selected column.
 */
 private void moveDown()
 {
  int index = table.getSelectedRow();
  // The last row cannot move down, and -1 means no selection.
  if(index<0 || index>=(model.getRowCount()-1))
   return;
  model.moveRowDown(index);
  table.setModel(model);
  table.select(index+1);
 }
 /**
 * Show or hide all columns
 * @param showAll Indicates if all columns should be turned on or off.
 */
 private void setAllChecked(boolean showAll)
 {
  // Row 0 is always left checked, so hiding all still keeps the first column.
  for(int i = 0; i<model.getRowCount(); i++)
   if(i == 0)	
    model.setValueAt(new Boolean(true), i, 0);
   else
    model.setValueAt(new Boolean(showAll), i, 0);
   // These three calls run once after the loop, not once per row, to refresh the table.
   table.invalidate();
   table.validate();
   table.updateLayout();
 }
 /**
 * Perform different action based on actionId.
 * @param actionId The id of action to perform.
 */
 protected void buttonPressed(int actionId)
 {
  switch(actionId)
  {
   case 0 : moveUp(); break;
   case 1 : moveDown(); break;
   case 2 : setAllChecked(true); break;
   case 3 : setAllChecked(false); break;
   case 4 : setAccepted(true); close(); break;
   case 5 : close(); break;
   default: break;
  }
 }
   
}
