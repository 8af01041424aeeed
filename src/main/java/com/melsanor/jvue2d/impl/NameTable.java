package com.melsanor.jvue2d.impl;

import java.io.DataInput;
import java.io.IOException;
import java.util.Vector;

/**
 * The property names of an entity list, each with the type tag of its values. A name's index is
 * the slot of its value offset at the start of each property block (see PropertyStore).
 */
class NameTable {
  private final Vector entries = new Vector();

  /** Reads a short count, then per name an int byte length, the UTF-8 bytes and a type tag byte. */
  NameTable(DataInput in) throws IOException {
    // readShort is signed, so counts above 32767 arrive negative and are rejected.
    final int count = in.readShort();
    if (count < 0) {
      throw new IOException("Invalid name count " + count);
    }
    for (int i = 0; i < count; i++) {
      final String name = StringPool.readBytes(in);
      entries.addElement(new NameEntry(this, name, in.readByte()));
    }
  }

  /** The name's index, -1 when the table lacks it. */
  short getIndex(String name) {
    // Linear search; when a name repeats, its first entry wins.
    for (int i = 0; i < entries.size(); i++) {
      if (((NameEntry) entries.elementAt(i)).getName().equals(name)) {
        // The index fits a short because the count was read as one.
        return (short) i;
      }
    }
    return -1;
  }

  int getCount() {
    return entries.size();
  }

  byte getType(int index) {
    return ((NameEntry) entries.elementAt(index)).getType();
  }
}
