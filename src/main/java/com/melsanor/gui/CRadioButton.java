package com.melsanor.gui;

/**
 * Radio button; one of a CButtonGroup is selected at a time.
 */
public interface CRadioButton extends CAbstractButton {
}
