package com.melsanor.gui;

/**
 * Table model whose rows the table sorts when the user clicks a column header.
 */
public interface CSortableTableModel extends CTableModel {

	/**
	 * False keeps a header click on this column from sorting the rows.
	 */
	public boolean sortable(int column);

	/**
	 * Value the rows are sorted by.
	 */
	public Object getComparableValueAt(int row, int column);

	/**
	 * True if value1 sorts before or equal to value2.
	 */
	public boolean compare(Object value1, Object value2);

	/**
	 * Reorders the rows: order[i] is the current index of the row placed at position i.
	 */
	public void setOrder(int[] order);
}
