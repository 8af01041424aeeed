package com.melsanor.core;

import java.io.Serializable;
import java.util.Vector;

/**
 * A named value with named children: the tree the server uses for document, markup, DMS and
 * search properties.
 */
public class Property implements Serializable {

    private static final long serialVersionUID = 1L;

    private String m_name;
    private String m_value;
    private Property[] m_children;

    public Property(String name) {
        this(name, null, null);
    }

    public Property(String name, String value) {
        this(name, value, null);
    }

    public Property(String name, Property[] children) {
        this(name, null, children);
    }

    public Property(String name, String value, Property[] children) {
        m_name = name;
        m_value = value;
        m_children = children;
    }

    public String getName() {
        return m_name;
    }

    public String getValue() {
        return m_value;
    }

    /** The children, or null when there are none. */
    public Property[] getChildren() {
        return m_children;
    }

    /** The children of the given name (an empty array when none has it). */
    public Property[] getChildrenWithName(String name) {
        // Matches keep the order of the children.
        Vector found = new Vector();
        for (int i = 0; m_children != null && i < m_children.length; i++) {
            // Null children and children with a null name never match. A null name argument throws
            // NullPointerException only when at least one child is non-null.
            if (m_children[i] != null && name.equals(m_children[i].getName())) {
                found.addElement(m_children[i]);
            }
        }
        Property[] result = new Property[found.size()];
        found.copyInto(result);
        return result;
    }

    /** The value of the first child of the given name, or null. */
    public String getSinglePropertyValue(String name) {
        Property[] found = getChildrenWithName(name);
        // The first match in child order wins. A matching child with no value also yields null, so
        // null does not tell the two cases apart.
        return (found.length > 0) ? found[0].getValue() : null;
    }

    /** The values of the children, or null when there are none. */
    public String[] getValues() {
        // Null children give null, while an empty children array gives an empty array.
        if (m_children == null) {
            return null;
        }
        String[] values = new String[m_children.length];
        for (int i = 0; i < values.length; i++) {
            // A null child leaves null at its index, so positions line up with getChildren.
            values[i] = (m_children[i] != null) ? m_children[i].getValue() : null;
        }
        return values;
    }
}
