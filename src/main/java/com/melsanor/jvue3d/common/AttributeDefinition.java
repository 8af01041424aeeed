package com.melsanor.jvue3d.common;

import com.melsanor.jvue3d.VueEntityDefinitionAttribute;

/**
 * An attribute of an entity definition as the tree stream gives it: name, description (display
 * name), type (TYPE_... , 0x80 for a vector) and flags: 0x1 public, 0x2 displayable,
 * 0x4 searchable, 0x8 bill of materials, 0x10 a suffix string follows in the stream.
 */
class AttributeDefinition implements VueEntityDefinitionAttribute
{
    private final String name;
    private final String description;
    private final byte type;
    private final short flags;
    private String suffix;

    AttributeDefinition(String name, String description, byte type, short flags)
    {
        this.name = name;
        this.description = description;
        this.type = type;
        this.flags = flags;
    }

    public String getName()
    {
        return name;
    }

    public String getDisplayName()
    {
        return description;
    }

    public String getEffectiveDisplayName()
    {
        // Only null falls back to the name; an empty description is returned as it is.
        return description != null ? description : name;
    }

    /**
     * The raw stream byte, vector bit included: as a signed byte a vector type is negative, e.g.
     * 0x80 | 3 gives -125.
     */
    public byte getType()
    {
        return type;
    }

    public boolean isPublic()
    {
        return (flags & 0x1) != 0;
    }

    public boolean isDisplayable()
    {
        return (flags & 0x2) != 0;
    }

    public boolean isSearchable()
    {
        return (flags & 0x4) != 0;
    }

    public boolean isBom()
    {
        return (flags & 0x8) != 0;
    }

    public boolean hasSuffix()
    {
        return (flags & 0x10) != 0;
    }

    public String getSuffix()
    {
        return suffix;
    }

    void setSuffix(String suffix)
    {
        this.suffix = suffix;
    }

    /** Physical values (length, area, volume, angle, mass, density, inertia). */
    public boolean isPhysical()
    {
        // Masking with 0x7F drops the vector bit, so a vector of lengths counts as physical too.
        int t = type & 0x7F;
        return t >= TYPE_PHYSICAL_LENGTH && t <= TYPE_PHYSICAL_INERTIA;
    }
}
