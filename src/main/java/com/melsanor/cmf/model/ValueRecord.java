package com.melsanor.cmf.model;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * The <code>ValueRecord</code> class holds a double value together with its
 * kind and a stamp.
 * 
 */
public class ValueRecord extends ModelBase {
  private double value;
  private int stamp;
  private short kind;
  private int tag = -1;

  ValueRecord() {
  }

  ValueRecord(int tag) {
    this.tag = tag;
  }

  /**
   * Returns the kind.
   * 
   * @return the kind
   */
  public int getKind() {
    // The stored short is sign-extended to int.
    return kind;
  }

  /**
   * Returns the value.
   * 
   * @return double
   */
  public double getValue() {
    return value;
  }

  /**
   * Layout is short kind, double value, int stamp: 2 + 8 + 4 = 14 bytes, as serialSize reports. It
   * must stay in step with write.
   */
  void readBody(DataInput in) throws IOException {
    kind = in.readShort();
    value = in.readDouble();
    stamp = in.readInt();
  }

  public void write(DataOutput out) throws IOException {
    out.writeShort(kind);
    out.writeDouble(value);
    out.writeInt(stamp);
  }

  public void read(DataInput in) throws IOException {
    readBody(in);
  }

  public static int serialSize() {
    return 14;
  }

}
