package com.melsanor.cmf.records;

import java.io.IOException;

/** A pen change; it has no body (colours and styles come from the layer style). */
public class PenRecord extends DrawingRecord {
    /**
     * There are no fields, so the visitor gets only the change itself.
     */
    public void paint(RecordVisitor v) throws IOException, InterruptedException {
        v.paintPen(this);
    }
}
