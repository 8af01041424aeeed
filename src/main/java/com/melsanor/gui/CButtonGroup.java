package com.melsanor.gui;

/**
 * Group of buttons of which at most one is selected.
 */
public interface CButtonGroup {

	/**
	 * Selecting the added button deselects the other buttons of the group.
	 */
	public void add(CAbstractButton button);
}
