/*
 * Pairs a name with a one-byte type code and keeps the NameTable it belongs to; neither value
 * changes after construction.
 */
package com.melsanor.jvue2d.impl;

class NameEntry {
  private String name;

  private byte type;

  private final NameTable table;

  NameEntry(NameTable table, String name, byte type) {
    this.table = table;
    this.name = name;
    this.type = type;
  }

  String getName() {
    return name;
  }

  byte getType() {
    return type;
  }
}
