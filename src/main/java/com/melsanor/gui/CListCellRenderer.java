package com.melsanor.gui;

/**
 * Gives the component that draws one list item.
 */
public interface CListCellRenderer {

	/**
	 * isSelected and cellHasFocus let the component show selection and focus; index counts from
	 * zero.
	 */
	public CComponent getListCellRendererComponent(CList list, Object value, int index,
			boolean isSelected, boolean cellHasFocus);
}
