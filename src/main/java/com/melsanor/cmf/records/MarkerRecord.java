package com.melsanor.cmf.records;

import com.melsanor.cmf.hit.HitCollector;
import com.melsanor.cmf.util.RecordBuffer;
import com.melsanor.core.PAN_CtlPolygon;
import com.melsanor.core.PAN_Rectangle;
import com.melsanor.io.DataInputUtil;

import java.io.IOException;

/**
 * Markers of one shape at points: int marker type (0 dot, 1 square, 2 circle, 3 triangle,
 * 4 star, 5 plus, 6 cross, 7 diamond, 8 bowtie, 9 tee, 10 asterisk), double size in pixels,
 * int count, points.
 */
public class MarkerRecord extends DrawingRecord {
    private int m_type;
    private double m_size;
    private PAN_CtlPolygon m_points;

    public void read(RecordBuffer in, BandRecord br) throws IOException {
        m_type = in.readInt();
        m_size = in.readDouble();
        // The polygon from an earlier read goes back to readPolygon, which may refill it; it is
        // null on the first read.
        m_points = DataInputUtil.readPolygon(in, m_points);
    }

    public int getMarkerType() {
        return m_type;
    }

    public double getSize() {
        return m_size;
    }

    public PAN_CtlPolygon getPoints() {
        return m_points;
    }

    public void paint(RecordVisitor v) throws IOException, InterruptedException {
        v.paintMarkers(this);
    }

    public PAN_Rectangle getExtent(PAN_Rectangle r) {
        // The size is in pixels, so the extent covers only the marker points, not the markers
        // drawn around them.
        return flatToNull(m_points.getBounds(r));
    }

    public void hitTest(HitCollector c) {
        c.hitPoints(m_points);
    }
}
