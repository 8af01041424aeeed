/*
 * Decodes persisted attribute tables from a ConvertedInputStream into Hashtables that map field
 * names to typed values. Each entry is a length-prefixed byte string naming the field, a one-byte
 * type tag and then the value. readValue clears the tag's high array bit and reads either one
 * value or a byte-counted run of values, handing strings, byte strings, colors, points and
 * physical values to the helper readers. The two public entry points differ in the width of their
 * leading entry count and in what they return for an empty or failed read. All members are static
 * and share no mutable state.
 */
package com.melsanor.geom3d;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.io.ConvertedInputStream;
import com.melsanor.util.Messages;
import com.melsanor.util.PhysicalValue;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * Routines for reading attributes from the persistent form.
 * 
 */
public class AttributeReader {

    /**
     * Type tags as they appear in the stream, which readValue switches on after clearing the array
     * bit; tags 1, 5, 2 and 6 are decoded identically as ints, and tags 3 and 7 identically as
     * shorts.
     */
    private static final byte TAG_EMPTY_STRING = 0;
    private static final byte TAG_INT_SINGLE = 1;
    private static final byte TAG_INT_ARRAY = 2;
    private static final byte TAG_SHORT_SINGLE = 3;
    private static final byte TAG_CHAR = 4;
    private static final byte TAG_INT_ALT = 5;
    private static final byte TAG_INT_ALT_ARRAY = 6;
    private static final byte TAG_SHORT_ALT = 7;
    private static final byte TAG_BYTE = 8;
    private static final byte TAG_DOUBLE = 9;
    private static final byte TAG_FLOAT = 10;
    private static final byte TAG_BOOLEAN = 11;
    private static final byte TAG_BYTE_STRING = 12;
    private static final byte TAG_STRING = 14;
    private static final byte TAG_POINT = 16;
    private static final byte TAG_OBJECT = 19;
    /**
     * Tags for physical values; readPhysicalValue maps each letter through typeCodeToTag to a
     * small tag that decides how many bytes follow the double.
     */
    private static final byte TAG_PHYSICAL_P = (byte) 'P'; // 80
    private static final byte TAG_PHYSICAL_D = (byte) 'D'; // 68
    private static final byte TAG_PHYSICAL_K = (byte) 'K'; // 75
    private static final byte TAG_PHYSICAL_U = (byte) 'U'; // 85
    private static final byte TAG_PHYSICAL_S = (byte) 'S'; // 83
    private static final byte TAG_PHYSICAL_E = (byte) 'E'; // 69
    private static final byte TAG_PHYSICAL_F = (byte) 'F'; // 70

    /**
     * High bit of a tag byte; when it is set, a one-byte element count follows the tag and the
     * value is read as an array.
     */
    private static final byte TAG_ARRAY_FLAG = (byte) 0x80;

    /**
     * Upper bound on up-front allocation: it caps initial buffer and table capacities and the
     * piece size used by readBytes, so a large declared length grows storage as data arrives
     * instead of all at once.
     */
    private static final int READ_CHUNK_SIZE = 8192;

    /**
     * The byte is sign-extended to int, so a set high bit makes it negative and leaves bits above
     * 0x7F set; for example (byte) 0x89 gives a nonzero result and is treated as an array tag.
     */
    private static boolean hasArrayFlag(byte tag) {
        return (tag & ~0x7F) != 0;
    }

    /**
     * The int is passed to Color(int), which takes red, green and blue from its low 24 bits and
     * makes the color opaque.
     */
    private static Color readColor(ConvertedInputStream in) throws IOException {
        int colorValue = in.readInt();
        return new Color(colorValue);
    }

    /**
     * Reads an int character count followed by that many chars, one readChar at a time; a count of
     * zero or less yields an empty string.
     */
    private static String readString(ConvertedInputStream in)
            throws IOException {
        int strLen = in.readInt();
        StringBuffer strBuf = new StringBuffer(
                Math.min(strLen, READ_CHUNK_SIZE) + 1);
        for (int i = 0; i < strLen; i++) {
            strBuf.append(in.readChar());
        }
        return strBuf.toString();
    }

