package com.melsanor.core;

import java.io.Serializable;

/**
 * Result of comparing a pair of entities of two 3D models: 1 unchanged, 2 moved, 4 modified,
 * 8 added, 16 removed; with the ids of the entity in the first and in the second model.
 */
public class CompareState implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * One of 1, 2, 4, 8 or 16; each is a distinct bit, so a test can mask for the code it wants.
     */
    private final int state;
    private final int firstEntityID;
    private final int secondEntityID;

    public CompareState(int state, int firstEntityID, int secondEntityID) {
        this.state = state;
        this.firstEntityID = firstEntityID;
        this.secondEntityID = secondEntityID;
    }

    public int getState() {
        return state;
    }

    public int getFirstEntityID() {
        return firstEntityID;
    }

    public int getSecondEntityID() {
        return secondEntityID;
    }
}
