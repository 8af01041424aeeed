package com.melsanor.core;

import java.io.Serializable;

/** A highlight of one 2D entity: its handle and the Windows RGB colour to show it in. */
public class PAN_CtlShowEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    public long handle;
    public int color;

    public PAN_CtlShowEntity(long handle, int color) {
        this.handle = handle;
        this.color = color;
    }

    public long getHandle() {
        return handle;
    }

    public int getColor() {
        return color;
    }

    /** Highlights of the same entity are equal, whatever their colour. */
    public boolean equals(Object o) {
        return o instanceof PAN_CtlShowEntity && ((PAN_CtlShowEntity) o).handle == handle;
    }

    /**
     * Hashes the handle only, matching equals. A hash set therefore keeps one highlight per entity
     * and ignores a second colour for it.
     */
    public int hashCode() {
        return (int) (handle ^ (handle >>> 32));
    }
}