    /**
     * Maps a physical-value letter to the tag readPhysicalValue uses to pick its trailing bytes,
     * e.g. 'U' gives TAG_SHORT_ALT, meaning two bytes follow the double; any other letter throws
     * IllegalArgumentException.
     */
    private static byte typeCodeToTag(int type) {
        switch (type) {
        case 'P':
            return TAG_CHAR;
        case 'D':
            return TAG_SHORT_SINGLE;
        case 'K':
            return TAG_INT_ALT_ARRAY;
        case 'U':
            return TAG_SHORT_ALT;
        case 'S':
            return TAG_INT_ALT;
        case 'E':
            return TAG_INT_ARRAY;
        case 'F':
            return TAG_INT_SINGLE;
        default:
            throw new IllegalArgumentException(
                    "Type is not recognized " + type);
        }
    }

    /**
     * Returns a boxed scalar, or a boxed array when the array bit is set; a value is assigned only
     * after all its reads succeed, so an IOException is logged and null is returned, while an
     * unknown tag throws IllegalArgumentException out of this method.
     */
    private static Object readValue(byte tag, ConvertedInputStream in) {
        Object value = null;
        try {
            boolean isArray = hasArrayFlag(tag);
            // The count sits between the tag and the elements, so it is read here before the tag
            // is masked; scalars get a length of 1 that only the array branches would use.
            int arrayLen = isArray ? in.readByte() : 1;
            // Clears the array bit so the switch sees the base tag: 0x89 masked this way becomes
            // 9, TAG_DOUBLE.
            tag = (byte) (tag & ~TAG_ARRAY_FLAG); // reset high bit
            switch (tag) {
            // Consumes nothing beyond the tag (and a count, if the array bit was set) and yields
            // "" even for an array tag.
            case TAG_EMPTY_STRING: {
                value = "";
                break;
            }
            case TAG_INT_SINGLE: {
                if (isArray) {
                    Integer[] intList = new Integer[arrayLen];
                    for (int i = 0; i < arrayLen; i++) {
                        intList[i] = new Integer(in.readInt());
                    }
                    value = intList;
                } else {
                    value = new Integer(in.readInt());
                }
                break;
            }
            case TAG_INT_ALT: {
                if (isArray) {
                    Integer[] intList = new Integer[arrayLen];
                    for (int i = 0; i < arrayLen; i++) {
                        intList[i] = new Integer(in.readInt());
                    }
                    value = intList;
                } else {
                    value = new Integer(in.readInt());
                }
                break;
            }
            case TAG_INT_ARRAY: {
                if (isArray) {
                    Integer[] intList = new Integer[arrayLen];
                    for (int i = 0; i < arrayLen; i++) {
                        intList[i] = new Integer(in.readInt());
                    }
                    value = intList;
                } else {
                    int intVal = in.readInt();
                    value = new Integer(intVal);
                }
                break;
            }
            case TAG_INT_ALT_ARRAY: {
                if (isArray) {
                    Integer[] intList = new Integer[arrayLen];
                    for (int i = 0; i < arrayLen; i++) {
                        intList[i] = new Integer(in.readInt());
                    }
                    value = intList;
                } else {
                    int intVal = in.readInt();
                    value = new Integer(intVal);
                }
                break;
            }
            case TAG_SHORT_SINGLE: {
                if (isArray) {
                    Short[] value2 = new Short[arrayLen];
                    for (int i = 0; i < arrayLen; i++) {
                        value2[i] = new Short(in.readShort());
                    }
                    value = value2;
                } else {
                    short shortVal = in.readShort();
                    value = new Short(shortVal);
                }
                break;
            }
            case TAG_SHORT_ALT: {
                if (isArray) {
                    Short[] value2 = new Short[arrayLen];
                    for (int i = 0; i < arrayLen; i++) {
                        value2[i] = new Short(in.readShort());
                    }
                    value = value2;
                } else {
                    short shortVal = in.readShort();
                    value = new Short(shortVal);
                }
                break;
            }
            case TAG_DOUBLE: {
                if (isArray) {
                    Double[] value2 = new Double[arrayLen];
                    for (int i = 0; i < arrayLen; i++) {
                        value2[i] = new Double(in.readDouble());
                    }
                    value = value2;
                } else {
                    double value3 = in.readDouble();
                    value = new Double(value3);
                }
                break;
            }
            case TAG_FLOAT: {
                if (isArray) {
                    Float[] value2 = new Float[arrayLen];
                    for (int i = 0; i < arrayLen; i++) {
                        value2[i] = new Float(in.readFloat());
                    }
                    value = value2;
                } else {
                    float value3 = in.readFloat();
                    value = new Float(value3);
                }
                break;
            }
            case TAG_CHAR: {
                if (isArray) {
                    Character[] value2 = new Character[arrayLen];
                    for (int i = 0; i < arrayLen; i++) {
                        value2[i] = new Character(in.readChar());
                    }
                    value = value2;
                } else {
                    char value3 = in.readChar();
                    value = new Character(value3);
                }
                break;
            }
            case TAG_BOOLEAN: {
                if (isArray) {
                    Boolean[] value2 = new Boolean[arrayLen];
                    for (int i = 0; i < arrayLen; i++) {
                        value2[i] = new Boolean(in.readBoolean());
                    }
                    value = value2;
                } else {
                    boolean value3 = in.readBoolean();
                    value = new Boolean(value3);
                }
                break;
            }
            case TAG_BYTE: {
                if (isArray) {
                    Byte[] value2 = new Byte[arrayLen];
                    for (int i = 0; i < arrayLen; i++) {
                        value2[i] = new Byte((byte) in.readUnsignedByte());
                    }
                    value = value2;
                } else {
                    // The unsigned byte is cast back to byte, so stored values 128 to 255 come out
                    // as negative Byte values, e.g. 200 becomes -56.
                    byte value3 = (byte) in.readUnsignedByte();
                    value = new Byte(value3);
                }
                break;
            }
            case TAG_BYTE_STRING: {
                if (isArray) {
                    String[] value2 = new String[arrayLen];
                    for (int i = 0; i < arrayLen; i++) {
                        value2[i] = readByteString(in);
                    }
                    value = value2;
                } else {
                    value = readByteString(in);
                }
                break;
            }
            case TAG_STRING: {
                if (isArray) {
                    String[] value2 = new String[arrayLen];
                    for (int i = 0; i < arrayLen; i++) {
                        value2[i] = readString(in);
                    }
                    value = value2;
                } else {
                    value = readString(in);
                }
                break;
            }
            // Each point's x and y are rounded to seven decimal places by roundPoint; the array
            // branch rounds a new PAN_CtlPoint built from the one read, the scalar branch rounds
            // the point returned by readPoint itself.
            case TAG_POINT: {
                if (isArray) {
                    PAN_CtlPoint[] value2 = new PAN_CtlPoint[arrayLen];
                    for (int i = 0; i < arrayLen; i++) {
                        PAN_CtlPoint temp = new PAN_CtlPoint(in.readPoint());
                        value2[i] = roundPoint(temp);
                    }
                    value = value2;
                } else {
                    PAN_CtlPoint temp = in.readPoint();
                    value = roundPoint(temp);
                }
                break;
            }
            // Each element is read as a packed color int and returned as a java.awt.Color.
            case TAG_OBJECT: {
                if (isArray) {
                    Object[] value2 = new Object[arrayLen];
                    for (int i = 0; i < arrayLen; i++) {
                        value2[i] = readColor(in);
                    }
                    value = value2;
                } else {
                    value = readColor(in);
                }
                break;
            }
            // These letter tags carry a double plus zero to two unsigned bytes; readPhysicalValue
            // receives the masked letter and resolves the layout itself.
            case TAG_PHYSICAL_P:
            case TAG_PHYSICAL_D:
            case TAG_PHYSICAL_K:
            case TAG_PHYSICAL_U:
            case TAG_PHYSICAL_S:
            case TAG_PHYSICAL_E:
            case TAG_PHYSICAL_F: {
                if (isArray) {
                    Object[] value2 = new Object[arrayLen];
                    for (int i = 0; i < arrayLen; i++) {
                        PhysicalValue pval = readPhysicalValue(in, tag);
                        value2[i] = pval;
                    }
                    value = value2;
                } else {
                    PhysicalValue pval = readPhysicalValue(in, tag);
                    value = pval;
                }
                break;
            }
            default: {
                throw new IllegalArgumentException(
                        "Type is not recognized " + tag);
            }
            }
        } catch (IOException ex) {
            // Only I/O failures are caught here; the value stays null, so the caller receives null
            // for this field.
            Messages.debugMsg("Error when reading value from stream", ex);
        }
        return value;
    }

