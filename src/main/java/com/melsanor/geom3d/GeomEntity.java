package com.melsanor.geom3d;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.io.ConvertedInputStream;
import com.melsanor.util.Enumerator;

import java.util.Vector;

/**
 * A geometric model.
 * 
 */
public interface GeomEntity {

    /** A zero mask */
    static final int FLAG_NONE = 0;

    /**
     * Single-bit masks; FLAG_BIT_4 and the bits above 0x0800 outside the high nibble are not in
     * FLAG_MASK_ALL.
     */
    static final int FLAG_BIT_1 = 0x0001;
    static final int FLAG_BIT_2 = 0x0002;
    static final int FLAG_BIT_4 = 0x0004;
    static final int FLAG_BIT_8 = 0x0008;
    static final int FLAG_BIT_16 = 0x0010;
    static final int FLAG_BIT_32 = 0x0020;
    static final int FLAG_BIT_64 = 0x0040;
    static final int FLAG_BIT_128 = 0x0080;

    /** bit 8 */
    static final int FLAG_BIT_256 = 0x0100;

    /** bit 9 */
    public static final int FLAG_BIT_512 = 0x0200;
    /** bit 10 */
    public static final int FLAG_BIT_1024 = 0x0400;
    /** bit 11 */
    static final int FLAG_BIT_2048 = 0x0800;

    /** Bit 9 | ( Bit 10 ) */
    static final int FLAG_MASK_512_1024 = FLAG_BIT_512 | FLAG_BIT_1024;
    /** Bit 8 | (Bit 9 | Bit 10) */
    static final int FLAG_MASK_256_TO_1024 = FLAG_BIT_256 | FLAG_MASK_512_1024;
    /** Bits 8 to 11 = High nybble */
    static final int FLAG_MASK_HIGH_NIBBLES = FLAG_BIT_256 | FLAG_MASK_512_1024 | FLAG_BIT_2048
            | 0x0F00;

    /** Bits 0, 1, 3, 8 to 11 */
    static final int FLAG_MASK_ALL = FLAG_BIT_1 | FLAG_BIT_2 | FLAG_BIT_8 | FLAG_MASK_HIGH_NIBBLES;

    /**
     * Key to store the color attribute
     */
    static final Object ATTRIB_COLOR_KEY = colorKey();

    /**
     * Keys come from static methods instead of literal initialisers, so they are not compile-time
     * constants and are not inlined into callers.
     */
    static Object colorKey() {
        return "ATTRIB_COLOR";
    }

    /**
     * Key to store the line style attribute
     */
    static final Object ATTRIB_LINESTYLE_KEY = lineStyleKey();

    static Object lineStyleKey() {
        return "ATTRIB_LINESTYLE";
    }

    /**
     * Key to store the transparency attribute
     */
    static final Object ATTRIB_TRANSPARENCY_KEY = transparencyKey();

    static Object transparencyKey() {
        return "ATTRIB_TRANSPARENCY";
    }

    /**
     * Key to store the fill attribute
     */
    static final Object ATTRIB_FILL_KEY = fillKey();

    static Object fillKey() {
        return "ATTRIB_FILL";
    }

    /**
     * Key used for referencing Custom Attribute.
     */
    static final Object CUSTOM_ATTRIBUTE_KEY = customAttributeKey();

    static Object customAttributeKey() {
        return "CUSTOM_ATTRIBUTE";
    }

    /**
     * Returns an implementation-defined value for this type of entity.
     */
    int getType();

    /**
     * Clear this entity instance
     */
    void clear();

    /**
     * Flag value for this entity
     */
    int getFlags();

    /**
     * Returns the enumerator of vertices of this entity.
     */
    Enumerator enumerate();

    /**
     * Returns an enumerator for this entity of a particular sub-entity type.
     * 
     * @param subEntityType
     *            the type of sub-entity desired to visit
     */
    Enumerator enumerateByType(int subEntityType);

    /**
     * Obtain the requested point object (result into supplied buffer)
     * 
     * @param index
     *            the zero-base index of the desired point
     * @param point
     *            the buffer into which to place the result
     * @return the buffer provided
     */
    PAN_CtlPoint getPoint(int index, PAN_CtlPoint point);

    /**
     * Returns the placement of this entity.
     */
    ElementAdjacency getPlacement();

    /**
     * Returns the parametric geometry, if there is geometry for this entity
     * 
     * @return the parametric geometry or null, if no geometry exists
     */
    ParametricSurface getGeometry();

    /**
     * Returns an arbitrary data attribute
     * 
     * @param key
     *            the object key
     * @return the data indicated by the given key
     */
    Object getAttribute(int key);

    /**
     * Returns an index for the object within sub-entities of the given type.
     */
    int indexOf(Object object, int type);

    /**
     * Fills this entity from the stream; the boolean reports success.
     */
    boolean read(ConvertedInputStream input);

    /**
     * Reports whether nothing has been read into this entity yet.
     */
    boolean isUnread();

    /**
     * Look for an intersection of a line with the model oriented by the context given
     * 
     * @return true if there is at least one intersection and false otherwise
     */
    boolean intersects(PAN_CtlPoint start, PAN_CtlPoint end, double epsilon, Vector found, ElementContext context);

    /**
     * Returns the state of this entity.
     */
    int getState();

    /**
     * Computes the range of this entity into the given buffer.
     */
    PAN_CtlRange computeRange(PAN_CtlRange range);

    /**
     * Test if the element is visible.
     * 
     * @return true if visible
     */
    boolean isVisible();

    /**
     * Test if this element is empty.
     * 
     * @return true while nothing is loaded
     */
    boolean isEmpty();

    /**
     * Returns true if a topology is attached to the element.
     * 
     * @return true if a topology is attached
     */
    boolean hasTopology();

}
