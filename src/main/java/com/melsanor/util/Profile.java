package com.melsanor.util;

import com.melsanor.common.SMColorsConfiguration;
import com.melsanor.core.WIN_INIENTRY;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Ini-style settings: sections of key/value items, looked up regardless of case, with typed
 * getters that fall back to a default. The server sends the profile as WIN_INIENTRY[]; items
 * added with a new value mark their section modified, and the modified sections go back to the
 * server.
 */
public class Profile {

    /** Upper-case section name -> (upper-case key -> WIN_INIENTRY). */
    private final Hashtable m_sections = new Hashtable();

    /** Upper-case names of the modified sections. */
    private final Hashtable m_modified = new Hashtable();

    public Profile() {
    }

    /** Copies the items and modified marks of another profile. */
    public Profile(Profile profile) {
        // Locks the source so its items and modified marks are copied as one state.
        synchronized (profile) {
            for (Enumeration e = profile.m_sections.elements(); e.hasMoreElements();) {
                for (Enumeration items = ((Hashtable) e.nextElement()).elements(); items.hasMoreElements();) {
                    // put stores new entries and marks nothing; the marks are copied separately
                    // below.
                    put((WIN_INIENTRY) items.nextElement());
                }
            }
            m_modified.putAll(profile.m_modified);
        }
    }

    public synchronized String getString(String section, String key, String defaultValue) {
        // Section and key are upper-cased, so lookups ignore case. A null section or key throws
        // NullPointerException.
        Hashtable items = (Hashtable) m_sections.get(section.toUpperCase());
        WIN_INIENTRY entry = (items == null) ? null : (WIN_INIENTRY) items.get(key.toUpperCase());
        return (entry == null) ? defaultValue : entry.getValue();
    }

    public int getInteger(String section, String key, int defaultValue) {
        String value = getString(section, key, null);
        try {
            // Surrounding blanks are allowed. Text that is no integer, such as "1.5", gives the
            // default.
            return (value == null) ? defaultValue : Integer.parseInt(value.trim());
        } catch (NumberFormatException ex) {
            return defaultValue;
        }
    }

    public double getDouble(String section, String key, double defaultValue) {
        String value = getString(section, key, null);
        try {
            return (value == null) ? defaultValue : Double.parseDouble(value.trim());
        } catch (NumberFormatException ex) {
            return defaultValue;
        }
    }

    /** True for "true", "yes", "on" or a non-zero number; false for "false", "no", "off" or 0. */
    public boolean getBoolean(String section, String key, boolean defaultValue) {
        String value = getString(section, key, null);
        if (value == null) {
            return defaultValue;
        }
        value = value.trim();
        if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes") || value.equalsIgnoreCase("on")) {
            return true;
        }
        if (value.equalsIgnoreCase("false") || value.equalsIgnoreCase("no") || value.equalsIgnoreCase("off")) {
            return false;
        }
        // Any other text is read as a number: "2" is true, "0" false, "maybe" the default.
        try {
            return Integer.parseInt(value) != 0;
        } catch (NumberFormatException ex) {
            return defaultValue;
        }
    }

    public void addString(String section, String key, String value) {
        add(new WIN_INIENTRY(section, key, value));
    }

    public void addInteger(String section, String key, int value) {
        add(new WIN_INIENTRY(section, key, value));
    }

    public void addDouble(String section, String key, double value) {
        add(new WIN_INIENTRY(section, key, value));
    }

    public void addBoolean(String section, String key, boolean value) {
        add(new WIN_INIENTRY(section, key, value));
    }

    /** Stores an item; a null item or value is ignored. */
    public synchronized void add(WIN_INIENTRY entry) {
        // Only a changed value marks the section, so re-adding the same value leaves it out of
        // getModifiedSections.
        if (entry != null && entry.getValue() != null && put(entry)) {
            m_modified.put(entry.getSection().toUpperCase(), Boolean.TRUE);
        }
    }

    public synchronized void add(WIN_INIENTRY[] entries) {
        for (int i = 0; entries != null && i < entries.length; i++) {
            add(entries[i]);
        }
    }

    /**
     * Takes the values of the given items (those not null) without marking their sections
     * modified: values kept on this machine that the server does not hold.
     */
    public synchronized void getValue(WIN_INIENTRY[] entries) {
        for (int i = 0; entries != null && i < entries.length; i++) {
            // Unlike add, this marks nothing, so these values go back to the server only if their
            // section is marked some other way.
            if (entries[i] != null && entries[i].getValue() != null) {
                put(entries[i]);
            }
        }
    }

    /** All items of the sections modified since the last setModified(false). */
    public synchronized WIN_INIENTRY[] getModifiedSections() {
        Vector result = new Vector();
        for (Enumeration e = m_modified.keys(); e.hasMoreElements();) {
            // items is never null: every mark names a section that exists, since marks come from
            // add after put, from existing section keys, or are copied along with their sections.
            Hashtable items = (Hashtable) m_sections.get(e.nextElement());
            for (Enumeration i = items.elements(); i.hasMoreElements();) {
                result.addElement(i.nextElement());
            }
        }
        // The order follows the hashtables and is not defined.
        WIN_INIENTRY[] entries = new WIN_INIENTRY[result.size()];
        result.copyInto(entries);
        return entries;
    }

    /** The background colour of 3D views (SMColorsConfiguration.BACKGROUND): red, green, blue from 0 to 1. */
    public float[] getBackgroundColor() {
        return SMColorsConfiguration.getColor(this, SMColorsConfiguration.BACKGROUND).getRGBColorComponents(null);
    }

    /** Marks every section modified (true) or none (false). */
    public synchronized void setModified(boolean modified) {
        // Clears first, so false leaves no marks and true marks exactly the sections present now.
        // Sections created later are marked only through add.
        m_modified.clear();
        for (Enumeration e = m_sections.keys(); modified && e.hasMoreElements();) {
            m_modified.put(e.nextElement(), Boolean.TRUE);
        }
    }

    /** Stores a copy of the item; returns whether its value changed. */
    private boolean put(WIN_INIENTRY entry) {
        String section = entry.getSection().toUpperCase();
        Hashtable items = (Hashtable) m_sections.get(section);
        if (items == null) {
            items = new Hashtable();
            m_sections.put(section, items);
        }
        String key = entry.getKey().toUpperCase();
        WIN_INIENTRY old = (WIN_INIENTRY) items.get(key);
        // Stores a new entry, not the caller's. Section and key keep their original case there;
        // only the table keys are upper-cased.
        items.put(key, new WIN_INIENTRY(entry.getSection(), entry.getKey(), entry.getValue()));
        // old's value is never null, since entries with a null value are never stored. The
        // comparison is case-sensitive, so "On" replacing "on" counts as a change.
        return old == null || !old.getValue().equals(entry.getValue());
    }
}
