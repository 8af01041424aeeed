package com.melsanor.gui.border;

/**
 * Raised (0) or lowered (1) bevel border.
 */
public interface CBevelBorder extends CBorder {
}
