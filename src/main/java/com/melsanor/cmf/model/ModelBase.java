package com.melsanor.cmf.model;

import com.melsanor.io.Streamable;

import java.io.DataInput;
import java.io.IOException;

/**
 * A model table entry: readBody reads the compact form the server sends, read and write the
 * fixed form kept by the client.
 */
public abstract class ModelBase implements Streamable {
    /**
     * Package-private, so only entries in this package can implement it.
     */
    abstract void readBody(DataInput in) throws IOException;
}
