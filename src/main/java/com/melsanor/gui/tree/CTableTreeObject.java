package com.melsanor.gui.tree;

/**
 * User object of a CTableTree node: the cells of its row. The tree column's value is the text,
 * or an array of an icon, optionally a Boolean check mark, and the text last.
 */
public interface CTableTreeObject {

	public int getColumnCount();

	/**
	 * For the tree column the value is the text, or the icon array with the text last.
	 */
	public Object getValueAt(int column);

	public void setValueAt(Object value, int column);

	public boolean isCellEditable(int column);

	/**
	 * False draws the row greyed.
	 */
	public boolean isRowEnabled();

	/**
	 * True draws the row's text bold.
	 */
	public boolean isRowHighlighted();
}
