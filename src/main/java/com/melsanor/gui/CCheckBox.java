package com.melsanor.gui;

/**
 * Check box.
 */
public interface CCheckBox extends CAbstractButton {
}
