/*
 * Keeps column titles and property field names, plus one MarkupListItem per stored record. With
 * multi-load on, offset() shifts every column by one so column 0 becomes an editable Boolean check
 * cell; each other cell shows the record's single value for its field name, or an empty string.
 * Editing a check cell sets that row's flag and then sends an ActionEvent with command "Check" to
 * each registered listener, in the order they were added.
 */
package com.melsanor.mrkaction.dialogs;

import com.melsanor.core.Property;
import com.melsanor.gui.CTableModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

/**
 * Stored markups (Property records) as rows of MarkupListItem; each column shows the record's
 * value of one field name. With multi-load a check box column comes first; checking a row tells
 * the action listeners.
 */
public class MarkupTableModel implements CTableModel {
	private String[] titles = new String[0];
	private String[] names = new String[0];
	private MarkupListItem[] rows = new MarkupListItem[0];
	private boolean multiLoad;
	private final Vector listeners = new Vector();

	public MarkupTableModel() {
	}

	public MarkupTableModel(String[] titles, String[] names, Property[] markups, boolean multiLoad) {
		setData(titles, names, markups);
		this.multiLoad = multiLoad;
	}

	/**
	 * Rebuilds every row, so earlier check states are lost; titles needs at least as many entries
	 * as names, because the column count comes from names while the headers are read from titles.
	 */
	public void setData(String[] titles, String[] names, Property[] markups) {
		this.titles = titles;
		this.names = names;
		rows = new MarkupListItem[markups.length];
		for (int i = 0; i < rows.length; i++)
			rows[i] = new MarkupListItem(markups[i]);
	}

	public void setMultiLoad(boolean multiLoad) {
		this.multiLoad = multiLoad;
	}

	/**
	 * Returns the internal array itself, so changes to its items show in the table.
	 */
	public MarkupListItem[] getRows() {
		return rows;
	}

	public void setAllChecked(boolean checked) {
		for (int i = 0; i < rows.length; i++)
			rows[i].setChecked(Boolean.valueOf(checked));
	}

	public boolean[] getCheckStates() {
		boolean[] states = new boolean[rows.length];
		for (int i = 0; i < rows.length; i++)
			states[i] = rows[i].isChecked();
		return states;
	}

	public int getCheckedCount() {
		return getCheckedItems().length;
	}

	public MarkupListItem[] getCheckedItems() {
		Vector checked = new Vector();
		for (int i = 0; i < rows.length; i++)
			if (rows[i].isChecked())
				checked.addElement(rows[i]);
		MarkupListItem[] result = new MarkupListItem[checked.size()];
		checked.copyInto(result);
		return result;
	}

	public Property[] getCheckedProperties() {
		MarkupListItem[] items = getCheckedItems();
		Property[] result = new Property[items.length];
		for (int i = 0; i < items.length; i++)
			result[i] = items[i].getProperty();
		return result;
	}

	public void addActionListener(ActionListener l) {
		listeners.addElement(l);
	}

	public void removeActionListener(ActionListener l) {
		listeners.removeElement(l);
	}

	private int offset() {
		return multiLoad ? 1 : 0;
	}

	public int getRowCount() {
		return rows.length;
	}

	public int getColumnCount() {
		return names.length + offset();
	}

	public String getColumnName(int column) {
		// E.g. with multi-load, column 1 shows titles[0] and reads names[0]; without it, column 1
		// shows titles[1].
		return column < offset() ? "" : titles[column - offset()];
	}

	public Class getColumnClass(int column) {
		return column < offset() ? Boolean.class : String.class;
	}

	public Object getValueAt(int row, int column) {
		if (column < offset())
			return Boolean.valueOf(rows[row].isChecked());
		String value = rows[row].getProperty().getSinglePropertyValue(names[column - offset()]);
		return value != null ? value : "";
	}

	public void setValueAt(Object value, int row, int column) {
		// Only the check column is written, matching isCellEditable; values for other columns are
		// dropped.
		if (column >= offset())
			return;
		rows[row].setChecked((Boolean) value);
		// Listeners are told after the flag is set, so getCheckedItems called from a listener
		// already sees the change.
		ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "Check");
		for (int i = 0; i < listeners.size(); i++)
			((ActionListener) listeners.elementAt(i)).actionPerformed(e);
	}

	public boolean isCellEditable(int row, int column) {
		return column < offset();
	}
}
