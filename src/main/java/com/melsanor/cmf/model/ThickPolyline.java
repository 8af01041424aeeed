/*
 * Stores a thick polyline as a list of eight-double segment entries plus flags, a width and an end
 * point, serialized in that order, and builds its closed outline polygon. Slots 0–1 hold a
 * segment's start point, slot 2 the length used to normalize it, slots 3–4 and 5–6 two corner
 * points, and slot 7 an angle. buildOutline walks forward along the first-corner side, caps the
 * end, walks back along the second-corner side and caps the start. At each join it uses either a
 * stored corner or an arc from ArcBuilder. The helpers write into the caller's point and return
 * that same object.
 */
package com.melsanor.cmf.model;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlPolygon;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ThickPolyline extends ModelBase {
  private static final int SLOT_0 = 0;
	private static final int SLOT_1 = 1;
	private static final int SLOT_2 = 2;
	private static final int SLOT_3 = 3;
	private static final int SLOT_4 = 4;
	private static final int SLOT_5 = 5;
	private static final int SLOT_6 = 6;
	private static final int SLOT_7 = 7;
	private static final int SLOT_8 = 8;
 

  /**
   * One ArcBuilder is shared by every instance and passed to each appendArc call.
   */
  private static ArcBuilder arcBuilder = new ArcBuilder();
  private int recordId = -1;
  private List segments = new ArrayList();
  /**
   * This is the count from the stream, which write uses. buildOutline and its helpers use
   * segments.size() instead; after readBody the two are equal.
   */
  private int count;
  private int flags;
  private double width;
  private PAN_CtlPoint endPoint = new PAN_CtlPoint();

  ThickPolyline() {
  }

  ThickPolyline(int recordId) {
    this.recordId = recordId;
  }

  void readBody(DataInput in) throws IOException {
    int count = in.readInt();
    this.count = count;
    segments.clear();
    for (int i = 0; i < count; i++) {
      double[] pt = null;
      // segments was just cleared and grows by one per pass, so this check never finds an entry
      // and every segment gets a new array.
      if (i < segments.size()) {
        pt = (double[]) segments.get(i);
      }
      if (pt == null) {
 			 pt = new double[8];
      }
      pt[SLOT_0] = in.readDouble();
			pt[SLOT_1] = in.readDouble();
      pt[SLOT_2] = in.readDouble();
      pt[SLOT_3] = in.readDouble();
      pt[SLOT_4] = in.readDouble();
      pt[SLOT_5] = in.readDouble();
      pt[SLOT_6] = in.readDouble();
      pt[SLOT_7] = in.readDouble();
      segments.add(pt);
    }
    flags = in.readInt();
    width = in.readDouble();
    com.melsanor.io.DataReader.readPoint(in, endPoint);
  }

  public void write(DataOutput out) throws IOException {
    int count = this.count;
    out.writeInt(count);
    // Expects segments to hold at least count entries, as readBody leaves it; otherwise get throws
    // IndexOutOfBoundsException.
    for (int i = 0; i < count; i++) {
      double[] pt = (double[]) segments.get(i);
      out.writeDouble(pt[SLOT_0]);
      out.writeDouble(pt[SLOT_1]);
      out.writeDouble(pt[SLOT_2]);
      out.writeDouble(pt[SLOT_3]);
      out.writeDouble(pt[SLOT_4]);
      out.writeDouble(pt[SLOT_5]);
      out.writeDouble(pt[SLOT_6]);
      out.writeDouble(pt[SLOT_7]);
    }
    out.writeInt(flags);
    out.writeDouble(width);
    com.melsanor.io.DataWriter.writePoint(out, endPoint);
  }

  public void read(DataInput in) throws IOException {
    readBody(in);
  }

  public static int defaultSize() {
    return -1;
  }

  public final int getCount() {
    return count;
  }

  /**
   * Returns the vector from this segment's start to the next segment's start, or to endPoint for
   * the last segment. For example, start (1,1) and next start (4,5) give (3,4).
   */
  private final PAN_CtlPoint endpointOf(int index,
      PAN_CtlPoint buffer) {
    if (index == segments.size() - 1) {
      buffer.setPoint(endPoint);
      double[] pt = (double[]) segments.get(index);
      buffer.subtract(pt[SLOT_0], pt[SLOT_1]); // start point
    } else {
      double[] pt = (double[]) segments.get(index + 1);
      buffer.setPoint(pt[SLOT_0], pt[SLOT_1]); // start point
      pt = (double[]) segments.get(index);
      buffer.subtract(pt[SLOT_0], pt[SLOT_1]);
    }
    return buffer;
  }

  private PAN_CtlPoint normalizedPoint(int index,
      PAN_CtlPoint buffer) {
    PAN_CtlPoint dp = endpointOf(index, buffer);
    double[] pt = (double[]) segments.get(index);
    // Divides by the stored length, so with length 5 the vector (3,4) becomes (0.6,0.8). A zero
    // length yields infinite or NaN components.
    double invLen = 1.0 / pt[SLOT_2];

    dp.scale(invLen);
    return dp;
  }

  /**
   * Rotates the segment vector a quarter turn counterclockwise without scaling: (3,4) becomes
   * (-4,3).
   */
  private PAN_CtlPoint rotate90(int index,
      PAN_CtlPoint buffer) {
    PAN_CtlPoint endpoint = endpointOf(index, buffer);
    double t = endpoint.x;
    endpoint.x = -endpoint.y;
    endpoint.y = t;
    return endpoint;
  }

  /**
   * Gives the unit normal: the segment vector turned counterclockwise and divided by the stored
   * length. (3,4) with length 5 gives (-0.8,0.6).
   */
  private final PAN_CtlPoint rotateNormalized(int index,
      PAN_CtlPoint buffer) {
    PAN_CtlPoint endpoint = endpointOf(index, buffer);
    double[] seg = (double[]) segments.get(index);
    double len = seg[2];
    double t = endpoint.x;
    endpoint.x = -endpoint.y / len;
    endpoint.y = t / len;
    return endpoint;
  }

  public final PAN_CtlPolygon buildOutline(
      PAN_CtlPolygon outPoly, PAN_CtlPoint tempPoint) {
    // npoints is reset so the polygon is rebuilt from scratch each call. Flag 0x80 enables arcs at
    // interior joins, and flag 4 enables round caps at both ends.
    outPoly.npoints = 0;
    boolean t0 = (flags & 0x80) != 0; 
    boolean t1 = (flags & SampleSet.FLAG_BIT2) != 0; 
    int count = segments.size();

    // Segment 0's first corner starts the forward side. With no segments, this get throws
    // IndexOutOfBoundsException.
    outPoly.addPoint(cornerPoint(0, SLOT_0, tempPoint));
    for (int li = 1; li < count; li++) {
      // At a join whose angle is zero or negative, an arc around that segment's start point,
      // sweeping its stored angle, replaces the corner.
      if (t0 && (sideOf(li) == SLOT_1)) {
        tempPoint = rotateNormalized(
            li, tempPoint);
        double[] pt = (double[]) segments.get(li);
        ArcBuilder.appendArc(arcBuilder, 
            tempPoint, width, pt[0], pt[1],
            pt[7], outPoly);
      } else {
        outPoly.addPoint(cornerPoint(li, SLOT_0, tempPoint));
      }
    }
    // A round end cap is a half turn (PI) around endPoint. Otherwise the outline gets two square
    // corners, offset by the width on either side of endPoint.
    if (t1) {
      tempPoint = rotateNormalized(count - 1,
              tempPoint);
          ArcBuilder.appendArc(arcBuilder, tempPoint,
              width, endPoint.x, endPoint.y, Math.PI,
              outPoly);
    } else {
      outPoly.addPoint(cornerPoint(
          count - 1, SLOT_2, tempPoint));
      outPoly.addPoint(cornerPoint(
          count - 1, SLOT_3, tempPoint));
    }

    // Walks back along the second-corner side. Here arcs replace corners only at positive angles,
    // and the normal is negated so they bulge to that side.
    for (int li = count - 1; li > 0; li--) {
      if (t0 && (sideOf(li) == SLOT_0)) {
        tempPoint = rotateNormalized(li,
            tempPoint);
        tempPoint.scale(-1);
        double[] pt = (double[]) segments.get(li);
        ArcBuilder.appendArc(arcBuilder,
            tempPoint, width, pt[0], pt[1],
            pt[7], outPoly);
      } else {
        outPoly.addPoint(cornerPoint(li, SLOT_1, tempPoint));
      }
    }
    outPoly.addPoint(cornerPoint(0, SLOT_1, tempPoint));
    // The start cap sweeps -PI around segment 0's start, closing the round end opposite the one
    // added after the forward walk.
    if (t1) {
      tempPoint = rotateNormalized(0, tempPoint);
      double[] pt = (double[]) segments.get(0);
      ArcBuilder.appendArc(arcBuilder,
          tempPoint, width, pt[0], pt[1],
          -Math.PI, outPoly);
    }
    // Repeats the first point to close the ring, which adds one to npoints.
    outPoly.addPoint(outPoly.points[0]); // close
    return outPoly;
  }

  /**
   * SLOT_0 and SLOT_1 return this entry's stored first or second corner. SLOT_2 and SLOT_3 return
   * the next entry's first or second corner. For the last entry they compute endPoint minus or
   * plus width times the unit normal instead.
   */
  private PAN_CtlPoint cornerPoint(int index,
      int slot, PAN_CtlPoint tempPoint) {
    double[] thisPoint = (double[]) segments.get(index);
    double[] nextPoint = null;
    boolean hasNext = index != segments.size() - 1;

    if (hasNext) {
      nextPoint = (double[]) segments.get(index + 1);
    }
    switch (slot) {
    case SLOT_0:
      tempPoint.setPoint(thisPoint[3], thisPoint[4]);
      break;
    case SLOT_1:
      tempPoint.setPoint(thisPoint[5], thisPoint[6]);
      break;
    case SLOT_2:
      if (hasNext) {
        tempPoint.setPoint(nextPoint[3], nextPoint[4]);
      } else {
        tempPoint = rotateNormalized(index, tempPoint);
        tempPoint.scale(-width);
        tempPoint.translate(endPoint);
      }
      break;
    case SLOT_3:
      if (hasNext) {
        tempPoint.setPoint(nextPoint[5], nextPoint[6]);
      } else {
        tempPoint = rotateNormalized(index, tempPoint);
        tempPoint.scale(width);
        tempPoint.translate(endPoint);
      }
      break;
    default:
      break;
    }
    return tempPoint;
  }

  public String toString() {
    StringBuffer sb = new StringBuffer();

    sb.append("ThickPoly : id = " + recordId
        + ", count =  " + count + ", flags =  " + flags
        + " width = " + width + " segments = "
        + segments.size() + " end point = " + endPoint);
    for (int i = 0; i < segments.size(); i++) {
      double[] pt = (double[]) segments.get(i);

      sb.append(" segment " + i + " = ");
      sb.append(" start = " + pt[SLOT_0] + ", "
          + pt[SLOT_1]);
      sb.append(" length = " + pt[SLOT_2]);
      sb.append(" 1st corner = " + pt[SLOT_3]
          + ", " + pt[SLOT_4]);
      sb.append(" 2nd corner = " + pt[SLOT_5]
          + ", " + pt[SLOT_6]);
      sb.append(" angle = " + pt[SLOT_7]);
    }
    sb.append("\n");
    return sb.toString();
  }

  /**
   * A positive angle gives SLOT_0 and zero or negative gives SLOT_1. buildOutline compares these
   * values only as side markers.
   */
  private int sideOf(int index) {
    double[] pt = (double[]) segments.get(index);
    return pt[SLOT_7] > 0 ? SLOT_0 : SLOT_1;
  }
}
