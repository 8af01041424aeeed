package com.melsanor.io;

import java.io.DataInput;
import java.io.EOFException;
import java.io.IOException;

/** Stream helpers. */
public final class StreamUtil {
    private StreamUtil() {
    }

    /** Skips exactly n bytes; throws EOFException when the input ends first. */
    public static void skipBytes(DataInput in, int n) throws IOException {
        while (n > 0) {
            int k = in.skipBytes(n);
            // skipBytes may return 0 before the end. readByte then consumes one byte or throws
            // EOFException, so exactly n bytes are skipped.
            if (k <= 0) {
                in.readByte();
                k = 1;
            }
            n -= k;
        }
    }
}
