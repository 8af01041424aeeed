package com.melsanor.core;

/**
 * Failure of a call to the server, or of the connection that carries it.
 */
public class VueRemoteException extends Exception {
    private static final long serialVersionUID = 1L;

    public VueRemoteException() {
    }

    public VueRemoteException(String message) {
        super(message);
    }

    public VueRemoteException(String message, Throwable cause) {
        // Keeps the underlying failure as the cause, so it stays in the stack trace.
        super(message, cause);
    }
}
