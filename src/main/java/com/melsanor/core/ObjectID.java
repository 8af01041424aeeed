package com.melsanor.core;

import java.io.Serializable;

/**
 * Id of an object created on the server by a client call.
 */
public class ObjectID implements Serializable {
    private static final long serialVersionUID = 1L;

    private final long id;

    public ObjectID(long id) {
        this.id = id;
    }

    public long getID() {
        return id;
    }

    public boolean equals(Object other) {
        // Equal by id alone, matching hashCode.
        return other instanceof ObjectID && ((ObjectID) other).id == id;
    }

    public int hashCode() {
        // Same folding as Long.hashCode, so equal ids hash alike.
        return (int) (id ^ (id >>> 32));
    }

    public String toString() {
        return String.valueOf(id);
    }
}
