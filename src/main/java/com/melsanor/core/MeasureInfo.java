package com.melsanor.core;

import java.util.Hashtable;

/** A measure command shared between collaborators: a type, a command and numbered values. */
public class MeasureInfo implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    private final int m_type;
    private final int m_command;
    /**
     * Keys are boxed ints and values may be of any type; Hashtable accepts no null values.
     */
    private final Hashtable m_info = new Hashtable();

    public MeasureInfo(int type, int command) {
        m_type = type;
        m_command = command;
    }

    public int getType() {
        return m_type;
    }

    public int getCommand() {
        return m_command;
    }

    /** Stores value under key, replacing an earlier one. */
    public void addInfo(int key, Object value) {
        // A null value throws NullPointerException; a repeated key keeps only the last value.
        m_info.put(Integer.valueOf(key), value);
    }

    /** The value stored under key, or null. */
    public Object getInfo(int key) {
        return m_info.get(Integer.valueOf(key));
    }
}
