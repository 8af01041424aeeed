package com.melsanor.gui;

import java.awt.Component;

/**
 * Context menu of menu items and separators.
 */
public interface CPopupMenu extends CAbstractMenu {

	/**
	 * Shows the menu at x, y in the coordinate space of the invoker.
	 */
	public void show(Component invoker, int x, int y);

	/**
	 * Adds the item and returns it.
	 */
	public CMenuItem add(CMenuItem item);

	/**
	 * Returns the component the menu was last shown on, or null while it is not shown.
	 */
	public Component getInvoker();
}
