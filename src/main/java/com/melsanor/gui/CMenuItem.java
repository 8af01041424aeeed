package com.melsanor.gui;

/**
 * Menu item.
 */
public interface CMenuItem extends CAbstractButton {
}
