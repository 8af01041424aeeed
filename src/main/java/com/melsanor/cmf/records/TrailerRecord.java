package com.melsanor.cmf.records;

import java.io.IOException;

/** The end of a record stream; it has no body. */
public class TrailerRecord extends DrawingRecord {
    public void paint(RecordVisitor v) throws IOException, InterruptedException {
        // There are no fields; the visitor learns only that the stream ended.
        v.paintTrailer(this);
    }
}
