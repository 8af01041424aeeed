/*
 * Holds a property set either as a name-to-value Hashtable or as a row index into a PropertyStore,
 * and supplies the binary decoding for property data. sameValueAs compares one property across two
 * store-backed rows byte by byte, using each row's table of 4-byte offsets at the property's
 * name-table position. The static readValue turns a type tag plus payload from an
 * ExtendedDataInput into a boxed value or array, where the tag's high bit marks an array preceded
 * by an int count. Store-backed methods need the store constructor, and put needs the Hashtable
 * one.
 */
package com.melsanor.jvue2d.impl;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.io.ExtendedDataInput;
import com.melsanor.util.Messages;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Hashtable;

/** Internal representation of a property value. This class provides two modes of operation: when
 * initialized with a pre-computed Hashtable, that Hashtable is used to look up values by name; when
 * it is initialized with a property store and an index, the lookup is delegated to the store. */

class PropertyValue {
  /**
   * Set only in Hashtable mode; it stays null when the value is backed by a store.
   */
  private Hashtable values;
  /**
   * A non-null store selects store mode in lookup, and index is the row within that store.
   */
  private PropertyStore store;
  private int index;

  // tags and masks that exist within the extended data format for accessing the values
  static final private byte TAG_EMPTY_STRING = 0;

  static final private byte TAG_INT_A = 1;

  static final private byte TAG_INT_B = 2;

  static final private byte TAG_SHORT_A = 3;

  static final private byte TAG_CHAR_A = 4;

  static final private byte TAG_INT_C = 5;

  static final private byte TAG_INT_D = 6;

  static final private byte TAG_SHORT_B = 7;

  static final private byte TAG_CHAR_B = 8;

  static final private byte TAG_DOUBLE = 9;

  static final private byte TAG_FLOAT = 10;

  static final private byte TAG_BOOLEAN = 11;

  static final private byte TAG_STRING = 12;

  static final private byte TAG_POINT = 16;

  /**
   * The high tag bit means an int element count precedes the elements; it is masked off before the
   * type switch.
   */
  static final private byte TAG_ARRAY_FLAG = (byte) 0x80;

  PropertyValue(Hashtable values) {
    this.values = values;
  }

  PropertyValue(int index, PropertyStore store) {
    this.index = index;
    this.store = store;
  }

  /**
   * Store mode takes precedence whenever store is set; otherwise an absent name gives null from
   * the Hashtable.
   */
  Object lookup(String propertyName, NameTable propertyNameTable) {
    Object retval = null;
    if (store != null) {
      retval = store.lookup(propertyName, propertyNameTable, index);
    } else {
      retval = values.get(propertyName);
    }
    return retval;
  }

  private byte[] getData() {
    return store.getData();
  }

  private int getOffset() {
    return store.getOffset(index);
  }

  private boolean isLittleEndian() {
    return store.isLittleEndian();
  }

  /**
   * Works only in Hashtable mode, because the store constructor leaves values null.
   */
  void put(String propertyName, Object obj) {
    values.put(propertyName, obj);
  }

  /**
   * Both sides must be store-backed. The slot is found through each side's own name table, since
   * one name can sit at different positions. A slot of 0 means unset; otherwise it is the value's
   * start relative to the row offset.
   */
  public boolean sameValueAs(PropertyValue other, NameTable nt1, NameTable nt2,
      String propertyName) {
    // Locate the property's data offset within both data blocks
    byte[] thisData = getData();
    byte[] otherData = other.getData();
    int thisOffset = getOffset();
    int otherOffset = other.getOffset();
    boolean thisIsLittleEndian = isLittleEndian();
    short index = nt1.getIndex(propertyName);

    // Check for difference in how each block sets this property
    int thisIndex = decodeInt(thisData, (thisOffset + (index * 4)), thisIsLittleEndian);
    short index2 = nt2.getIndex(propertyName);
    int otherIndex = decodeInt(otherData, (otherOffset + (index2 * 4)), thisIsLittleEndian);

    // Neither is set: the values are the same
    if (thisIndex == 0 && otherIndex == 0) {
      return true;
    } else if (thisIndex != 0 && otherIndex != 0) {

      // Find the end of each value: skip ahead until a non-zero offset is encountered for each
      // of the sequences of data
      int thisEnd = 0;
      for (int i = index + 1; i < nt1.getCount(); i++) {
        thisEnd = decodeInt(thisData, (thisOffset + (i * 4)), thisIsLittleEndian);
        if (thisEnd > 0) {
          break;
        }
      }
      int otherEnd = 0;
      for (int i = index2 + 1; i < nt2.getCount(); i++) {
        otherEnd = decodeInt(otherData, (otherOffset + (i * 4)), thisIsLittleEndian);
        if (otherEnd > 0) {
          break;
        }
      }

      // Transform these ending points based on whether they are null or not
      if (thisEnd == 0) {
        thisEnd = store.getOffset(this.index + 1);
        if (thisEnd == -1) {
          thisEnd = thisData.length;
        }
      } else {
        thisEnd += thisOffset;
      }

      if (otherEnd == 0) {
        otherEnd = other.store.getOffset(other.index + 1);
        if (otherEnd == -1) {
          otherEnd = otherData.length;
        }
      } else {
        otherEnd += otherOffset;
      }

      // Converts both starts to absolute positions so that they match the ends computed above.
      thisIndex += thisOffset;
      otherIndex += otherOffset;
      final int thisLength = thisEnd - thisIndex;
      if (thisLength != otherEnd - otherIndex) {
        // If the lengths of the data in the two are not the same, it is impossible they have the
        // same value
        return false;
      }

      // Simply run through the lengths of the two and compare the bytes
      boolean isSame = true;
      for (int i = 0; i < thisLength; i++) {
        if (thisData[thisIndex++] != otherData[otherIndex++]) {
          isSame = false;
          break;
        }
      }
      return isSame;
    } else {
      // One is unset and the other has a value set
      return false;
    }
  }

