/*
 * Wraps the server's long session id as a value: equal ids give equal objects and hashes, and
 * toString gives the bare number.
 */
package com.melsanor.core;

import java.io.Serializable;

/**
 * Id of a collaboration session on the server.
 */
public class CollaborationSessionID implements Serializable {
    private static final long serialVersionUID = 1L;

    private final long id;

    public CollaborationSessionID(long id) {
        this.id = id;
    }

    public long getID() {
        return id;
    }

    public boolean equals(Object other) {
        return other instanceof CollaborationSessionID && ((CollaborationSessionID) other).id == id;
    }

    public int hashCode() {
        // XOR of the high and low halves; for id 4294967297 both halves are 1, so the hash is 0.
        return (int) (id ^ (id >>> 32));
    }

    public String toString() {
        return String.valueOf(id);
    }
}
