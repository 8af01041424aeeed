package com.melsanor.io;

import com.melsanor.core.PAN_CtlPoint;

import java.io.DataInput;
import java.io.IOException;

/** A DataInput that also reads points. */
public interface ExtendedDataInput extends DataInput {
    /** Reads a point as three doubles x, y, z into a new point. */
    PAN_CtlPoint readPoint() throws IOException;
}
