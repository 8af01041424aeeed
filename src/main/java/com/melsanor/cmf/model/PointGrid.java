/*
 * Describes a rectangular grid of points by row and column counts and two step vectors, and
 * derives point positions and bounds from them. readBody and write handle the counts and step
 * vectors in the same order. baseIndex is carried only by copyFrom. pointAt returns one reused
 * scratch point, so each call overwrites the point returned by the previous call.
 */
package com.melsanor.cmf.model;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.graphics2d.Transform2D;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class PointGrid extends ModelBase {

  private int baseIndex = 0;
  private int rowCount = 0;
  private int columnCount = 0;
  private PAN_CtlPoint rowStep = new PAN_CtlPoint();
  private PAN_CtlPoint columnStep = new PAN_CtlPoint();
  /**
   * Created lazily by getScratchPoint and shared by every pointAt result.
   */
  PAN_CtlPoint scratchPoint = null;

  public PointGrid() {
  }

  PointGrid(int id) {
  }

  public PointGrid(PointGrid other) {
    copyFrom(other);
  }

  void readBody(DataInput in) throws IOException {
    rowCount = in.readInt();
    columnCount = in.readInt();
    // The field order here must stay in step with write, or stored grids will not read back.
    com.melsanor.io.DataReader.readVector(in, rowStep);
    com.melsanor.io.DataReader.readVector(in, columnStep);
  }

  public void copyFrom(PointGrid other) {
    baseIndex = other.getBaseIndex();
    rowCount = other.getRowCount();
    columnCount = other.getColumnCount();
    rowStep.setPoint(other.getRowStep());
    columnStep.setPoint(other.getColumnStep());
  }

  public final int getBaseIndex() {
    return baseIndex;
  }

  public final int getRowCount() {
    return rowCount;
  }

  public final int getColumnCount() {
    return columnCount;
  }

  public final PAN_CtlPoint getRowStep() {
    return rowStep;
  }

  public final PAN_CtlPoint getColumnStep() {
    return columnStep;
  }

  public void write(DataOutput out) throws IOException {
    out.writeInt(rowCount);
    out.writeInt(columnCount);
    com.melsanor.io.DataWriter.writeVector(out, rowStep);
    com.melsanor.io.DataWriter.writeVector(out, columnStep);
  }

  public void read(DataInput in) throws IOException {
    readBody(in);
  }

  public static int serialSize() {
    return 56;
  }

  public void transform(Transform2D xform) {
    // Each step vector is passed as both source and destination, and the returned point is kept.
    // The counts are not affected.
    rowStep = xform.transform(rowStep, rowStep);
    columnStep = xform.transform(columnStep, columnStep);
  }

  public int getPointCount() {
    // This is zero if either count is zero.
    return rowCount * columnCount;
  }

  private PAN_CtlPoint getScratchPoint() {
    if (scratchPoint == null) {
      scratchPoint = new PAN_CtlPoint();
    }
    return scratchPoint;
  }

  public PAN_CtlPoint pointAt(int index) {
    // Indexing is row-major. With columnCount 4, index 9 gives row 2 and col 1, so the point is
    // 2*rowStep + 1*columnStep. A columnCount of zero makes this integer division throw
    // ArithmeticException.
    int row = index / columnCount;
    int col = index - row * columnCount;
    PAN_CtlPoint p = getScratchPoint();
    p.setPoint((rowStep.x * row) + (columnStep.x * col),
        (rowStep.y * row) + (columnStep.y * col));
    return p;
  }

  public PAN_CtlRange includeGrid(PAN_CtlRange bounds) {
    double minX = bounds.max.x;
    double maxX = bounds.min.x;
    double minY = bounds.max.y;
    double maxY = bounds.min.y;
    // These are the extents spanned from the first to the last row and column. For example, 3 rows
    // with rowStep (2,0) give dcx 4 and dcy 0.
    double dcx = rowStep.x * (rowCount - 1);
    double dcy = rowStep.y * (rowCount - 1);
    double drx = columnStep.x * (columnCount - 1);
    double dry = columnStep.y * (columnCount - 1);

    // The six added points are the range's corners (min.x, max.y) and (max.x, min.y), each shifted
    // by the row extent, the column extent and both, so the range grows to cover the grid placed
    // at those corners.
    bounds.add(maxX + dcx, minY + dcy);
    bounds.add(maxX + drx, minY + dry);
    bounds.add(maxX + drx + dcx, minY + dry + dcy);
    bounds.add(minX + dcx, maxY + dcy);
    bounds.add(minX + drx, maxY + dry);
    bounds.add(minX + drx + dcx, maxY + dry + dcy);
    return bounds;
  }
}
