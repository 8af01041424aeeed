/*
 * Read-only two-column table of attribute and value, whose rows are two-element vectors appended
 * by addRow. Rows can be cleared or removed by index, and lastRow holds the vector added most
 * recently.
 */
package com.melsanor.ecadaction.dialogs;

import com.melsanor.gui.CTableModel;

import java.util.Vector;

class AttributeTableModel implements CTableModel
{
	Vector lastRow = null;

	private String[] columnNames = {" Attribute ", " Value "};
	private Vector rows = null;
	private final ContainerDialog owner;

	public AttributeTableModel(ContainerDialog owner)
	{
        this.owner = owner;
		rows = new Vector();
		lastRow = new Vector();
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
	 * Takes the type from row 0, so calling it while there are no rows throws.
	 */
	public Class getColumnClass(int c)
	{ return getValueAt(0, c).getClass(); }
	public boolean isCellEditable(int row, int col)
	{ return false; }

	public void addRow(String attr, String value) {
		// Each row gets its own vector, so a new row never shares storage with an earlier row.
		lastRow = new Vector();
		lastRow.addElement(attr);
		lastRow.addElement(value);
		rows.addElement(lastRow);
	}

	public void clearRows() {
		if (rows != null) {
			rows.removeAllElements();
		}
	}

	/**
	 * Out-of-range indexes are ignored; for example, removeRow(3) with three rows does nothing.
	 */
	public void removeRow(int row) {
		if (rows != null && row >= 0 && row < rows.size()) {
			rows.removeElementAt(row);
		}
	}
}
