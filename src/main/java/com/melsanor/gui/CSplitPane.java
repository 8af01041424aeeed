package com.melsanor.gui;

/**
 * Two components side by side or one above the other, with a divider the user can drag.
 */
public interface CSplitPane extends CContainer {
}
