/*
 * Three-column table model for entity type, visibility and printable, over a caller-supplied
 * vector of row vectors, with headers loaded from dialog resources. Only the visibility and
 * printable columns can be edited, and edits write into the row vectors.
 */
package com.melsanor.ecadaction.dialogs;

import com.melsanor.gui.CTableModel;
import com.melsanor.util.Resources;

import java.util.Vector;

class VisibilityTableModel implements CTableModel
{
	private Vector rows;
	String[] columnNames;

	private final VisibilityDialog owner; 

	public VisibilityTableModel(VisibilityDialog owner, Vector theRows)
	{
        this.owner = owner;
		// This empty vector is replaced by theRows below, so the model works on the caller's
		// vector.
		rows = new Vector();
		columnNames = new String[3];
		columnNames[0] = Resources.loadDialogString("ECAD_VISIBILITY_ENTITY_TYPE");
		columnNames[1] = Resources.loadDialogString("ECAD_VISIBILITY");
		columnNames[2] = Resources.loadDialogString("ECAD_PRINTABLE");

		rows = theRows;
	}

	public Object getValueAt(int row, int col)
	{ return ((Vector)rows.elementAt(row)).elementAt(col); }
	public void setValueAt(Object value, int row, int col)
	{ ((Vector)rows.elementAt(row)).setElementAt(value, col); }
	public int getColumnCount()
	{ return columnNames.length; }
	public int getRowCount()
	{ return rows.size(); }
	public String getColumnName(int col)
	{ return columnNames[col]; }
	/**
	 * Row 0 decides each column's class, so an empty row vector makes this throw.
	 */
	public Class getColumnClass(int c)
	{ return getValueAt(0, c).getClass(); }
	public boolean isCellEditable(int row, int col)
	// only the visibility and printable columns are editable
	{
		if (col == 1 || col == 2)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
}
