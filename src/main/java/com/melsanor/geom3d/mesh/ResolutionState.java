/*
 * Serializes the mesh data into a DataValue: int point count and three floats per point, int
 * polygon count and three ints per polygon for each connectivity row, then int normal count with
 * either one int per compressed normal or three floats each. apply writes this data only when the
 * mesh has more polygons than the data saved before. computeLevel reads the same layout back into
 * a coarser mesh, so that its MultiResolution can refine again. Both methods must keep the same
 * field order.
 */
package com.melsanor.geom3d.mesh;

import com.melsanor.io.DataValue;
import com.melsanor.util.BitArray;
import com.melsanor.util.Messages;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The finest level of a progressive mesh kept in a cache value (points, polygons, normals), so that
 * the mesh can refine again after trimming it away.
 */
class ResolutionState {
    private final TriangleMesh m_mesh;
    /**
     * Polygon count of the data last written by apply. It starts at 0, so apply writes as soon as
     * the mesh has a polygon.
     */
    private int m_maxLevel = 0;

    ResolutionState(TriangleMesh mesh) {
        m_mesh = mesh;
    }

    /** Returns the polygon count the saved data reaches. */
    int getMaxLevel() {
        return m_maxLevel;
    }

    /** Saves the data of the mesh into the value, unless it holds a level as fine already. */
    void apply(DataValue value) {
        TriangleMesh m = m_mesh;
        if (m.getShellCount() <= m_maxLevel) return;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            int points = m.getFlags();
            out.writeInt(points);
            for (int i = 0; i < 3 * points; i++) out.writeFloat(m.getCoords()[i]);
            int polygons = m.getShellCount();
            out.writeInt(polygons);
            // All connectivity rows are written, each with 3 ints per polygon, in the order that
            // computeLevel reads them.
            for (int row = 0; row < m.getConnectivity().length; row++)
                for (int i = 0; i < 3 * polygons; i++) out.writeInt(m.getConnectivity()[row][i]);
            int normals = m.getNormalCount();
            out.writeInt(normals);
            BitArray bits = m.getCompressedNormals();
            for (int i = 0; i < normals; i++) {
                // The stream has no marker for the normal encoding, so computeLevel must find
                // getCompressedNormals in the same state as here.
                if (bits != null) out.writeInt(bits.get(i));
                else for (int k = 0; k < 3; k++) out.writeFloat(m.getVertexCoords()[3 * i + k]);
            }
            out.flush();
            value.write(bytes.toByteArray(), bytes.size());
            // Set only after the write succeeds, so a failed write keeps the old level.
            m_maxLevel = polygons;
        } catch (IOException e) {
            Messages.error("Failed to cache mesh resolution", e);
        }
    }

    /** Restores the saved data if the mesh lacks it for polygons; returns the polygon count to refine to. */
    int computeLevel(DataValue value, int polygons) {
        TriangleMesh m = m_mesh;
        // Caps the request at the finest count known, saved or present. For example, a request of
        // 500 with 400 saved and 100 present gives 400.
        int target = Math.min(polygons, Math.max(m_maxLevel, m.getShellCount()));
        // There is nothing to restore when the mesh already reaches the target, or when it has no
        // splits to refine with.
        if (target <= m.getShellCount() || m.getMultiResolution() == null) return target;
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(value.read()));
            int points = in.readInt();
            float[] coords = new float[3 * points];
            for (int i = 0; i < coords.length; i++) coords[i] = in.readFloat();
            int count = in.readInt();
            // Slots below current hold the live data of the mesh and are kept. Their saved values
            // are still read, to keep the stream aligned.
            int current = 3 * m.getShellCount();
            m.ensureConnectivityCapacity(count);
            for (int row = 0; row < m.getConnectivity().length; row++)
                for (int i = 0; i < 3 * count; i++) {
                    int v = in.readInt();
                    if (i >= current) m.getConnectivity()[row][i] = v;
                }
            int normals = in.readInt();
            BitArray bits = m.getCompressedNormals();
            if (bits != null) bits.reserveNumWord(normals);
            else m.ensureNormalCapacity(normals);
            for (int i = 0; i < normals; i++) {
                if (bits != null) bits.set(in.readInt(), i);
                else for (int k = 0; k < 3; k++) m.getVertexCoords()[3 * i + k] = in.readFloat();
            }
            m.setNormalCount(normals);
            int used = m.getFlags();
            // setCoords replaces the coordinate array; the vertex count in use is read before and
            // set again afterwards, so the current level stays as it was.
            m.setCoords(coords);
            m.setVertexCount(used);
            // Lets refine go up to every point now held.
            m.getMultiResolution().setMinVertexCount(points);
        } catch (IOException e) {
            Messages.error("Failed to restore mesh resolution", e);
            // On failure, the current count is returned, so the caller refines no further.
            return m.getShellCount();
        }
        return target;
    }
}
