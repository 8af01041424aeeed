package com.melsanor.core;

/**
 * Error reported by the document management system behind the server.
 */
public class DMSRemoteException extends VueRemoteException {
    private static final long serialVersionUID = 1L;

    public DMSRemoteException(String message) {
        super(message);
    }

    /**
     * Use this form to keep the underlying error as the cause.
     */
    public DMSRemoteException(String message, Throwable cause) {
        super(message, cause);
    }
}
