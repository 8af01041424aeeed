/*
 * Holds a mutable width and height. The copy constructor gives a new, independent object with the
 * same two values.
 */
package com.melsanor.core;

/** A width and a height. */
public class PAN_CtlDimensions implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    private double m_width;
    private double m_height;

    /**
     * Both sizes start at 0.0 until a setter is called.
     */
    public PAN_CtlDimensions() {
    }

    public PAN_CtlDimensions(double width, double height) {
        m_width = width;
        m_height = height;
    }

    public PAN_CtlDimensions(PAN_CtlDimensions d) {
        this(d.m_width, d.m_height);
    }

    public double getWidth() {
        return m_width;
    }

    public void setWidth(double width) {
        m_width = width;
    }

    public double getHeight() {
        return m_height;
    }

    public void setHeight(double height) {
        m_height = height;
    }
}
