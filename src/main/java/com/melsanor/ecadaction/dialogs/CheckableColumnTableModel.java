/*
 * Table model over a caller-owned vector of Object[] rows, where column 0 holds a Boolean check
 * and the others hold strings. Edits and moves change that vector and its arrays directly.
 */
package com.melsanor.ecadaction.dialogs;

import com.melsanor.gui.CTableModel;

import java.util.Vector;

/**
 * Rows of {Boolean shown, String column name}: the check column is editable and rows move up and
 * down to reorder the columns.
 */
class CheckableColumnTableModel implements CTableModel
{
	private final Vector rows;
	private final String[] columnNames;

	CheckableColumnTableModel(Vector rows, String[] columnNames)
	{
		this.rows = rows;
		this.columnNames = columnNames;
	}

	public int getRowCount()
	{ return rows.size(); }

	public int getColumnCount()
	{ return columnNames.length; }

	public String getColumnName(int col)
	{ return columnNames[col]; }

	public Class getColumnClass(int col)
	{ return (col == 0) ? Boolean.class : String.class; }

	/**
	 * Each row is an Object[] indexed by column, so col must be below the row array's length.
	 */
	public Object getValueAt(int row, int col)
	{ return ((Object[]) rows.elementAt(row))[col]; }

	public void setValueAt(Object value, int row, int col)
	{ ((Object[]) rows.elementAt(row))[col] = value; }

	/**
	 * Only the check column can be edited.
	 */
	public boolean isCellEditable(int row, int col)
	{ return col == 0; }

	/**
	 * row must be at least 1. Vector.insertElementAt rejects index -1.
	 */
	void moveRowUp(int row)
	{
		Object moved = rows.elementAt(row);
		rows.removeElementAt(row);
		rows.insertElementAt(moved, row - 1);
	}

	/**
	 * row must be at most the row count minus 2, so that row + 1 is still a valid insert position
	 * after the removal.
	 */
	void moveRowDown(int row)
	{
		Object moved = rows.elementAt(row);
		rows.removeElementAt(row);
		rows.insertElementAt(moved, row + 1);
	}
}
