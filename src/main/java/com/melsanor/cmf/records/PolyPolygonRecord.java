/*
 * Reads several closed polygons that are filled as one shape, keeping the point counts apart from
 * one flat point array. getExtent and hitTest use that flat array.
 */
package com.melsanor.cmf.records;

import com.melsanor.cmf.hit.HitCollector;
import com.melsanor.cmf.util.RecordBuffer;
import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlPolygon;
import com.melsanor.core.PAN_Rectangle;
import com.melsanor.io.DataInputUtil;

import java.io.IOException;

/**
 * Closed polygons filled together: byte fill rule (1 alternate, 2 winding), int polygon count,
 * the point count of each polygon (ints), then all points.
 */
public class PolyPolygonRecord extends DrawingRecord {
    private int m_fillRule;
    private int[] m_counts;
    private PAN_CtlPoint[] m_points;

    public void read(RecordBuffer in, BandRecord br) throws IOException {
        m_fillRule = in.readByte();
        int n = in.readInt();
        // A negative count would make the array allocation fail, so it is reported as a bad stream
        // instead.
        if (n < 0) throw new IOException("Invalid polygon count: " + n);
        m_counts = new int[n];
        int total = 0;
        for (int i = 0; i < n; i++) {
            m_counts[i] = in.readInt();
            if (m_counts[i] < 0) throw new IOException("Invalid point count: " + m_counts[i]);
            // The total decides how many points follow in the stream. For counts {3, 4}, total is
            // 7.
            total += m_counts[i];
        }
        // Points of all polygons sit end to end. Polygon i starts at the sum of the counts before
        // it, so with counts {3, 4} the second polygon is points[3..6].
        m_points = new PAN_CtlPoint[total];
        for (int i = 0; i < total; i++) {
            m_points[i] = DataInputUtil.readPoint(in, null);
        }
    }

    public int getPolygonCount() {
        return m_counts.length;
    }

    public int[] getPointCounts() {
        return m_counts;
    }

    public PAN_CtlPoint[] getPoints() {
        return m_points;
    }

    public int getFillRule() {
        return m_fillRule;
    }

    public void paint(RecordVisitor v) throws IOException, InterruptedException {
        v.paintPolyPolygon(this);
    }

    public PAN_Rectangle getExtent(PAN_Rectangle r) {
        // Wrapping every point in one polygon gives the bounds of all polygons together.
        return flatToNull(new PAN_CtlPolygon(m_points, m_points.length).getBounds(r));
    }

    public void hitTest(HitCollector c) {
        // The collector gets the counts with the flat points so it can split them back into
        // polygons.
        c.hitPolyPolygon(m_counts, m_points);
    }
}
