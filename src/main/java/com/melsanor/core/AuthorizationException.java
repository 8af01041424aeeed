package com.melsanor.core;

/**
 * The server's refusal to open a protected document without an authorization: the form the
 * user is to fill, or none when it asks for the document's password.
 */
public class AuthorizationException extends VueRemoteException {
    private static final long serialVersionUID = 1L;

    private final GUIElement[] elements;

    /**
     * elements may be null, which marks a password request; the array is kept as given.
     */
    public AuthorizationException(String message, GUIElement[] elements) {
        super(message);
        this.elements = elements;
    }

    /** The form's fields, or null for a password request. */
    public GUIElement[] getElements() {
        return elements;
    }
}
