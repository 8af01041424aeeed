package com.melsanor.io;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/** An object that reads and writes itself as data. */
public interface Streamable {
    void read(DataInput in) throws IOException;

    /**
     * Must write the same fields, in the same order, that read consumes.
     */
    void write(DataOutput out) throws IOException;
}
