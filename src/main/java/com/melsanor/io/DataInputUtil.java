package com.melsanor.io;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlPolygon;

import java.io.DataInput;
import java.io.IOException;

/** Reads arrays, points and polygons from a DataInput; DataOutputUtil writes them. */
public final class DataInputUtil {
    private DataInputUtil() {
    }

    /** Reads n ints into a from off on. */
    public static void readInts(DataInput in, int[] a, int off, int n) throws IOException {
        for (int i = 0; i < n; i++) {
            a[off + i] = in.readInt();
        }
    }

    /** Reads an int count and that many ints; a negative count gives null. */
    public static int[] readIntArray(DataInput in) throws IOException {
        int n = in.readInt();
        // A negative count gives null; zero gives an empty array.
        if (n < 0) return null;
        int[] a = new int[n];
        readInts(in, a, 0, n);
        return a;
    }

    /** Reads three doubles x, y, z into p (a new point when null) and returns it. */
    public static PAN_CtlPoint readPoint(DataInput in, PAN_CtlPoint p) throws IOException {
        if (p == null) p = new PAN_CtlPoint();
        p.x = in.readDouble();
        p.y = in.readDouble();
        p.z = in.readDouble();
        return p;
    }

    /** Reads an int count and that many points into p (a new polygon when null). */
    public static PAN_CtlPolygon readPolygon(DataInput in, PAN_CtlPolygon p) throws IOException {
        int n = in.readInt();
        // A negative count is rejected before anything is allocated or reset.
        if (n < 0) throw new IOException("Invalid polygon point count: " + n);
        if (p == null) p = new PAN_CtlPolygon(n);
        // Both a new and a passed polygon go through reset(n) before the points are appended.
        p.reset(n);
        for (int i = 0; i < n; i++) {
            // Java evaluates arguments left to right, so x, y and z are read in that order.
            p.addPoint(in.readDouble(), in.readDouble(), in.readDouble());
        }
        return p;
    }
}
