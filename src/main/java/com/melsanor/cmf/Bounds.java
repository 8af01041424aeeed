package com.melsanor.cmf;

import com.melsanor.core.PAN_Rectangle;

import java.io.DataInput;
import java.io.IOException;

/** The bounds of a band's records. */
public class Bounds extends PAN_Rectangle {
    private static final long serialVersionUID = 1L;

    /** Reads four doubles: min x, min y, max x, max y. */
    public void read(DataInput in) throws IOException {
        double x0 = in.readDouble();
        double y0 = in.readDouble();
        // The first corner goes into locals so the four doubles are read in stream order.
        setFrameFromDiagonal(x0, y0, in.readDouble(), in.readDouble());
    }
}
