package com.melsanor.jvue2d.impl;

import com.melsanor.jvue2d.EDADesignInfo;

import java.io.DataInput;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The design information of an ECAD document: a pool of strings, which the rest of the stream
 * names by int index, and the designs. Stream: int string count, each string as int byte length
 * and UTF-8 bytes; int chunk count, each chunk an int design name index and a DesignInfoImpl block.
 * Chunks naming the same design add to it.
 */
public class StringPool implements EDADesignInfo {
  private final Vector strings = new Vector();

  private final Vector designs = new Vector();

  public StringPool(DataInput in, boolean isLittleEndian) throws IOException {
    final int count = in.readInt();
    if (count < 0) {
      throw new IOException("Invalid string count " + count);
    }
    // All strings are read before any chunk, because readIndex checks indices against the pool
    // size at that moment.
    for (int i = 0; i < count; i++) {
      strings.addElement(readBytes(in));
    }
    final int chunks = in.readInt();
    // Keyed by name index: a later chunk with the same name extends the design already made, while
    // designs keeps first-seen order.
    final Hashtable byName = new Hashtable();
    for (int i = 0; i < chunks; i++) {
      final Integer nameIndex = new Integer(readIndex(this, in));
      DesignInfoImpl design = (DesignInfoImpl) byName.get(nameIndex);
      if (design == null) {
        design = new DesignInfoImpl(this, nameIndex.intValue());
        byName.put(nameIndex, design);
        designs.addElement(design);
      }
      design.read(in, isLittleEndian);
    }
  }

  public Enumeration getDesigns() {
    return designs.elements();
  }

  String getString(int index) {
    return (String) strings.elementAt(index);
  }

  /** Reads a string index and returns the pooled string. */
  static String readString(StringPool pool, DataInput in) throws IOException {
    return pool.getString(readIndex(pool, in));
  }

  private static int readIndex(StringPool pool, DataInput in) throws IOException {
    final int index = in.readInt();
    // Rejecting out-of-range indices here means getString only ever receives indices inside the
    // pool.
    if (index < 0 || index >= pool.strings.size()) {
      throw new IOException("Invalid string index " + index);
    }
    return index;
  }

  /** Reads an int byte length and that many UTF-8 bytes. */
  static String readBytes(DataInput in) throws IOException {
    final int length = in.readInt();
    if (length < 0) {
      throw new IOException("Invalid string length " + length);
    }
    final byte[] bytes = new byte[length];
    // Throws EOFException when the stream ends before length bytes arrive.
    in.readFully(bytes);
    return new String(bytes, "UTF-8");
  }
}
