package com.melsanor.cmf.records;

import java.io.IOException;

/** The start of a record stream; it has no body. */
public class HeaderRecord extends DrawingRecord {
    /**
     * Has no getExtent or hitTest, so it has no bounds and is never hit.
     */
    public void paint(RecordVisitor v) throws IOException, InterruptedException {
        v.paintHeader(this);
    }
}
