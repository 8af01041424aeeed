package com.melsanor.io;

import java.io.ByteArrayOutputStream;

/** A byte array output stream whose write position can be moved back over what it holds and forward again. */
public class SeekableByteArrayOutputStream extends ByteArrayOutputStream {

    /** Moves the write position; the bytes up to the furthest position written stay in the buffer. */
    public void seek(int pos) {
        // count is both the write position and the length that size and toByteArray report.
        count = pos;
    }
}