    /**
     * Mutates and returns the same point, so the rounding is visible on the instance passed in.
     */
    private static PAN_CtlPoint roundPoint(PAN_CtlPoint p) {
        p.x = roundCoordinate(p.x);
        p.y = roundCoordinate(p.y);
        return p;
    }

    /**
     * Rounds to the nearest multiple of 1e-7, with Math.rint sending ties to even: 1.23456789
     * scales to 12345678.9, rints to 12345679 and divides back to 1.2345679. The long cast bounds
     * the magnitudes whose scaled value is kept exactly.
     */
    private static double roundCoordinate(double x) {
        return ((long) Math.rint(x * 10000000.0)) / 10000000.0;
    }

    /**
     * Read the hashtable from the given stream
     */
    public static Hashtable readHashtable(ConvertedInputStream input) {
        Hashtable hashTable = null;
        try {
            // The entry count is a full int here, unlike the short count in readAttributeTable;
            // zero or a negative count leaves the result null rather than an empty table.
            int fieldCount = input.readInt();
            if (fieldCount > 0) {
                // Initial capacity is capped at READ_CHUNK_SIZE; the table grows as entries are
                // added.
                hashTable = new Hashtable(Math.min(fieldCount, READ_CHUNK_SIZE));
                for (int i = 0; i < fieldCount; i++) {
                    // Passing TAG_BYTE_STRING with no array bit reads the name as an int length
                    // and that many bytes, the same layout readAttributeTable reads with
                    // readByteString.
                    String fieldName = (String) readValue(TAG_BYTE_STRING, input);
                    // The tag byte may carry the array bit, which readValue handles.
                    byte fieldType = input.readByte();
                    Object fieldValue = readValue(fieldType, input);
                    // Hashtable throws NullPointerException for null keys or values, so a name or
                    // value returned as null after an I/O error ends the loop with that exception,
                    // which is not caught here.
                    hashTable.put(fieldName, fieldValue);
                }
            }
        } catch (IOException e) {
            // An IOException from the count or a tag byte is printed, and the partly filled table,
            // or null if none was created, is returned.
            e.printStackTrace();
        }
        return hashTable;
    }

