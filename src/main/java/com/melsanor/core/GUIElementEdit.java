package com.melsanor.core;

/**
 * A text field of a server form; a hidden one is a password field.
 */
public class GUIElementEdit extends GUIElement {
    private static final long serialVersionUID = 1L;

    public GUIElementEdit(String id, String label, String defaultValue, boolean hidden) {
        // Always editable, with no values and never encrypted, so a hidden value is not digested.
        super(id, label, defaultValue, null, true, hidden, false);
    }
}
