package com.melsanor.cmf.util;

import java.io.DataInput;
import java.io.IOException;

/** Reads packed ints: 7 bits a byte, low bits first, the high bit set while more bytes follow. */
public final class IntReader {
    private IntReader() {
    }

    /** Reads n packed ints into dst and returns it. */
    public static int[] readInts(DataInput in, int n, int[] dst) throws IOException {
        // dst must hold at least n ints. A byte stream that ends early throws out of
        // readUnsignedByte.
        for (int i = 0; i < n; i++) {
            int v = 0;
            int b;
            int shift = 0;
            do {
                b = in.readUnsignedByte();
                v |= (b & 0x7F) << shift;
                shift += 7;
            } while ((b & 0x80) != 0 && shift < 35);
            dst[i] = v;
        }
        return dst;
    }
}
