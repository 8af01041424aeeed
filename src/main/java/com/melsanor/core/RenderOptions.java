/*
 * Holds the parameters of one rendering pass as plain mutable fields, each with a getter and
 * setter. A caller fills an instance with setters, or copies an existing one and changes a few
 * fields, then hands it to the renderer.
 */
package com.melsanor.core;

import java.awt.Component;

/**
 * Parameters of one rendering pass: the world range drawn (source) onto the device range
 * (destination), page size, rotation in degrees, flip bits (1 x, 2 y), fraction code, target
 * component and the compare view state (0 normal, 1..3 compare passes).
 */
public class RenderOptions {
    private PAN_CtlRange pageSize;
    private PAN_CtlRange source;
    private PAN_CtlRange destination;
    private int fraction;
    private Component component;
    private int rotate;
    private int flip;
    private int viewState;

    /**
     * Ranges and component start null and the ints start at zero, so a new instance has no
     * rotation, no flip and view state 0.
     */
    public RenderOptions() {
    }

    /**
     * Shallow copy: the new instance shares o's range and component objects, so changing a range
     * in place through one is seen by the other, while the int fields are independent; a null o
     * throws NullPointerException.
     */
    public RenderOptions(RenderOptions o) {
        pageSize = o.pageSize;
        source = o.source;
        destination = o.destination;
        fraction = o.fraction;
        component = o.component;
        rotate = o.rotate;
        flip = o.flip;
        viewState = o.viewState;
    }

    public PAN_CtlRange getPageSize() {
        return pageSize;
    }

    public void setPageSize(PAN_CtlRange pageSize) {
        this.pageSize = pageSize;
    }

    public PAN_CtlRange getSource() {
        return source;
    }

    public void setSource(PAN_CtlRange source) {
        this.source = source;
    }

    public PAN_CtlRange getDestination() {
        return destination;
    }

    public void setDestination(PAN_CtlRange destination) {
        this.destination = destination;
    }

    public int getFraction() {
        return fraction;
    }

    public void setFraction(int fraction) {
        this.fraction = fraction;
    }

    public Component getComponent() {
        return component;
    }

    public void setComponent(Component component) {
        this.component = component;
    }

    public int getRotate() {
        return rotate;
    }

    public void setRotate(int rotate) {
        this.rotate = rotate;
    }

    public int getFlip() {
        return flip;
    }

    public void setFlip(int flip) {
        this.flip = flip;
    }

    public int getViewState() {
        return viewState;
    }

    public void setViewState(int viewState) {
        this.viewState = viewState;
    }
}
