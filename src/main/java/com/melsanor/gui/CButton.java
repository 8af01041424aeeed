package com.melsanor.gui;

/**
 * Push button.
 */
public interface CButton extends CAbstractButton {
}
