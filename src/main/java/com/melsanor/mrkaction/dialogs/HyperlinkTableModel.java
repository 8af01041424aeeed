/*
 * Wraps an array of hyperlinks as read-only string rows of a four-column table: setHyperlinks
 * rebuilds the Row array, getValueAt asks a Row for one column and turns null into an empty
 * string, and getRow returns the row so its hyperlink can be reached.
 */
package com.melsanor.mrkaction.dialogs;

import com.melsanor.core.DocID;
import com.melsanor.gui.CTableModel;
import com.melsanor.markupbean.Hyperlink;
import com.melsanor.markupbean.MarkupEntity;
import com.melsanor.util.Resources;

/** Hyperlinks as table rows: name, target document, author and page. */
class HyperlinkTableModel implements CTableModel {
	private static final String[] COLUMN_KEYS = { "NAME", "DRAWING", "AUTHOR", "PAGE" };
	private Row[] rows = new Row[0];

	/** A row: one hyperlink. */
	static class Row {
		private final Hyperlink link;

		Row(Hyperlink link) {
			this.link = link;
		}

		Hyperlink getHyperlink() {
			return link;
		}

		Object getValue(int column) {
			// Author and page come from the hyperlink cast to MarkupEntity, so every hyperlink
			// given must also be a MarkupEntity.
			MarkupEntity e = (MarkupEntity) link;
			switch (column) {
			case 0:
				return link.getLinkName();
			case 1:
				DocID id = link.getDocID();
				// A link with no DocID shows an empty drawing cell.
				return id != null ? id.getDocName() : "";
			case 2:
				return e.getAuthorName();
			default:
				return Integer.toString(e.getPage());
			}
		}
	}

	void setHyperlinks(Hyperlink[] links) {
		rows = new Row[links.length];
		for (int i = 0; i < links.length; i++)
			rows[i] = new Row(links[i]);
	}

	Row getRow(int i) {
		return rows[i];
	}

	public int getRowCount() {
		return rows.length;
	}

	public int getColumnCount() {
		return COLUMN_KEYS.length;
	}

	public String getColumnName(int column) {
		// Without a dialog string for the key, the raw key becomes the column title.
		String s = Resources.loadDialogString(COLUMN_KEYS[column]);
		return s != null ? Resources.getText(s) : COLUMN_KEYS[column];
	}

	public Class getColumnClass(int column) {
		return String.class;
	}

	public Object getValueAt(int row, int column) {
		Object value = rows[row].getValue(column);
		return value != null ? value : "";
	}

	public void setValueAt(Object value, int row, int column) {
	}

	public boolean isCellEditable(int row, int column) {
		return false;
	}
}
