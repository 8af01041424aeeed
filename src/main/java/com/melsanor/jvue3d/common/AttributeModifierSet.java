/*
 * Holds the attribute modifiers streamed for one entity, each keyed by the attribute it changes.
 * readEntries builds one ModifierEntry per streamed record and keeps it only when its code maps to
 * a known key. The three lookups hand the key to the stored entry.
 */
package com.melsanor.jvue3d.common;

import com.melsanor.geom3d.GeomEntity;
import com.melsanor.io.ConvertedInputStream;
import com.melsanor.jvue3d.VueAttributeModifiers;

import java.io.IOException;
import java.util.Hashtable;

class AttributeModifierSet implements VueAttributeModifiers {
    private Hashtable attributeEntries;


    public AttributeModifierSet() {
        attributeEntries = new Hashtable();
    }

    /**
     * Throws NullPointerException when no entry was stored for attribKey; m is passed through
     * unchanged as the entry's value index.
     */
    public Object get(Object attribKey, int m) {
        return ((ModifierEntry) attributeEntries.get(attribKey)).getValue(m);
    }

    public int getModifierType(Object attribKey) {
        return ((ModifierEntry) attributeEntries.get(attribKey)).getType();
    }

    public Hashtable getModifierData(Object attribKey) {
        return ((ModifierEntry) attributeEntries.get(attribKey)).toHashtable();
    }


    /**
     * Reads length records back to back. Values of unmapped records are still read so that the
     * next key code lines up. Always returns true; stream errors surface as IOException.
     */
    public boolean readEntries(ConvertedInputStream ifs, int length) throws IOException {
        for (int i = 0; i < length; i++) {
            // Only code 2 maps to the color key; other codes give a null key, and such entries
            // are read but not stored.
            Object attribKey = toModifierKey(ifs.readInt());

            ModifierEntry modifierEntry = new ModifierEntry(this, attribKey);

            modifierEntry.readValues(ifs);
            if (attribKey != null) {
                attributeEntries.put(attribKey, modifierEntry);
            }
        }

        return true;
    }


    private Object toModifierKey(int matchCode) {
        switch (matchCode) {
            case 2:
                return GeomEntity.ATTRIB_COLOR_KEY;
            default:
                return null;
        }
    }
}