    /**
     * new String(byte[]) decodes the bytes with the platform default charset.
     */
    private static String readByteString(ConvertedInputStream in)
            throws IOException {
        int strLen = in.readInt();
        return new String(readBytes(in, strLen));
    }

    /**
     * Reads exactly len bytes or fails with an IOException from readFully; lengths up to
     * READ_CHUNK_SIZE go into a single array.
     */
    private static byte[] readBytes(ConvertedInputStream in, int len)
            throws IOException {
        if (len <= READ_CHUNK_SIZE) {
            byte[] bytes = new byte[len];
            in.readFully(bytes);
            return bytes;
        }
        // Larger lengths are read in READ_CHUNK_SIZE pieces into a growing buffer, so storage
        // follows the bytes actually received; e.g. 20000 is read as 8192, 8192 and 3616.
        ByteArrayOutputStream out = new ByteArrayOutputStream(READ_CHUNK_SIZE);
        byte[] chunk = new byte[READ_CHUNK_SIZE];
        int remaining = len;
        while (remaining > 0) {
            // The last piece gets a smaller array so readFully does not read past the requested
            // length.
            if (remaining < chunk.length) {
                chunk = new byte[remaining];
            }
            in.readFully(chunk);
            out.write(chunk, 0, chunk.length);
            remaining -= chunk.length;
        }
        return out.toByteArray();
    }

