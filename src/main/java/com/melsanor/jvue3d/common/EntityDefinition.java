package com.melsanor.jvue3d.common;

import com.melsanor.jvue3d.VueEntityDefinition;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A kind of entity of the model (by name, with the type byte of the stream) and its attributes
 * in stream order; index: its 1-based position in the definition table.
 */
class EntityDefinition implements VueEntityDefinition
{
    private final NamedByteValue value;
    private int index;
    private final Vector attributes = new Vector();

    EntityDefinition(String name, byte type)
    {
        value = new NamedByteValue(this, name, type);
    }

    public String getType()
    {
        // The name, not the type byte of the stream.
        return value.getName();
    }

    void setIndex(int index)
    {
        // The 1-based position in the definition table; 0 until set.
        this.index = index;
    }

    /** Adds an attribute; id and type are those of the stream (the type is the attribute's). */
    void addAttribute(short id, byte type, AttributeDefinition attribute)
    {
        // getAttributes returns them in the order added.
        attributes.addElement(attribute);
    }

    public Enumeration getAttributes()
    {
        return attributes.elements();
    }
}
