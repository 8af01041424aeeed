package com.melsanor.cmf.records;

import com.melsanor.cmf.hit.HitCollector;
import com.melsanor.cmf.util.RecordBuffer;
import com.melsanor.core.PAN_CtlPolygon;
import com.melsanor.core.PAN_Rectangle;
import com.melsanor.io.DataInputUtil;

import java.io.IOException;

/**
 * An open polyline: byte end cap, byte line join (java.awt.BasicStroke codes), byte min width,
 * int thick polyline index, int count, points.
 */
public class PolylineRecord extends DrawingRecord {
    private int m_endCap;
    private int m_lineJoin;
    private boolean m_minWidth;
    private int m_thickIndex;
    private PAN_CtlPolygon m_polygon;

    public void read(RecordBuffer in, BandRecord br) throws IOException {
        // Both stroke codes are read as signed bytes. The BasicStroke cap and join values 0 to 2
        // fit in a byte.
        m_endCap = in.readByte();
        m_lineJoin = in.readByte();
        // Any nonzero byte counts as true.
        m_minWidth = in.readByte() != 0;
        m_thickIndex = in.readInt();
        // Unlike PolygonRecord, no closing point is added, so the outline stays open as read.
        m_polygon = DataInputUtil.readPolygon(in, m_polygon);
    }

    public PAN_CtlPolygon getPolygon() {
        return m_polygon;
    }

    public int getEndCap() {
        return m_endCap;
    }

    public int getLineJoin() {
        return m_lineJoin;
    }

    /** True when the line keeps at least its minimum width on screen. */
    public boolean isMinWidth() {
        return m_minWidth;
    }

    /** The index of the line's outline (model ThickPolyline), -1 for none. */
    public int getThickPolylineIndex() {
        return m_thickIndex;
    }

    public void paint(RecordVisitor v) throws IOException, InterruptedException {
        v.paintPolyline(this);
    }

    public PAN_Rectangle getExtent(PAN_Rectangle r) {
        return flatToNull(m_polygon.getBounds(r));
    }

    public void hitTest(HitCollector c) {
        // The second argument is false here, where PolygonRecord passes true.
        c.hitPolygon(m_polygon, false);
    }
}
