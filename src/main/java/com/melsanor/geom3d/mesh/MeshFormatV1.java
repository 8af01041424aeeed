package com.melsanor.geom3d.mesh;

import com.melsanor.io.ConvertedInputStream;

import java.io.IOException;

/**
 * Reads a progressive mesh (header 1): the full-resolution mesh as ProgressiveMeshReader reads it,
 * then int base vertex count and, for each later vertex in order, its split: int parent vertex,
 * int polygons added, int n and n connectivity slots (3 * polygon + corner) moved to the vertex.
 */
class MeshFormatV1 implements MeshStreamReader2 {
    private final ProgressiveMeshReader m_body;
    private TriangleMesh m_owner;

    MeshFormatV1(TriangleMesh owner) {
        m_body = new ProgressiveMeshReader(owner);
        m_owner = owner;
    }

    public void setPolygonAttributes(MeshStreamReader reader) {
        m_body.setPolygonAttributes(reader);
    }

    public void clear() {
        m_body.clear();
        // Drops the owner along with the state of the body.
        m_owner = null;
    }

    public boolean read2(ConvertedInputStream in) throws MeshFormatException {
        // The full-resolution body comes first in the stream and the split table follows it, so
        // this read must stay first.
        boolean done = m_body.read2(in);
        try {
            int start = in.readInt();
            // One split per vertex past the base: getFlags() 120 after the body and start 100 give
            // 20 splits.
            int count = m_owner.getFlags() - start;
            // A negative count means more base vertices than the body holds.
            if (start < 0 || count < 0) throw new MeshFormatException("Invalid base vertex number");
            int[] parents = new int[count];
            int[] added = new int[count];
            int[][] slots = new int[count][];
            for (int i = 0; i < count; i++) {
                parents[i] = in.readInt();
                added[i] = in.readInt();
                slots[i] = new int[in.readInt()];
                for (int j = 0; j < slots[i].length; j++) slots[i][j] = in.readInt();
            }
            // The new MultiResolution starts at full level, which matches the mesh just read.
            m_owner.setMultiResolution(new MultiResolution(m_owner, start, new VertexSplitInfo(parents, added, slots)));
        } catch (IOException e) {
            throw new MeshFormatException("Failed to read vertex splits");
        }
        return done;
    }
}
