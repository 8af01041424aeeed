package com.melsanor.core;

import java.io.Serializable;

/** A request to the server to release cached model data: what to release, how far, and optional data. */
public class PAN_CtlReleaseData implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * All fields are stored as given with no checks. data may be any object or null.
     */
    public int type;
    public int level;
    public Object data;

    public PAN_CtlReleaseData(int type, int level, Object data) {
        this.type = type;
        this.level = level;
        this.data = data;
    }
}
