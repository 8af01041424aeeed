package com.melsanor.gui;

import java.util.EventObject;

/**
 * Told when the state of a component (selected tab, slider value, chosen date) changes.
 */
public interface CChangeListener {

	/**
	 * The source of the event is the component whose state changed.
	 */
	public void stateChanged(EventObject e);
}
