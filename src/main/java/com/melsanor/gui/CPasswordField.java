package com.melsanor.gui;

/**
 * Text field that hides what is typed.
 */
public interface CPasswordField extends CTextField {
}
