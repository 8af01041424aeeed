package com.melsanor.vueaction;

import com.melsanor.gui.CIcon;
import com.melsanor.gui.tree.CTableTreeObject;

class   BookmarkRow implements CTableTreeObject {
	private final VueActionBookmarks bookmarks;
	
	private Object value;
	
	public BookmarkRow(VueActionBookmarks bookmarks, Object value) {
		this.bookmarks = bookmarks;
		this.value = null;
		setValue(value);
	}

	//Set the stored value object
	public void setValue(Object value) {
		this.value = value;
	}

	//Get the stored value
	public Object getValue() {
		return value;
	}

	/**
	 * The column index is ignored. Every call returns a new two-element array, icon first and
	 * value second, so the single column carries both.
	 */
	public Object getValueAt(int col) {
		Object[] result = new Object[2];
		//First element has icon
		result[0] = (CIcon) VueActionBookmarks.accessResourcePart(bookmarks, "VIEW_BOOKMARKS", 1);
		//Second element has the stored value
		result[1] = value;
		return result;
	}

	//We never change these values
	public void setValueAt(Object value, int col) {
	}

	//We never change these values
	public boolean isCellEditable(int col) {
		return false;
	}

	//This object has one column
	public int getColumnCount() {
		return 1;
	}

	//This row is enabled
	public boolean isRowEnabled() {
		return true;
	}

	//This row is not highlighted
	public boolean isRowHighlighted() {
		return false;
	}
}