  /**
   * Builds an int from four bytes in the given order; the top byte keeps its sign and the others
   * are masked to 0..255. For example, bytes 01 02 03 04 give 0x04030201 little-endian and
   * 0x01020304 big-endian.
   */
  private int decodeInt(byte[] data, int startingIndex, boolean isLittleEndian) {
    int byte1 = data[startingIndex++];
    int byte2 = data[startingIndex++];
    int byte3 = data[startingIndex++];
    int byte4 = data[startingIndex++];

    if (isLittleEndian) {
      return (byte4 << 24) | ((byte3 & 0xff) << 16) | ((byte2 & 0xff) << 8) | (byte1 & 0xff);
    }
    return (byte1 << 24) | ((byte2 & 0xff) << 16) | ((byte3 & 0xff) << 8) | (byte4 & 0xff);
  }

  /**
   * For example, tag 0x81 is an int array while 0x01 is a single int.
   */
  private static boolean hasExtendedCount(byte tag) {
    return ((tag & TAG_ARRAY_FLAG) != 0);
  }

  /**
   * Scalars come back boxed (Integer, Short, Character, Double, Float, Boolean, String) or as a
   * PAN_CtlPoint, and array tags give an array of exactly count elements. An IOException,
   * including a negative count, is logged and yields null; an unknown tag throws
   * IllegalArgumentException to the caller.
   */
  static Object readValue(byte typeTag, ExtendedDataInput in) {
    Object retval = null;

    try {
      boolean isArray = hasExtendedCount(typeTag);
      // Get the count
      int count = 1;
      if (isArray) {
        count = in.readInt();
        if (count < 0) {
          throw new IOException("Invalid element count " + count);
        }
      }

      // Now read the data appropriately
      typeTag = (byte) (typeTag & ~TAG_ARRAY_FLAG);
      switch (typeTag) {
      // No payload follows; with the array flag set the count is still consumed, but a single
      // empty string is returned.
      case TAG_EMPTY_STRING:
        retval = "";
        break;
      // Tags 1 and 5 decode the same way, as do 2 and 6 below: one readInt per element.
      case TAG_INT_A:
      case TAG_INT_C:
        // Arrays start at most 1024 long and grow only as elements arrive, so a bogus large count
        // fails at end of stream instead of allocating count slots up front.
        if (isArray) {
          int[] ret = new int[initialLength(count)];
          for (int i = 0; i < count; i++) {
            if (i == ret.length) {
              ret = (int[]) grow(ret, count);
            }
            ret[i] = in.readInt();
          }
          retval = ret;
        } else {
          final int value = in.readInt();
          retval = new Integer(value);
        }
        break;
      case TAG_INT_B:
      case TAG_INT_D:
        if (isArray) {
          int[] ret = new int[initialLength(count)];
          for (int i = 0; i < count; i++) {
            if (i == ret.length) {
              ret = (int[]) grow(ret, count);
            }
            ret[i] = in.readInt();
          }
          retval = ret;
        } else {
          final int value = in.readInt();
          retval = new Integer(value);
        }
        break;
      case TAG_SHORT_A:
      case TAG_SHORT_B:
        if (isArray) {
          short[] ret = new short[initialLength(count)];
          for (int i = 0; i < count; i++) {
            if (i == ret.length) {
              ret = (short[]) grow(ret, count);
            }
            ret[i] = in.readShort();
          }
          retval = ret;
        } else {
          final short value = in.readShort();
          retval = new Short(value);
        }
        break;
      case TAG_CHAR_A:
      case TAG_CHAR_B:
        if (isArray) {
          char[] ret = new char[initialLength(count)];
          for (int i = 0; i < count; i++) {
            if (i == ret.length) {
              ret = (char[]) grow(ret, count);
            }
            ret[i] = in.readChar();
          }
          retval = ret;
        } else {
          final char value = in.readChar();
          retval = new Character(value);
        }
        break;
      case TAG_DOUBLE:
        if (isArray) {
          double[] ret = new double[initialLength(count)];
          for (int i = 0; i < count; i++) {
            if (i == ret.length) {
              ret = (double[]) grow(ret, count);
            }
            ret[i] = in.readDouble();
          }
          retval = ret;
        } else {
          final double value = in.readDouble();
          retval = new Double(value);
        }
        break;
      case TAG_FLOAT:
        if (isArray) {
          float[] ret = new float[initialLength(count)];
          for (int i = 0; i < count; i++) {
            if (i == ret.length) {
              ret = (float[]) grow(ret, count);
            }
            ret[i] = in.readFloat();
          }
          retval = ret;
        } else {
          final float value = in.readFloat();
          retval = new Float(value);
        }
        break;
      case TAG_BOOLEAN:
        if (isArray) {
          boolean[] ret = new boolean[initialLength(count)];
          for (int i = 0; i < count; i++) {
            if (i == ret.length) {
              ret = (boolean[]) grow(ret, count);
            }
            ret[i] = in.readBoolean();
          }
          retval = ret;
        } else {
          final boolean value = in.readBoolean();
          retval = new Boolean(value);
        }
        break;
      // Each string is an int byte length followed by raw bytes, decoded by new String(byte[])
      // with the platform default charset.
      case TAG_STRING:
        if (isArray) {
          String[] ret = new String[initialLength(count)];
          for (int i = 0; i < count; i++) {
            if (i == ret.length) {
              ret = (String[]) grow(ret, count);
            }
            byte[] buf = readBytes(in);
            ret[i] = new String(buf);
          }
          retval = ret;
        } else {
          byte[] buf = readBytes(in);
          retval = new String(buf);
        }
        break;
      // Each array element is wrapped in a new PAN_CtlPoint built from the point read, before its
      // coordinates are rounded.
      case TAG_POINT:
        if (isArray) {
          PAN_CtlPoint[] ret = new PAN_CtlPoint[initialLength(count)];
          for (int i = 0; i < count; i++) {
            if (i == ret.length) {
              ret = (PAN_CtlPoint[]) grow(ret, count);
            }
            ret[i] = roundPoint(new PAN_CtlPoint(in.readPoint()));
          }
          retval = ret;
        } else {
          retval = roundPoint(in.readPoint());
        }
        break;
      default:
        throw new IllegalArgumentException("Type is not recognized " + typeTag);
      }
    } catch (IOException ex) {
      Messages.debugMsg("Error when reading value from stream", ex);
    }
    return retval;
  }

