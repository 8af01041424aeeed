package com.melsanor.gui;

/**
 * Common contract of menus and popup menus: a container of menu items that can be shown.
 */
public interface CAbstractMenu extends CContainer {

	/**
	 * Shows the items at x, y in the coordinate space of the invoker.
	 */
	public void show(CComponent invoker, int x, int y);
}
