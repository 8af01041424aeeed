/*
 * Static writers matching DataInputUtil's readers: ints, points as three doubles, and polygons as
 * a point count followed by their points.
 */
package com.melsanor.io;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlPolygon;

import java.io.DataOutput;
import java.io.IOException;

/** Writes what DataInputUtil reads. */
public final class DataOutputUtil {
    private DataOutputUtil() {
    }

    /**
     * Writes no count, so the reader must already know n; readInts matches this, readIntArray does
     * not.
     */
    public static void writeInts(DataOutput out, int[] a, int off, int n) throws IOException {
        for (int i = 0; i < n; i++) {
            out.writeInt(a[off + i]);
        }
    }

    public static void writePoint(DataOutput out, PAN_CtlPoint p) throws IOException {
        out.writeDouble(p.x);
        out.writeDouble(p.y);
        out.writeDouble(p.z);
    }

    public static void writePolygon(DataOutput out, PAN_CtlPolygon p) throws IOException {
        // Only the first npoints entries of points are written, after the count that readPolygon
        // reads first.
        out.writeInt(p.npoints);
        for (int i = 0; i < p.npoints; i++) {
            writePoint(out, p.points[i]);
        }
    }
}