  /**
   * For example, count 10 gives 10, while count 5000 gives 1024.
   */
  private static int initialLength(int count) {
    return Math.min(count, 1024);
  }

  /**
   * Returns a larger array of the same component type, doubled but never past count. For example,
   * count 3000 goes 1024, 2048, 3000. The long multiply keeps the doubling from overflowing int.
   */
  private static Object grow(Object array, int count) {
    final int length = Array.getLength(array);
    final int newLength = (int) Math.min((long) count, length * 2L);
    final Object grown = Array.newInstance(array.getClass().getComponentType(), newLength);
    System.arraycopy(array, 0, grown, 0, length);
    return grown;
  }

  /**
   * Reads an int length and then that many bytes, at most doubling the buffer per pass as in the
   * array readers; a negative length raises IOException.
   */
  private static byte[] readBytes(ExtendedDataInput in) throws IOException {
    final int length = in.readInt();
    if (length < 0) {
      throw new IOException("Invalid string length " + length);
    }
    byte[] buf = new byte[Math.min(length, 8192)];
    in.readFully(buf);
    while (buf.length < length) {
      final byte[] chunk = new byte[(int) Math.min((long) length - buf.length, (long) buf.length)];
      in.readFully(chunk);
      final byte[] grown = new byte[buf.length + chunk.length];
      System.arraycopy(buf, 0, grown, 0, buf.length);
      System.arraycopy(chunk, 0, grown, buf.length, chunk.length);
      buf = grown;
    }
    return buf;
  }

  /**
   * Rounds both coordinates in place and returns the same object.
   */
  private static PAN_CtlPoint roundPoint(PAN_CtlPoint pt) {
    pt.x = roundTo7Digits(pt.x);
    pt.y = roundTo7Digits(pt.y);

    return pt;
  }

  /**
   * Rounds to the nearest 1e-7 using Math.rint, which sends exact halves to the even neighbour.
   * For example, 0.12345678 scales to 1234567.8, becomes 1234568, and gives 0.1234568. Magnitudes
   * beyond about 9.2e11 saturate in the long cast.
   */
  private static double roundTo7Digits(double value) {
    final int multiplier = 10000000;
    return ((long) Math.rint(value * multiplier)) / (double) multiplier;
  }
}
