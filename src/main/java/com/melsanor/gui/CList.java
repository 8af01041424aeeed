package com.melsanor.gui;

import com.melsanor.gui.event.CListSelectionListener;

import java.awt.Color;
import java.util.Vector;

/**
 * List of items, of which one or more can be selected.
 */
public interface CList extends CComponent {

	public void setListData(Object[] data);

	public void setListData(Vector data);

	public Object getSelectedValue();

	/**
	 * With shouldScroll true, the list scrolls so that the selected value is visible.
	 */
	public void setSelectedValue(Object value, boolean shouldScroll);

	public int getSelectedIndex();

	public void setSelectedIndex(int index);

	/**
	 * Indices from zero of all selected items, for lists that allow several selections.
	 */
	public int[] getSelectedIndices();

	public Color getSelectionBackground();

	public Color getSelectionForeground();

	/**
	 * The listener is told once a selection change is complete.
	 */
	public void addListSelectionListener(CListSelectionListener l);

	public void setCellRenderer(CListCellRenderer renderer);
}
