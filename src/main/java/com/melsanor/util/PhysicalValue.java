package com.melsanor.util;

/**
 * A physical attribute value of a 3D entity, shown as its number. The type tag and the unit
 * bytes the server sends with it are not kept: nothing reads them.
 */
public class PhysicalValue {

    private final double m_value;

    /**
     * type, unitAfter, unitBefore and special are accepted to match the server's data and then
     * discarded.
     */
    public PhysicalValue(byte type, double value, int unitAfter, int unitBefore, int special) {
        m_value = value;
    }

    public double getValue() {
        return m_value;
    }

    public String toString() {
        return Double.toString(m_value);
    }
}
