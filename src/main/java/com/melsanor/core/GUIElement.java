package com.melsanor.core;

/**
 * One field of a form the server asks the user to fill (authorization, DMS search, markup id).
 * Its property name is the field id and its value the default. The field is static text when
 * not editable, a choice when it has values, and a password field when hidden; the value of a
 * hidden encrypted field is sent as its SHA-1 digest.
 */
public class GUIElement extends Property {
    private static final long serialVersionUID = 1L;

    private final String label;
    private final String[] values;
    private final boolean editable;
    private final boolean hidden;
    private final boolean encrypted;

    public GUIElement(String id, String label, String defaultValue, String[] values, boolean editable,
            boolean hidden, boolean encrypted) {
        // The id and default value are kept as the inherited property name and value.
        super(id, defaultValue);
        this.label = label;
        // The array is kept as given, not copied, so later changes by the caller show through.
        this.values = values;
        this.editable = editable;
        this.hidden = hidden;
        this.encrypted = encrypted;
    }

    /** Resource key of the label, or the text itself for static text. */
    public String getLabel() {
        return label;
    }

    /** The values to choose from, or null. */
    public String[] getValues() {
        return values;
    }

    public boolean isMultiValued() {
        // Any non-null array, even an empty one, makes the field a choice.
        return values != null;
    }

    public boolean isEditable() {
        return editable;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isEncrypted() {
        return encrypted;
    }
}
