package com.melsanor.gui.event;

import java.util.EventObject;

/**
 * Told when the selection of a list has changed.
 */
public interface CListSelectionListener {

	/**
	 * From SwingList, e is a ListSelectionEvent whose adjusting phase has ended.
	 */
	public void valueChanged(EventObject e);
}
