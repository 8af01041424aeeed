/*
 * Holds one axis-parallel rectangle read as four doubles into a PAN_Rectangle owned by the record.
 */
package com.melsanor.cmf.records;

import com.melsanor.cmf.hit.HitCollector;
import com.melsanor.cmf.util.RecordBuffer;
import com.melsanor.core.PAN_Rectangle;

import java.io.IOException;

/** An axis-parallel rectangle: min x, min y, max x, max y. */
public class RectRecord extends DrawingRecord {
    private final PAN_Rectangle m_rect = new PAN_Rectangle();

    public void read(RecordBuffer in, BandRecord br) throws IOException {
        double x0 = in.readDouble();
        double y0 = in.readDouble();
        // Java evaluates arguments left to right, so the two inline reads take the third and
        // fourth doubles as the second corner.
        m_rect.setFrameFromDiagonal(x0, y0, in.readDouble(), in.readDouble());
    }

    public PAN_Rectangle getRectangle() {
        return m_rect;
    }

    public void paint(RecordVisitor v) throws IOException, InterruptedException {
        v.paintRect(this);
    }

    public PAN_Rectangle getExtent(PAN_Rectangle r) {
        // The stored frame is copied into the caller's rectangle, so changes the caller makes to
        // the result cannot reach m_rect.
        r.setRect(m_rect);
        return flatToNull(r);
    }

    public void hitTest(HitCollector c) {
        c.hitRect(m_rect);
    }
}
