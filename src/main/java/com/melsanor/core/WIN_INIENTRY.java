/*
 * Carries one profile entry with its value stored as text. The typed constructors turn ints,
 * doubles and booleans into that text.
 */
package com.melsanor.core;

import java.io.Serializable;

/**
 * One item of an ini-style profile: section, key and value (text; booleans as "1"/"0").
 */
public class WIN_INIENTRY implements Serializable {

    private static final long serialVersionUID = 1L;

    private String m_section;
    private String m_key;
    private String m_value;

    public WIN_INIENTRY(String section, String key, String value) {
        m_section = section;
        m_key = key;
        m_value = value;
    }

    public WIN_INIENTRY(String section, String key, int value) {
        // For example, 42 becomes "42".
        this(section, key, Integer.toString(value));
    }

    public WIN_INIENTRY(String section, String key, double value) {
        // Uses Double.toString, so 2.0 becomes "2.0" and 1.5 becomes "1.5".
        this(section, key, Double.toString(value));
    }

    public WIN_INIENTRY(String section, String key, boolean value) {
        this(section, key, value ? "1" : "0");
    }

    public String getSection() {
        return m_section;
    }

    public String getKey() {
        return m_key;
    }

    public String getValue() {
        return m_value;
    }

    /**
     * Only the value can change after construction, since section and key have no setters.
     */
    public void setValue(String value) {
        m_value = value;
    }
}
