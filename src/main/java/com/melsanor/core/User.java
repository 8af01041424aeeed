package com.melsanor.core;

import java.io.Serializable;

/**
 * A collaboration user: id, name, address, and the role the server gave in the session.
 * An id of -1 means the server has not given one yet.
 */
public class User implements Serializable {
    private static final long serialVersionUID = 1L;

    private final UserID id;
    private final String name;
    private String inetAddress;
    private boolean loggedOn;
    private boolean observer;
    private boolean host;
    private boolean controller;

    public User(long id, String name) {
        // The long is wrapped, so equality and hashing go through UserID.
        this.id = new UserID(id);
        this.name = name;
    }

    public UserID getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getInetAddress() {
        return inetAddress;
    }

    public void setInetAddress(String inetAddress) {
        this.inetAddress = inetAddress;
    }

    public boolean isLoggedOn() {
        return loggedOn;
    }

    public void setLoggedOn(boolean loggedOn) {
        this.loggedOn = loggedOn;
    }

    /** An observer follows the session and may not take control. */
    public boolean isObserver() {
        return observer;
    }

    public void setObserver(boolean observer) {
        this.observer = observer;
    }

    public boolean isHost() {
        return host;
    }

    public void setHost(boolean host) {
        this.host = host;
    }

    /** The controller drives the view the others follow. */
    public boolean isController() {
        return controller;
    }

    public void setController(boolean controller) {
        this.controller = controller;
    }

    /** Users are the same when their ids are. */
    public boolean equals(Object other) {
        // Name, address and roles play no part: two records with one id are equal even when their
        // roles differ.
        return other instanceof User && ((User) other).id.equals(id);
    }

    public int hashCode() {
        // Matches equals, which compares only the ids.
        return id.hashCode();
    }
}
