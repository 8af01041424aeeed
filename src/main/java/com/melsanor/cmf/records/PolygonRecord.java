package com.melsanor.cmf.records;

import com.melsanor.cmf.hit.HitCollector;
import com.melsanor.cmf.util.RecordBuffer;
import com.melsanor.core.PAN_CtlPolygon;
import com.melsanor.core.PAN_Rectangle;
import com.melsanor.io.DataInputUtil;

import java.io.IOException;

/** A closed polygon: int count, points. Read with its first point again at the end, so that its outline draws closed. */
public class PolygonRecord extends DrawingRecord {
    private PAN_CtlPolygon m_polygon;

    public void read(RecordBuffer in, BandRecord br) throws IOException {
        m_polygon = DataInputUtil.readPolygon(in, m_polygon);
        // The closing point is added only from 3 points up. A triangle read as 3 points then holds
        // 4, with npoints counting the repeat, while 1 or 2 points stay as read.
        if (m_polygon.npoints > 2)
            m_polygon.addPoint(m_polygon.points[0]);
    }

    public PAN_CtlPolygon getPolygon() {
        return m_polygon;
    }

    public void paint(RecordVisitor v) throws IOException, InterruptedException {
        v.paintPolygon(this);
    }

    public PAN_Rectangle getExtent(PAN_Rectangle r) {
        return flatToNull(m_polygon.getBounds(r));
    }

    public void hitTest(HitCollector c) {
        // The second argument is true here and false in PolylineRecord.
        c.hitPolygon(m_polygon, true);
    }
}
