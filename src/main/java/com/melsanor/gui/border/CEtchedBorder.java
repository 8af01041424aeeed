package com.melsanor.gui.border;

/**
 * Etched line border.
 */
public interface CEtchedBorder extends CBorder {
}
