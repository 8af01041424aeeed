package com.melsanor.core;

import java.io.Serializable;

/** An external reference of a drawing: id, name, file and state (1 on, 0 off, -1 not switchable). */
public class PAN_XREF implements Serializable {
    private static final long serialVersionUID = 1L;

    public int id;
    public String name;
    public String fileName;
    public int state;

    public PAN_XREF(int id, String name, String fileName, int state) {
        this.id = id;
        this.name = name;
        this.fileName = fileName;
        this.state = state;
    }

    public String getName() {
        return name;
    }

    public String getFileName() {
        return fileName;
    }

    public int getState() {
        return state;
    }

    /**
     * Stores the value as given, with no check against 1, 0 or -1.
     */
    public void setState(int state) {
        this.state = state;
    }
}
