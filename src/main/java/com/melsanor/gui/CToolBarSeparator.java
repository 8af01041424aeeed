package com.melsanor.gui;

/**
 * Gap between groups of tool bar buttons.
 */
public interface CToolBarSeparator extends CComponent {
}
