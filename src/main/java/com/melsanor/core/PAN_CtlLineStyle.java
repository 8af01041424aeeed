package com.melsanor.core;

import java.io.Serializable;

/**
 * An entry of a drawing's line style table: name, description and dash pattern in drawing
 * units (positive dash, negative gap, 0 dot).
 */
public class PAN_CtlLineStyle implements Serializable {
    private static final long serialVersionUID = 1L;

    public int id;
    public String name;
    public String description;
    public double[] pattern;

    public PAN_CtlLineStyle(int id, String name, String description, double[] pattern) {
        this.id = id;
        this.name = name;
        this.description = description;
        // The array is kept as given, not copied, so later changes to it show in this style.
        this.pattern = pattern;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns the stored array itself, so callers can change the style's pattern through it.
     */
    public double[] getPattern() {
        return pattern;
    }
}
