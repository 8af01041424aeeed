/*
 * load reads a point count and that many points after the base data, and getPointCount, getPoints
 * and accept serve them; a copy shares the point array of its source.
 */
package com.melsanor.geom3d.pmi;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.io.ConvertedInputStream;

import java.io.IOException;

/** A set of points drawn as points: after the base data, int n and n points. */
public class MeshPrimitive extends Primitive {
    private PAN_CtlPoint[] m_points = new PAN_CtlPoint[0];

    public MeshPrimitive() {
    }

    public MeshPrimitive(MeshPrimitive mesh) {
        super(mesh);
        m_points = mesh.m_points;
    }

    public Primitive copy() {
        return new MeshPrimitive(this);
    }

    public boolean load(ConvertedInputStream in) throws IOException {
        // The base data comes first, and false from it stops the read before any points.
        if (!super.load(in)) return false;
        int n = in.readInt();
        // A negative count is rejected here with an IOException; otherwise allocating the array
        // would throw NegativeArraySizeException.
        if (n < 0) throw new IOException("Invalid point count " + n);
        m_points = new PAN_CtlPoint[n];
        for (int i = 0; i < n; i++) m_points[i] = in.readPoint();
        return true;
    }

    public int getPrimitiveType() {
        return 12;
    }

    public int getPointCount() {
        return m_points.length;
    }

    public PAN_CtlPoint[] getPoints() {
        return m_points;
    }

    public void accept(PmiVisitor visitor) {
        visitor.visit(this);
    }
}
