/*
 * Stores one attribute modifier: a type code and a table from a value index to a value. Only
 * colour modifiers are decoded, each value becoming an Integer RGB produced by Util.winToJRGB.
 * Values for any other key are skipped by their byte length, which keeps the stream aligned for
 * the next record.
 */
package com.melsanor.jvue3d.common;

import com.melsanor.geom3d.GeomEntity;
import com.melsanor.io.ConvertedInputStream;
import com.melsanor.io.StreamUtil;
import com.melsanor.util.Messages;
import com.melsanor.util.Util;

import java.io.IOException;
import java.util.Hashtable;

class ModifierEntry {
    private Object attributeKey;
    private int modifierType;
    private Hashtable values;
    private final AttributeModifierSet owner;



    ModifierEntry(AttributeModifierSet parent, Object attribKey) {
        owner = parent;

        attributeKey = null;
        modifierType = 0;
        values = new Hashtable();

        // Any key other than the colour key, including null, is logged here, and its values are
        // later skipped.
        if (attribKey != GeomEntity.ATTRIB_COLOR_KEY) {
            Messages.debugMsg("Attribute modifiers of type " + attribKey + " not supported.");
        }

        attributeKey = attribKey;
    }

    /**
     * Returns null for an index that was never read.
     */
    public Object getValue(int vertexIdx) {
        return values.get(new Integer(vertexIdx));
    }




    public Object getKey() {
        return attributeKey;
    }


    public int getType() {
        return modifierType;
    }


    /**
     * Wraps the live value table under its type code; the table itself is not copied.
     */
    public Hashtable toHashtable() {
        Hashtable result = new Hashtable();
        result.put(new Integer(modifierType), values);
        return result;
    }


    /**
     * Reads the type code, a count, and then for each value its index and byte length. For colour,
     * one byte is read and discarded, then an int colour, and the byte length is not used. Always
     * returns true.
     */
    public boolean readValues(ConvertedInputStream ifs) throws IOException {
        int valuesCount;

        modifierType = ifs.readInt();

        valuesCount = ifs.readInt();

        for (int i = 0; i < valuesCount; i++) {
            int index = ifs.readInt();
            int byteLength = ifs.readInt();

            if (attributeKey == GeomEntity.ATTRIB_COLOR_KEY) {
                ifs.readByte();
                Integer value = new Integer(Util.winToJRGB(ifs.readInt()));
                values.put(new Integer(index), value);
            } else {
                Messages.debugMsg("Skipping attribute of type " + attributeKey + ", byte length = " + byteLength);
                StreamUtil.skipBytes(ifs, byteLength);
            }
        }

        return true;
    }
}
