package com.melsanor.gui;

/**
 * Sorts the rows of a table tree when a column header is clicked, and tells which column and
 * order the rows are sorted by.
 */
public interface CColumnSortController {

	/**
	 * Sorts the rows by that column, the same as clicking its header.
	 */
	public void sortByColumn(int column);

	public int getSortColumn();

	public int getSortOrder();
}
