package com.melsanor.jvue2d.impl;

import com.melsanor.io.ConvertedInputStream;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The property blocks of a list of entities, one after the other in one byte array. A block
 * starts with one int per name of the list's NameTable, the offset of that property's value from
 * the block start (0 = unset); the value is stored as its name's type tag says (see PropertyValue).
 */
class PropertyStore {
  private final byte[] data;

  private final int[] offsets;

  private final boolean littleEndian;

  /** offsets holds the start of each entity's block in data. */
  PropertyStore(byte[] data, int[] offsets, boolean littleEndian) {
    this.data = data;
    this.offsets = offsets;
    this.littleEndian = littleEndian;
  }

  /** The value of the property of the index-th entity, null when unset or unknown. */
  Object lookup(String propertyName, NameTable names, int index) {
    // A name missing from the list's table counts as unset.
    final short slot = names.getIndex(propertyName);
    if (slot < 0) {
      return null;
    }
    final int start = offsets[index];
    // The slot's offset sits slot * 4 bytes into the block; e.g. slot 2 of a block starting at 100
    // is read at byte 108.
    final int offset = ByteBuffer.wrap(data)
        .order(littleEndian ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN)
        .getInt(start + slot * 4);
    // Offset 0 would point at the block's own offset table, so it marks the value as unset.
    if (offset == 0) {
      return null;
    }
    // The stream runs to the end of the whole array, not just the end of this block.
    return PropertyValue.readValue(names.getType(slot), new ConvertedInputStream(
        new ByteArrayInputStream(data, start + offset, data.length - start - offset), littleEndian));
  }

  byte[] getData() {
    return data;
  }

  /** The start of the index-th block, -1 past the last one. */
  int getOffset(int index) {
    return index < offsets.length ? offsets[index] : -1;
  }

  boolean isLittleEndian() {
    return littleEndian;
  }
}
