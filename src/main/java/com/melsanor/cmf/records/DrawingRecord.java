package com.melsanor.cmf.records;

import com.melsanor.cmf.hit.HitCollector;
import com.melsanor.cmf.util.RecordBuffer;
import com.melsanor.core.PAN_Rectangle;

import java.io.IOException;

/** One drawing record of a band; kinds without a body read nothing. */
public abstract class DrawingRecord {
    /** Reads the body at the buffer's position; br is the record's entry in the band table. */
    public void read(RecordBuffer in, BandRecord br) throws IOException {
    }

    /** Hands the record to the visitor method of its kind. */
    public abstract void paint(RecordVisitor v) throws IOException, InterruptedException;

    /**
     * The bounds of the record in r, or null when unknown or flat (Rectangle2D.intersects
     * ignores flat rectangles, so they could never pass the hit range check).
     */
    public PAN_Rectangle getExtent(PAN_Rectangle r) {
        return null;
    }

    /** Tests the record's geometry against the collector's target. */
    public void hitTest(HitCollector c) {
    }

    /**
     * isEmpty holds for zero width or zero height, so axis-aligned lines give null too.
     */
    static PAN_Rectangle flatToNull(PAN_Rectangle r) {
        return r.isEmpty() ? null : r;
    }
}
