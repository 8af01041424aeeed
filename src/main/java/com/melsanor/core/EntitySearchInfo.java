package com.melsanor.core;

/** Notice sent to entity search listeners; the type tells what happened (1: a new search scope is set). */
public class EntitySearchInfo {
    /**
     * Stored unchecked; the class comment gives a meaning only for type 1.
     */
    private int type;

    public EntitySearchInfo(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
