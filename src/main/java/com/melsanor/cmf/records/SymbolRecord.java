package com.melsanor.cmf.records;

import com.melsanor.cmf.util.RecordBuffer;
import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlPolygon;
import com.melsanor.io.DataInputUtil;

import java.io.IOException;

/**
 * Symbols of one shape at points: int symbol type (the marker types), double half width,
 * double half height (world units), int count, points.
 */
public class SymbolRecord extends DrawingRecord {
    private int m_type;
    private final PAN_CtlPoint m_size = new PAN_CtlPoint();
    private PAN_CtlPolygon m_points;

    public void read(RecordBuffer in, BandRecord br) throws IOException {
        m_type = in.readInt();
        // These are half sizes in world units, unlike MarkerRecord's pixel size. Half sizes 2 and
        // 1 give a symbol 4 wide and 2 high.
        m_size.x = in.readDouble();
        m_size.y = in.readDouble();
        m_points = DataInputUtil.readPolygon(in, m_points);
    }

    public int getSymbolType() {
        return m_type;
    }

    /** The half width (x) and half height (y). */
    public PAN_CtlPoint getSize() {
        return m_size;
    }

    public PAN_CtlPolygon getPoints() {
        return m_points;
    }

    public void paint(RecordVisitor v) throws IOException, InterruptedException {
        v.paintSymbols(this);
    }
}
