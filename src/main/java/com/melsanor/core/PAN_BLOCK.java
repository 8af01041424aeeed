/*
 * Pairs a block's numeric id with its name. Both fields are public and mutable, so getName returns
 * whatever a caller last stored.
 */
package com.melsanor.core;

import java.io.Serializable;

/** A block (named sub-drawing) of a drawing. */
public class PAN_BLOCK implements Serializable {
    private static final long serialVersionUID = 1L;

    public int id;
    public String name;

    public PAN_BLOCK(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
