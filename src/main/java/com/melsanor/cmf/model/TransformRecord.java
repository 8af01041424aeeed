/*
 * Holds a scale, an index and an optional matrix, read and written with a one-byte presence flag
 * before the matrix. When the flag is zero, no matrix bytes follow and the matrix is reset to
 * identity. Reading and writing use the same order, so a written record reads back field for
 * field.
 */
package com.melsanor.cmf.model;

import com.melsanor.core.HMatrix;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class TransformRecord extends ModelBase {

  private double scale = 0;
  private int index = -1;
  private HMatrix matrix = new HMatrix();
  private boolean hasMatrix = false;

  public int getIndex() {
    return index;
  }

  public double getScale() {
    return scale;
  }

  public HMatrix getMatrix() {
    return matrix;
  }

  void readBody(DataInput in) throws IOException {
    scale = in.readDouble();
    index = in.readInt();
    hasMatrix = in.readByte() != 0;
    if (hasMatrix) {
      // The returned matrix replaces the field.
      matrix = com.melsanor.io.DataReader.readMatrix(in, matrix);
      // Reads and discards the int that follows the matrix. write emits 0 in the same position, so
      // the two stay aligned.
      in.readInt();
    } else {
      matrix.loadIdentity();
    }
  }

  public void write(DataOutput out) throws IOException {
    out.writeDouble(scale);
    out.writeInt(index);
    out.writeByte((hasMatrix ? 1 : 0));
    if (hasMatrix) {
      com.melsanor.io.DataWriter.writeMatrix(out, matrix);
      out.writeInt(0);
    }
  }

  public void read(DataInput in) throws IOException {
    readBody(in);
  }

  public static int noIndex() {
    return -1;
  }
}
