package com.melsanor.mrkaction.dialogs;

import com.melsanor.gui.CLabel;
import com.melsanor.gui.CTableModel;
import com.melsanor.gui.GUIFactory;
import com.melsanor.markupbean.Markup;
import com.melsanor.markupbean.MarkupLayer;
import com.melsanor.mrkaction.ColorIcon;

import java.util.Vector;

/**
 * The layers of several markups as rows of MarkupLayerItem: a visibility check box, then the
 * markup name, the layer name and the colour (swatch and palette name).
 */
class LayerTableModel implements CTableModel {
	private final String[] columnNames;
	private final Vector items = new Vector();

	/** The titles of the markup, layer and colour columns. */
	LayerTableModel(String[] columnNames) {
		this.columnNames = columnNames;
	}

	/** Shows the layers of the markups; clear drops the rows shown before. */
	void setMarkups(Markup[] markups, boolean clear) {
		// Without clear, rows are appended, so a layer already shown can appear twice.
		if (clear)
			items.removeAllElements();
		// A null array adds nothing.
		for (int i = 0; markups != null && i < markups.length; i++) {
			MarkupLayer[] layers = markups[i].getLayers();
			for (int j = 0; j < layers.length; j++)
				items.addElement(new MarkupLayerItem(layers[j]));
		}
	}

	MarkupLayerItem[] getItems() {
		MarkupLayerItem[] result = new MarkupLayerItem[items.size()];
		// A copy, so callers cannot change the rows.
		items.copyInto(result);
		return result;
	}

	MarkupLayerItem getItemAt(int row) {
		return (MarkupLayerItem) items.elementAt(row);
	}

	void addItem(MarkupLayerItem item) {
		items.addElement(item);
	}

	void removeItem(MarkupLayerItem item) {
		items.removeElement(item);
	}

	/** Shows or hides every layer; with refresh each item records whether it changed. */
	void setAllVisible(boolean visible, boolean refresh) {
		for (int i = 0; i < items.size(); i++) {
			getItemAt(i).setVisible(visible);
			// refresh after setVisible, so the modified flag reflects the new visibility.
			if (refresh)
				getItemAt(i).refresh();
		}
	}

	public int getRowCount() {
		return items.size();
	}

	public int getColumnCount() {
		// One more than the titles, for the check column in front.
		return columnNames.length + 1;
	}

	public String getColumnName(int column) {
		// Named columns are shifted by one past the check column.
		return column == 0 ? "" : columnNames[column - 1];
	}

	public Class getColumnClass(int column) {
		return column == 0 ? Boolean.class : Object.class;
	}

	public Object getValueAt(int row, int column) {
		MarkupLayerItem item = getItemAt(row);
		switch (column) {
		case 0:
			return Boolean.valueOf(item.isVisible());
		case 1:
			return item.getMarkup().getName();
		case 2:
			return item.getName();
		default:
			// A new label is built on every call; a null colour label is shown as empty text.
			CLabel label = GUIFactory.createLabel(item.getColorLabel() != null ? item.getColorLabel() : "");
			label.setIcon(new ColorIcon(item.getColor(), 12));
			return label;
		}
	}

	public void setValueAt(Object value, int row, int column) {
		if (column == 0) {
			// A click stores the value and compares the item with its layer again.
			getItemAt(row).setVisible(((Boolean) value).booleanValue());
			getItemAt(row).refresh();
		}
	}

	public boolean isCellEditable(int row, int column) {
		return column == 0;
	}
}
