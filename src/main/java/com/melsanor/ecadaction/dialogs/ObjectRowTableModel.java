/*
 * Table model over a caller-supplied vector of Object arrays, with one array per row and one
 * element per column. Edits write into those arrays, and only column 0 is editable.
 */
package com.melsanor.ecadaction.dialogs;

import com.melsanor.gui.CTableModel;

import java.util.Vector;

class ObjectRowTableModel implements CTableModel
{
	private Vector rows = null;
	private String[] columnNames = null;
	private final BomDialog owner;

	public ObjectRowTableModel(BomDialog owner, Vector theRows, String[] names)
	{
        this.owner = owner;
		rows = theRows;
		columnNames = names;
	}

	public Object getValueAt(int row, int col)
	{ return ((Object[])rows.elementAt(row))[col]; }
	public void setValueAt(Object value, int row, int col)
	{ ((Object[])rows.elementAt(row))[col] = value; }
	public int getColumnCount()
	{ return columnNames.length; }
	public int getRowCount()
	{ return rows.size(); }
	public String getColumnName(int col)
	{ return columnNames[col]; }
	/**
	 * Column type comes from row 0, so an empty row vector makes this throw.
	 */
	public Class getColumnClass(int c)
	{ return getValueAt(0, c).getClass(); }
	public boolean isCellEditable(int row, int col)
	// only the first column is editable.
	{ return ((col == 0) ? true : false); }
}
