/*
 * Adapts an array of PMIFilterRow objects to a sortable table with three columns: name, visible
 * flag and tri-state. getValueAt reads each cell from its row, setValueAt writes edits back unless
 * the dialog is read-only, and setOrder replaces the row array with a sorted permutation.
 * selectAll, deselectAll and setAllMixed set one column in every row at once.
 */
package com.melsanor.smaction.dialogs;

import com.melsanor.gui.CSortableTableModel;
import com.melsanor.gui.CTriStateCheckBox;
import com.melsanor.gui.GUIFactory;

//PMIFilterDialog-specific table model.
class PMIFilterTableModel2 implements CSortableTableModel
{
	/**
	 * Column positions used by every switch here; columnNames must list its headers in this order,
	 * and its length sets the column count.
	 */
	public static final int COLUMN_NAME = 0;
	public static final int COLUMN_VISIBLE = 1;
	public static final int COLUMN_STATE = 2;

	private String[] columnNames;
	private PMIFilterRow[] rows;
	private final SMVuePMIFilterDialog dialog;

	public PMIFilterTableModel2(SMVuePMIFilterDialog dialog,
		String[] columnNames, PMIFilterRow[] rows)
	{
		this.dialog = dialog;
		this.columnNames = columnNames;
		this.rows = rows;
	}

	public Object getValueAt(int rowIndex, int columnIndex)
	{
		switch (columnIndex)
		{
			case COLUMN_NAME:
				return rows[rowIndex].getLabel();
			case COLUMN_VISIBLE:
				return rows[rowIndex].isChecked().booleanValue() ? Boolean.TRUE : Boolean.FALSE;
			case COLUMN_STATE:
				// A new tri-state box is built on each call and state 0, 1 or 2 is copied into it;
				// any other state leaves the box as the factory made it.
				CTriStateCheckBox statebox =
					GUIFactory.createTriStateCheckBox();
				statebox.setTriStateEditMode(true);
				switch(rows[rowIndex].getState())
				{
					case 0:
						statebox.setState(0);
						break;
					case 1:
						statebox.setState(1);
						break;
					case 2:
						statebox.setState(2);
						break;
					default:
						break;
				}
				return statebox;
			default:
				return null;
		}
	}
	
	public Object getComparableValueAt(int rowIndex, int columnIndex)
	{
		// Sorting sees the same objects as the table, so the state column yields check boxes,
		// which compare treats as already in order.
		return getValueAt(rowIndex, columnIndex);
	}

	public int getState2(int rowIndex)
	{
		return rows[rowIndex].getState();
	}

	public boolean isChecked(int rowIndex)
	{
		return rows[rowIndex].isChecked();
	}
	
	public void setValueAt(Object value, int rowIndex, int columnIndex)
	{
		// A read-only dialog blocks writes here as well as in isCellEditable; values of any other
		// type are dropped with no effect.
		if (SMVuePMIFilterDialog.isReadOnly(dialog))
		{
			return;
		}

		if (!(value instanceof Boolean || value instanceof Integer ||
			value instanceof CTriStateCheckBox))
		{
			return;
		}

		switch(columnIndex)
		{
			case COLUMN_VISIBLE:
				rows[rowIndex].setChecked((Boolean) value);
				break;
			case COLUMN_STATE:
				// An edited box is stored as its state number, and a plain Integer is stored as
				// given.
				if (value instanceof CTriStateCheckBox)
				{
					Integer statenum = new Integer(((CTriStateCheckBox)value).getState());
					rows[rowIndex].setState(statenum);
				}
				else
					rows[rowIndex].setState((Integer) value);
				break;
			default:
				break;
		}
	}

	public int getColumnCount()
	{
		return columnNames.length;
	}

	public int getRowCount()
	{
		return rows.length;
	}

	public String getColumnName(int columnIndex)
	{
		return columnNames[columnIndex];
	}

	public Class getColumnClass(int columnIndex)
	{
		// Takes the class from row 0, so at least one row is needed; for the state column this is
		// the check box class.
		return getValueAt(0, columnIndex).getClass();
	}

	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
		if (SMVuePMIFilterDialog.isReadOnly(dialog))
		{
			return false;
		}
		
		// Names are never editable.
		return columnIndex == COLUMN_VISIBLE ||
			columnIndex == COLUMN_STATE;
	}

	/** Returns true if one column is sortable. False, otherwise. */
	public boolean sortable(int col)
	{
		return col == COLUMN_NAME;
	}

	/**
	 * Compares cell 1 and cell 2 depending on the type of column.
	 * Returns true if cell1 comes first in the order. False, otherwise.
	 */
	public boolean compare(Object cell1, Object cell2)
	{
		// Nulls come first, Strings compare lexically so "Alpha" precedes "Beta", and true
		// precedes false; equal values and mixed types count as in order.
		if (cell1 == null) return true;
		else if (cell2 == null) return false;

		if ((cell1 instanceof String) && (cell2 instanceof String))
		{
			return ((String)cell1).compareTo((String)cell2) <= 0;
		}
		else if ((cell1 instanceof Boolean) && (cell2 instanceof Boolean))
		{
			if (((Boolean)cell1).booleanValue() == ((Boolean)cell2).booleanValue())
			{
				return true;
			}

			return ((Boolean)cell1).booleanValue();
		}

		return true;
	}

	/** Sets the new order (after sorting). */
	public void setOrder(int[] order)
	{
		if (order.length != rows.length)
		{
			return;
		}

		// order[i] names the old row placed at position i, so rows A, B, C with order {2, 0, 1}
		// become C, A, B; the row objects are reused and only the array is new.
		PMIFilterRow[] newRows = new PMIFilterRow[rows.length];

		for (int i = 0; i < order.length; i ++)
		{
			newRows[i] = rows[order[i]];
		}
		
		rows = newRows;
	}

	/** Checks every row in the given column. */
	public void selectAll(int col)
	{
		switch (col)
		{
		case COLUMN_VISIBLE:
			for (int i = 0; i < rows.length; i ++)
			{
				rows[i].setChecked(Boolean.TRUE);
			}
			break;

		case COLUMN_STATE:
			// State 1 marks the whole column checked, matching the 0 set by deselectAll and the 2
			// set by setAllMixed.
			Integer smaller = new Integer(1);
			for (int i = 0; i < rows.length; i ++)
			{
				rows[i].setState(smaller);
			}
			break;

		default:
			break;
		}
	}

	/** Unchecks every row in the given column. */
	public void deselectAll(int col)
	{
		switch (col)
		{
		case COLUMN_VISIBLE:
			for (int i = 0; i < rows.length; i ++)
			{
				rows[i].setChecked(Boolean.FALSE);
			}
			break;

		case COLUMN_STATE:
			Integer empty = new Integer(0);
			for (int i = 0; i < rows.length; i ++)
			{
				rows[i].setState(empty);
			}
			break;

		default:
			break;
		}
	}

	public void setAllMixed(int col)
	{
		switch(col)
		{
			case COLUMN_STATE:
				Integer mixed = new Integer(2);
				for (int i = 0; i < rows.length; i ++)
				{
					rows[i].setState(mixed);
				}
				break;

			default:
				break;
		}
	}

	public PMIFilterRow[] getRows()
	{
		// Returns the live array; setOrder installs a new one, so an array fetched before a sort
		// keeps the old order.
		return rows;
	}

}
