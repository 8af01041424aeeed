package com.melsanor.gui;

/**
 * Data of a CTable: rows and columns addressed by index from zero.
 */
public interface CTableModel {

	public int getRowCount();

	public int getColumnCount();

	/**
	 * Text of the column header.
	 */
	public String getColumnName(int column);

	/**
	 * Class of the values of a column; the table picks the cell renderer by it.
	 */
	public Class getColumnClass(int column);

	/**
	 * Row and column count from zero and stay below getRowCount and getColumnCount.
	 */
	public Object getValueAt(int row, int column);

	public void setValueAt(Object value, int row, int column);

	public boolean isCellEditable(int row, int column);
}
