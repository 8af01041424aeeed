package com.melsanor.gui;

/**
 * Separator line between items of a popup menu.
 */
public interface CPopupMenuSeparator extends CComponent {
}
