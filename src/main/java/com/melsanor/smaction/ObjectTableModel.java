package com.melsanor.smaction;

import com.melsanor.gui.CTableModel;

/**
 * Read-only table over a fixed array; edits are ignored and every cell is not editable.
 */
class ObjectTableModel implements CTableModel
{
	private Object[][] data;
	private String[] columnNames;
	private final SMActionLargeModelHandling owner;

	/**
	 * Sole constructor for the ObjectTableModel.
	 * 
	 * @param data table data
	 */
	public ObjectTableModel(SMActionLargeModelHandling owner, Object[][] data, String[] columnNames)
	{
		this.owner = owner;
		this.data = data;
		this.columnNames = columnNames;
	}

	/**
	 * The array is replaced, not copied, so later changes by the caller show in the table.
	 */
	public void setData(Object[][] data)
	{
		this.data = data;
	}

	/**
	 * @see CTableModel#getValueAt(int, int)
	 */
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		return data[rowIndex][columnIndex];
	}

	/**
	 * This action does nothing.
	 * 
	 * @see CTableModel#setValueAt(Object, int, int)
	 */
	public void setValueAt(Object aValue, int rowIndex, int columnIndex)
	{
	}

	/**
	 * @see CTableModel#getColumnCount()
	 */
	public int getColumnCount()
	{
		return columnNames.length;
	}

	/**
	 * @see CTableModel#getRowCount()
	 */
	public int getRowCount()
	{
		return data.length;
	}

	/**
	 * @see CTableModel#getColumnName(int)
	 */
	public String getColumnName(int columnIndex)
	{
		return columnNames[columnIndex];
	}

	/**
	 * @see CTableModel#getColumnClass(int)
	 */
	public Class getColumnClass(int columnIndex)
	{
		return getValueAt(0,columnIndex).getClass();
	}

	/**
	 * @see CTableModel#isCellEditable(int, int)
	 */
	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
		return false;
	}
}
