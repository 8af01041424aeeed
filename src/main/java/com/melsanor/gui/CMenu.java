package com.melsanor.gui;

/**
 * Menu of a menu bar or sub menu of another menu; items are added with add.
 */
public interface CMenu extends CMenuItem, CAbstractMenu {

	/**
	 * Counts the items added to this menu.
	 */
	public int getItemCount();
}
