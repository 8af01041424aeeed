package com.melsanor.core;

import java.io.Serializable;

/**
 * Id of a client session on the server; it also carries the collaboration session the
 * session has joined, if any.
 */
public class SessionID implements Serializable {
    private static final long serialVersionUID = 1L;

    /** No session: used before one is open, and answered when none can be opened. */
    public static final SessionID NULLID = new SessionID(-1);

    private final long sessionID;
    private CollaborationSessionID clbSessionID;

    public SessionID(long sessionID) {
        this.sessionID = sessionID;
    }

    public long getSessionID() {
        return sessionID;
    }

    public boolean isNullSessionID() {
        // Compares values, so any SessionID made with -1 counts as null, not only NULLID.
        return sessionID == NULLID.sessionID;
    }

    public CollaborationSessionID getClbSessionID() {
        return clbSessionID;
    }

    public void setClbSessionID(CollaborationSessionID clbSessionID) {
        this.clbSessionID = clbSessionID;
    }

    public boolean equals(Object other) {
        // The collaboration session id plays no part in equality or in the hash.
        return other instanceof SessionID && ((SessionID) other).sessionID == sessionID;
    }

    public int hashCode() {
        // Folds the high 32 bits onto the low ones; for -1 the halves cancel and the hash is 0.
        return (int) (sessionID ^ (sessionID >>> 32));
    }

    public String toString() {
        return String.valueOf(sessionID);
    }
}
