/*
 * Holds one segment, read as two points into a single PAN_Line that lives as long as the record.
 * Each read overwrites that line, and getLine hands out the same object. paint sends the record to
 * the visitor's paintLine, and getExtent and hitTest both work from the two end points.
 */
package com.melsanor.cmf.records;

import com.melsanor.cmf.hit.HitCollector;
import com.melsanor.cmf.util.RecordBuffer;
import com.melsanor.core.PAN_Line;
import com.melsanor.core.PAN_Rectangle;
import com.melsanor.io.DataInputUtil;

import java.io.IOException;

/** A segment: start point, end point. */
public class LineRecord extends DrawingRecord {
    private final PAN_Line m_line = new PAN_Line();

    public void read(RecordBuffer in, BandRecord br) throws IOException {
        DataInputUtil.readPoint(in, m_line.p1);
        DataInputUtil.readPoint(in, m_line.p2);
    }

    public PAN_Line getLine() {
        return m_line;
    }

    public void paint(RecordVisitor v) throws IOException, InterruptedException {
        v.paintLine(this);
    }

    public PAN_Rectangle getExtent(PAN_Rectangle r) {
        // The caller's rectangle is filled and returned, so the extent never shares state with
        // m_line.
        r.setFrameFromDiagonal(m_line.p1, m_line.p2);
        return flatToNull(r);
    }

    public void hitTest(HitCollector c) {
        c.hitLine(m_line.p1, m_line.p2);
    }
}
