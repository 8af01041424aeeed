package com.melsanor.core;

import java.io.Serializable;

/** Identifies a 3D model entity in requests to the server. */
public class PAN_CtlEntityHeader implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Public, so it can change after construction; getID reads the same field.
     */
    public int id;

    public PAN_CtlEntityHeader(int id) {
        this.id = id;
    }

    public int getID() {
        return id;
    }
}
