package com.melsanor.cmf.records;

import java.io.IOException;

/** A palette change; it has no body (colours and styles come from the layer style). */
public class PaletteRecord extends DrawingRecord {
    /**
     * There are no fields, so the visitor gets only the change itself.
     */
    public void paint(RecordVisitor v) throws IOException, InterruptedException {
        v.paintPalette(this);
    }
}
