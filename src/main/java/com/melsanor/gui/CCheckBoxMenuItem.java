package com.melsanor.gui;

/**
 * Menu item with a check mark.
 */
public interface CCheckBoxMenuItem extends CMenuItem {
}
