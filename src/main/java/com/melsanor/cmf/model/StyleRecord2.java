/*
 * Holds a group of integer indices with byte and short mode values for one record, in two stream
 * formats. readBody loads eleven ints through a shared four-int scratch buffer and stores several
 * of them reduced by one. read and write use a fixed mixed-width layout of six ints, four bytes
 * and one short. copyFrom copies every field except the scratch buffer.
 */
package com.melsanor.cmf.model;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class StyleRecord2 extends ModelBase {
  public static final byte FLAG_BIT0 = 1;
  public static final byte FLAG_BIT1 = 2;
  public static final byte FLAG_BIT2 = 4;
  public static final byte FLAG_BIT3 = 8;
  public static final byte FLAG_BIT4 = 16;
  public static final byte FLAG_BIT5 = 32;
  /**
   * The mask is 48, covering bits 4 and 5.
   */
  public static final byte FLAG_MASK_TOP = FLAG_BIT4 | FLAG_BIT5;
  public static final int NOT_SET_A = -1;
  public static final int NOT_SET_B = -1;
  /**
   * The -1 and 0 defaults stay until readBody, read or copyFrom overwrites them.
   */
  private int recordId = -1;
  private int groupIndex = -1;
  private short kind = -1;
  private int leftIndex = -1;
  private int rightIndex = -1;
  private byte startMode = -1;
  private byte endMode = -1;
  private byte style = 0;
  private byte detail = 0;
  private int sideIndex = 0;
  private int altIndex = -1;
  private int topIndex = -1;
  /**
   * Scratch space reused by every readBody call. After a read it holds the last group's ints.
   */
  private int[] buffer = new int[4];

  public StyleRecord2() {
  }

  public StyleRecord2(int id) {
    this.recordId = id;
  }

  public final void copyFrom(StyleRecord2 other) {
    recordId = other.recordId;
    groupIndex = other.groupIndex;
    kind = other.kind;
    leftIndex = other.leftIndex;
    rightIndex = other.rightIndex;
    startMode = other.startMode;
    endMode = other.endMode;
    style = other.style;
    sideIndex = other.sideIndex;
    topIndex = other.topIndex;
    detail = other.detail;
    altIndex = other.altIndex;
  }

  final void readBody(DataInput in) throws IOException {
    int[] scratch = buffer;

    // First group: left index, right index, start mode and end mode.
    com.melsanor.cmf.util.IntReader.readInts(in, 4, scratch);
    leftIndex = scratch[0];
    // The stream value is one-based here, so 1 becomes 0 and 0 becomes -1. The same shift applies
    // to topIndex, sideIndex, groupIndex and altIndex, but not to leftIndex.
    rightIndex = scratch[1] - 1;
    // The cast keeps only the low byte, so 300 becomes 44.
    startMode = (byte) scratch[2];
    endMode = (byte) scratch[3];
    // Second group: top index, side index, style and kind.
    com.melsanor.cmf.util.IntReader.readInts(in, 4, scratch);
    topIndex = scratch[0] - 1;
    sideIndex = scratch[1] - 1;
    style = (byte) scratch[2];
    kind = (short) scratch[3];
    // The third group has only three ints: group index, detail and alt index.
    scratch = com.melsanor.cmf.util.IntReader.readInts(in, 3, scratch);
    groupIndex = scratch[0] - 1;
    detail = (byte) scratch[1];
    altIndex = scratch[2] - 1;
  }

  public final int getRecordId() {
    return recordId;
  }

  public final int getLeftIndex() {
    return leftIndex;
  }

  public final void setLeftIndex(int index) {
    this.leftIndex = index;
  }

  public final int getRightIndex() {
    return rightIndex;
  }

  public final void setRightIndex(int index) {
    this.rightIndex = index;
  }

  public final int getTopIndex() {
    return topIndex;
  }

  public final byte getStartMode() {
    return startMode;
  }

  public final byte getEndMode() {
    return endMode;
  }

  public final int getGroupIndex() {
    return groupIndex;
  }

  public final int getSideIndex() {
    return sideIndex;
  }

  public final byte getDetail() {
    return detail;
  }

  public final byte getStyle() {
    return style;
  }

  public final void setStyle(byte style) {
    this.style = style;
  }

  public final short getKind() {
    return kind;
  }

  public final void setKind(short kind) {
    this.kind = kind;
  }

  public final int getAltIndex() {
    return altIndex;
  }

  /**
   * The order matches read exactly, and values are written as stored with no +1. So read restores
   * them, while readBody, which expects shifted ints in another order, would not.
   */
  public final void write(DataOutput out) throws IOException {
    out.writeInt(leftIndex);
    out.writeInt(rightIndex);
    out.writeByte(startMode);
    out.writeByte(endMode);
    out.writeInt(topIndex);
    out.writeInt(sideIndex);
    out.writeByte(style);
    out.writeShort(kind);
    out.writeInt(groupIndex);
    out.writeByte(detail);
    out.writeInt(altIndex);
  }

  public final void read(DataInput in) throws IOException {
    leftIndex = in.readInt();
    rightIndex = in.readInt();
    startMode = in.readByte();
    endMode = in.readByte();
    topIndex = in.readInt();
    sideIndex = in.readInt();
    style = in.readByte();
    kind = in.readShort();
    groupIndex = in.readInt();
    detail = in.readByte();
    altIndex = in.readInt();
  }

  public static final int serialSize() {
    // This is 30, the byte count of write: six ints (24), four bytes (4) and one short (2).
    return (4 * 7) + 2;
  }

}
