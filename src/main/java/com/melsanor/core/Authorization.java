package com.melsanor.core;

import java.io.Serializable;

/**
 * What the client hands the server to open protected documents: the user's cookies, the
 * values the user entered in an authorization form, and the DMS plug-in arguments.
 */
public class Authorization implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String cookie;
    /**
     * Null when the client has no form values, as with the one-argument constructor.
     */
    private final Property[] entries;
    /**
     * Not final, unlike the cookie and entries, so the DMS arguments can be added after
     * construction.
     */
    private Property[] dmsArguments;

    public Authorization(String cookie) {
        this(cookie, null);
    }

    public Authorization(String cookie, Property[] entries) {
        this.cookie = cookie;
        this.entries = entries;
    }

    /** The cookies as a "name=value; name=value" string. */
    public String getCookie() {
        return cookie;
    }

    public Property[] getEntries() {
        return entries;
    }

    public Property[] getDMSArguments() {
        return dmsArguments;
    }

    public void setDMSArguments(Property[] dmsArguments) {
        this.dmsArguments = dmsArguments;
    }
}
