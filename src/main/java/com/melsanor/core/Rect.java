package com.melsanor.core;

/** Four edge offsets (left, top, right, bottom), as of a page margin. */
public class Rect implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    public int left;
    public int top;
    public int right;
    public int bottom;

    /**
     * Values are stored as given, with no check of sign or order.
     */
    public Rect(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
