/*
 * Wraps a long user id as a value object that compares, hashes and prints by that number alone.
 */
package com.melsanor.core;

import java.io.Serializable;

/**
 * Id of a user known to the collaboration server.
 */
public class UserID implements Serializable {
    private static final long serialVersionUID = 1L;

    private final long id;

    public UserID(long id) {
        this.id = id;
    }

    public long getID() {
        return id;
    }

    public boolean equals(Object other) {
        return other instanceof UserID && ((UserID) other).id == id;
    }

    public int hashCode() {
        // XORs the high 32 bits into the low ones before the int cast, so ids equal under equals
        // always hash equally.
        return (int) (id ^ (id >>> 32));
    }

    public String toString() {
        return String.valueOf(id);
    }
}
