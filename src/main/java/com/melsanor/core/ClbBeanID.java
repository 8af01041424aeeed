/*
 * Wraps a long id so that instances with the same id are equal and can key hash tables such as
 * those of CheckPoint.
 */
package com.melsanor.core;

import java.io.Serializable;

/**
 * Id of one viewer (bean) taking part in a collaboration session.
 */
public class ClbBeanID implements Serializable {
    private static final long serialVersionUID = 1L;

    private final long id;

    public ClbBeanID(long id) {
        this.id = id;
    }

    public long getID() {
        return id;
    }

    public boolean equals(Object other) {
        return other instanceof ClbBeanID && ((ClbBeanID) other).id == id;
    }

    public int hashCode() {
        // Folds the high 32 bits into the low ones; for id 1 the hash is 1.
        return (int) (id ^ (id >>> 32));
    }

    public String toString() {
        return String.valueOf(id);
    }
}
