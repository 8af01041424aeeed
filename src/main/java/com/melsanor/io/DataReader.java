package com.melsanor.io;

import com.melsanor.core.HMatrix;
import com.melsanor.core.PAN_CtlPoint;

import java.io.DataInput;
import java.io.IOException;

/** Reads doubles, points and matrices from a DataInput; DataWriter writes them. */
public final class DataReader {
    private DataReader() {
    }

    /** Reads n doubles into a from off on. */
    public static void readDoubles(DataInput in, double[] a, int off, int n) throws IOException {
        for (int i = 0; i < n; i++) {
            a[off + i] = in.readDouble();
        }
    }

    /** Reads an int count and that many doubles. */
    public static double[] readDoubleArray(DataInput in) throws IOException {
        int n = in.readInt();
        // A negative count is rejected before the array is allocated.
        if (n < 0) throw new IOException("Invalid double count: " + n);
        double[] a = new double[n];
        readDoubles(in, a, 0, n);
        return a;
    }

    /** Reads three doubles x, y, z into p (a new point when null). */
    public static PAN_CtlPoint readPoint(DataInput in, PAN_CtlPoint p) throws IOException {
        return DataInputUtil.readPoint(in, p);
    }

    /** Reads a vector: three doubles like a point. */
    public static PAN_CtlPoint readVector(DataInput in, PAN_CtlPoint v) throws IOException {
        // A vector has the same layout as a point, so writeVector and writePoint are
        // interchangeable on the wire.
        return DataInputUtil.readPoint(in, v);
    }

    /** Reads 16 doubles, row by row, into m (a new matrix when null). */
    public static HMatrix readMatrix(DataInput in, HMatrix m) throws IOException {
        if (m == null) m = new HMatrix();
        for (int i = 0; i < 16; i++) {
            // Row-major order: element i goes to row i/4 and column i%4, so i=6 is row 1, column
            // 2. writeMatrix uses the same order.
            m.setElement(i / 4, i % 4, in.readDouble());
        }
        return m;
    }
}
