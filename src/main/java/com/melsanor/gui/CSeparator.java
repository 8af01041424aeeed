package com.melsanor.gui;

/**
 * Separator line between components.
 */
public interface CSeparator extends CComponent {
}
