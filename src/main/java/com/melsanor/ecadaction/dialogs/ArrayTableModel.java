/*
 * Table model over a column-major array, read as data[col][row], so each inner array is one column
 * and the row count is the length of the first column. Only columns 0 and 1 are editable, and
 * edits write into the array passed to the constructor.
 */
package com.melsanor.ecadaction.dialogs;

import com.melsanor.gui.CTableModel;

class ArrayTableModel implements CTableModel
{
	private Object[][] data;
	private String[] columnNames;
    private final LayerTableDialog owner;

	public ArrayTableModel(LayerTableDialog owner, Object[][] initialData, String[] names) 
	{
        this.owner = owner;
		data = initialData;
		columnNames = names;
	}

	public Object getValueAt(int row, int col)
	{ return data[col][row]; }

	public void setValueAt(Object value, int row, int col)
	{ data[col][row] = value; }

	public int getColumnCount()
	{ return columnNames.length; }

	/**
	 * Reads data[0], so an array with no columns throws instead of reporting zero rows.
	 */
	public int getRowCount()
	{ return data[0].length; }

	public String getColumnName(int col)
	{ return columnNames[col]; }

	public Class getColumnClass(int c)
	{ return getValueAt(0, c).getClass(); }

	public boolean isCellEditable(int row, int col)
	{ return (col == 0 || col == 1); }
}
