/*
 * Holds the attributes of one layer in public fields, which can be read directly or through the
 * accessors. A layer made with the no-argument constructor is shown, thawed, printable and
 * writable. The class is Serializable, so a layer can be sent or stored as a whole.
 */
package com.melsanor.core;

import java.io.Serializable;

/**
 * One layer of a drawing or markup: id, name, Windows RGB colour, visibility state (1 on, 0 off),
 * thawed state and flags.
 */
public class PAN_LAYER implements Serializable {
    private static final long serialVersionUID = 1L;

    public long id;
    public String name;
    public long color;
    /**
     * Starts on, so a layer built with the empty constructor is shown.
     */
    public int state = 1;
    public int thawedState = 1;
    public boolean readOnly;
    public boolean printable = true;

    public PAN_LAYER() {
    }

    public PAN_LAYER(long id, String name, long color, int state, int thawedState, boolean readOnly,
            boolean printable) {
        this.id = id;
        this.name = name;
        this.color = color;
        this.state = state;
        this.thawedState = thawedState;
        this.readOnly = readOnly;
        this.printable = printable;
    }

    /**
     * Copies field by field, so later changes to the copy's state, colour or flags leave l
     * unchanged. Both layers share the same name String.
     */
    public PAN_LAYER(PAN_LAYER l) {
        this(l.id, l.name, l.color, l.state, l.thawedState, l.readOnly, l.printable);
    }

    public long getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getColor() {
        return color;
    }

    public void setColor(long color) {
        this.color = color;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getThawedState() {
        return thawedState;
    }

    public void setThawedState(int thawedState) {
        this.thawedState = thawedState;
    }

    /**
     * There are no setters for readOnly, printable or id. Only the constructors or direct writes
     * to the public fields change them.
     */
    public boolean isReadOnly() {
        return readOnly;
    }

    public boolean isPrintable() {
        return printable;
    }
}
