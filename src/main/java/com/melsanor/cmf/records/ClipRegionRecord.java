package com.melsanor.cmf.records;

import java.io.IOException;

/** A clip region change; it has no body (colours and styles come from the layer style). */
public class ClipRegionRecord extends DrawingRecord {
    /**
     * Has no getExtent or hitTest, so it has no bounds and is never hit.
     */
    public void paint(RecordVisitor v) throws IOException, InterruptedException {
        v.paintClipRegion(this);
    }
}
