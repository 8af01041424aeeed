package com.melsanor.geom3d.pmi;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.io.ConvertedInputStream;

import java.io.IOException;

/** A marked position drawn as one point: after the base data, point position and float point size. */
public class PmiRegion extends Primitive {
    private PAN_CtlPoint m_position = new PAN_CtlPoint();
    private float m_pointSize = 0f;

    public PmiRegion() {
    }

    public PmiRegion(PmiRegion region) {
        super(region);
        // The position is copied, so changing the copy leaves the source as it was.
        m_position = new PAN_CtlPoint(region.m_position);
        m_pointSize = region.m_pointSize;
    }

    public Primitive copy() {
        return new PmiRegion(this);
    }

    public boolean load(ConvertedInputStream in) throws IOException {
        if (!super.load(in)) return false;
        // Reads into the existing point, the one getPosition returns.
        in.readPoint(m_position);
        m_pointSize = in.readFloat();
        return true;
    }

    public int getPrimitiveType() {
        return 6;
    }

    public PAN_CtlPoint getPosition() {
        return m_position;
    }

    /** Returns the size of the point in pixels, 0 or less for the current size. */
    public float getPointSize() {
        return m_pointSize;
    }

    public int getPointCount() {
        // Always one point, the position.
        return 1;
    }

    public PAN_CtlPoint[] getPoints() {
        // A new array on each call, holding the same position object.
        return new PAN_CtlPoint[] { m_position };
    }

    public void accept(PmiVisitor visitor) {
        visitor.visit(this);
    }
}
