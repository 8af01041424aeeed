package com.melsanor.geom3d.mesh;

import com.melsanor.geom3d.AttributeReader;
import com.melsanor.io.ConvertedInputStream;
import com.melsanor.util.IntHashtable;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Attribute values of the owners of an entity (owner 0 the entity itself, else a face, edge or PMI
 * owner id): indexOf(key, owner) gives the 1-based index of a value, 0 when there is none.
 */
public class FaceAttributes {

    /** Key of the section loops of a section wire: a Vector of their first edge ids, then the end. */
    public static final Object SECTION_INDICES = "SECTION_INDICES";

    /** The key setFlagsAt binds for the section loops. */
    static final Object FLAG_1 = SECTION_INDICES;

    private final int m_count;
    private final IntHashtable m_owners = new IntHashtable();
    private final Vector m_values = new Vector();

    /** Attributes of count owners. */
    public FaceAttributes(int count) {
        // count is the number of owner records read, not the number of values.
        m_count = count;
    }

    /** Reads count owners: int owner id, then its table as AttributeReader.readAttributeTable reads it. */
    public void read(ConvertedInputStream in) throws IOException {
        for (int i = 0; i < m_count; i++) {
            int owner = in.readInt();
            Hashtable table = AttributeReader.readAttributeTable(in);
            // Within one owner, values are numbered in the Hashtable's key order, which is
            // unspecified.
            for (Enumeration e = table.keys(); e.hasMoreElements();) {
                Object key = e.nextElement();
                m_values.addElement(table.get(key));
                // Indexes are 1-based: the size after the add, so the first value gets 1. A key
                // repeated for the same owner rebinds to the later value, and the earlier value
                // stays in m_values.
                setFlagsAt(key, m_values.size(), owner);
            }
        }
    }

    /** Binds the key of owner to the value at index. */
    void setFlagsAt(Object key, int index, int owner) {
        Hashtable keys = (Hashtable) m_owners.get(owner);
        if (keys == null) m_owners.put(owner, keys = new Hashtable());
        keys.put(key, new Integer(index));
    }

    /** Stores the section loop starts as the value at index. */
    void setShells(Vector shells, int index) {
        // The list is padded with nulls up to index. Index 3 is stored at element 2, and an index
        // below 1 throws.
        m_values.setSize(Math.max(index, m_values.size()));
        m_values.setElementAt(shells, index - 1);
    }

    int indexOf(Object key, int owner) {
        Hashtable keys = (Hashtable) m_owners.get(owner);
        Integer index = keys == null ? null : (Integer) keys.get(key);
        return index == null ? 0 : index.intValue();
    }

    public int lookup(Object key, int owner) {
        return indexOf(key, owner);
    }

    public Object getValue(int index) {
        // Out of range gives null, so a 0 from indexOf reads as no value.
        return index < 1 || index > m_values.size() ? null : m_values.elementAt(index - 1);
    }

    Object getValue(Object key, int owner) {
        return getValue(indexOf(key, owner));
    }

    public Object get(Object key, int owner) {
        return getValue(indexOf(key, owner));
    }
}
