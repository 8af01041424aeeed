/*
 * Holds one double and a byte of bit flags, read from and written to a stream in the same order,
 * and tests the low two bits of the flags.
 */
package com.melsanor.cmf.model;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class FlagRecord extends ModelBase {
  private static final int STATE_ZERO = 0;
  private static final int STATE_ONE = 1;
  private static final byte FLAG_BIT0 = 1;
  private static final byte FLAG_BIT1 = 2;
  private double value;
  private byte flags;

  void readBody(DataInput in) throws IOException {
    value = in.readDouble();
    flags = in.readByte();
  }

  public double getValue() {
    return value;
  }

  public boolean isActive() {
    return (flags & FLAG_BIT0) != 0;
  }

  public boolean isPositive() {
    // True only when bit 1 is clear. For flags 2, the masked value 2 shifts to 1, which is not
    // STATE_ZERO, so the result is false.
    return ((flags & FLAG_BIT1) >> 1) == STATE_ZERO;
  }

  public void write(DataOutput out) throws IOException {
    out.writeDouble(value);
    out.writeByte(flags);
  }

  public void read(DataInput in) throws IOException {
    readBody(in);
  }

  public static int serialSize() {
    // This is 8 bytes for the double plus 1 for the flag byte, matching write.
    return 9;
  }
}
