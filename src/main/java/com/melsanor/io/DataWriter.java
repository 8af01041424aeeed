package com.melsanor.io;

import com.melsanor.core.HMatrix;
import com.melsanor.core.PAN_CtlPoint;

import java.io.DataOutput;
import java.io.IOException;

/** Writes what DataReader reads. */
public final class DataWriter {
    private DataWriter() {
    }

    /** Writes the count n, then n doubles of a from off on (read by DataReader.readDoubleArray). */
    public static void writeDoubles(DataOutput out, double[] a, int off, int n) throws IOException {
        // Writes n, not a.length, so readDoubleArray allocates exactly n doubles.
        out.writeInt(n);
        for (int i = 0; i < n; i++) {
            out.writeDouble(a[off + i]);
        }
    }

    public static void writePoint(DataOutput out, PAN_CtlPoint p) throws IOException {
        DataOutputUtil.writePoint(out, p);
    }

    public static void writeVector(DataOutput out, PAN_CtlPoint v) throws IOException {
        DataOutputUtil.writePoint(out, v);
    }

    public static void writeMatrix(DataOutput out, HMatrix m) throws IOException {
        for (int i = 0; i < 16; i++) {
            // Same row-major order as readMatrix: element i is row i/4, column i%4.
            out.writeDouble(m.getElement(i / 4, i % 4));
        }
    }
}
