/*
 * Holds a short code, an array of doubles with a live count, an int of flags and a weight, read
 * and written in that order. The first read takes the array from DataReader. Later reads reuse the
 * existing array and grow it as needed, so samples can be longer than sampleCount. Only the first
 * sampleCount entries count, and only those are written.
 */
package com.melsanor.cmf.model;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

public class SampleSet extends ModelBase {
  public static final int FLAG_BIT0 = 1;
  public static final int FLAG_BIT1 = 2;
  public static final int FLAG_BIT2 = 4;
  public static final int FLAG_BIT3 = 8;
  public static final int FLAG_BIT4 = 16;
  public static final int FLAG_BIT5 = 32;
  private int tag = -1;
  private int code;
  private double[] samples;
  private int sampleCount;
  private int flags;
  private double weight;

  public double getWeight() {
    return weight;
  }

  public double[] getSamples() {
    return samples;
  }

  public int getSampleCount() {
    return sampleCount;
  }

  SampleSet() {
  }

  SampleSet(int tag) {
    this.tag = tag;
  }

  void readBody(DataInput in) throws IOException {
    code = in.readShort();
    if (samples == null) {
      samples = com.melsanor.io.DataReader.readDoubleArray(in);
      sampleCount = samples.length;
    }
    else {
      // A negative count is rejected before any array is grown.
      int sampleCount = in.readInt();
      if (sampleCount < 0)
        throw new IOException("Invalid sample count: " + sampleCount);
      this.sampleCount = sampleCount;
      int offset = 0;
      while (offset < sampleCount) {
        // The array grows only when full, doubling with a floor of 1024 but never past
        // sampleCount. With length 100 and count 5000, it grows to 1024, then 2048, then 4096,
        // then 5000.
        if (offset == samples.length)
          samples = Arrays.copyOf(samples,
              Math.min(sampleCount, Math.max(offset * 2, 1024)));
        // Reads up to the smaller of the current capacity and the count, then continues from the
        // new offset.
        int n = Math.min(sampleCount, samples.length) - offset;
        com.melsanor.io.DataReader.readDoubles(in, samples, offset, n);
        offset += n;
      }
    }
    flags = in.readInt();
    weight = in.readDouble();
  }

  public boolean isFlagSet() {
    // Only bit 0 is tested; the other flag constants are not read here.
    return (flags & FLAG_BIT0) != 0;
  }

  public void write(DataOutput out) throws IOException {
    out.writeShort(code);
    com.melsanor.io.DataWriter.writeDoubles(out, samples, 0, sampleCount);
    out.writeInt(flags);
    out.writeDouble(weight);
  }

  public void read(DataInput in) throws IOException {
    readBody(in);
  }

  public static int defaultId() {
    return -1;
  }
}