    /**
     * Reads a short entry count followed by entries in the same name, tag and value layout as
     * readHashtable; an IOException is reported through Messages.error.
     */
    public static Hashtable readAttributeTable(ConvertedInputStream input) {
        Object attr_table = null;
        try {
            short fieldCount = input.readShort();
            if (fieldCount > 0) {
                // creating hashtable with loadFactor to be 1.0 so that
                // number of buckets allocated will be fieldCount+1
                attr_table = new Hashtable(fieldCount + 1, 1.0F);
                for (int i = 0; i < fieldCount; i++) {
                    String fieldName = readByteString(input);
                    byte fieldType = input.readByte();
                    Object fieldValue = readValue(fieldType, input);
                    ((Hashtable) attr_table).put(fieldName, fieldValue);
                }
            } else {
                // A non-positive count gives an empty table, so null from this method means that
                // an IOException was caught.
                attr_table = new Hashtable(0);
            }
        } catch (IOException ex) {
            Messages.error("Unexpected error while loading entity attributes",
                    ex);
            // Discards any partly filled table.
            attr_table = null;
        }
        return (Hashtable) attr_table;
    }

    /**
     * Reads a double followed by unsigned bytes chosen by the mapped tag, and builds a
     * PhysicalValue carrying the mapped tag rather than the letter; fields that are not read stay
     * 0.
     */
    private static PhysicalValue readPhysicalValue( ConvertedInputStream in,
            byte type ) throws IOException {
        // typeCodeToTag throws for letters other than P, D, K, U, S, E and F, and readValue
        // reaches this method only for those seven letters.
        byte tag = typeCodeToTag( type );
        double value = in.readDouble();
        int inch_after_on, inch_before_on, special;
        inch_after_on = inch_before_on = special = 0;
        // 'F', 'E' and 'D' read only inch_after_on, 'S' reads only inch_before_on, 'K' reads only
        // special, and 'P' and 'U' read inch_after_on then inch_before_on.
        switch (tag) {
        case TAG_INT_SINGLE: {
            inch_after_on = in.readUnsignedByte();
            break;
        }
        case TAG_INT_ARRAY: {
            inch_after_on = in.readUnsignedByte();
            break;
        }
        case TAG_SHORT_SINGLE: {
            inch_after_on = in.readUnsignedByte();
            break;
        }
        case TAG_INT_ALT: {
            inch_before_on = in.readUnsignedByte();
            break;
        }
        case TAG_INT_ALT_ARRAY: {
            special = in.readUnsignedByte();
            break;
        }
        case TAG_CHAR: {
            inch_after_on = in.readUnsignedByte();
            inch_before_on = in.readUnsignedByte();
            break;
        }
        case TAG_SHORT_ALT: {
            inch_after_on = in.readUnsignedByte();
            inch_before_on = in.readUnsignedByte();
            break;
        }
        }
        PhysicalValue pval = new PhysicalValue( tag, value, inch_after_on,
                inch_before_on, special );
        return pval;
    }
}
