package com.melsanor.gui.border;

/**
 * Border of a component, made by GUIFactory and set with CComponent.setBorder.
 */
public interface CBorder {
}
