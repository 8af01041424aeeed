package com.melsanor.cmf.records;

import java.io.IOException;

/** A transform change; it has no body (colours and styles come from the layer style). */
public class TransformRecord extends DrawingRecord {
    public void paint(RecordVisitor v) throws IOException, InterruptedException {
        // There are no fields, so the visitor gets only the change itself.
        v.paintTransform(this);
    }
}
