package com.melsanor.gui.border;

/**
 * Border with a title.
 */
public interface CTitledBorder extends CBorder {
}
