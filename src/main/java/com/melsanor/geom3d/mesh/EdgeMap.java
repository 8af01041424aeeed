package com.melsanor.geom3d.mesh;

import java.util.Hashtable;

/** Maps edges, keyed by their two vertex ids packed in a long, to edge ids; 0 means absent. */
class EdgeMap {
    private final Hashtable m_ids;

    /** A map sized for about size edges of the mesh. */
    EdgeMap(TriangleMesh mesh, int size) {
        // size is the table's initial capacity, not a limit.
        m_ids = new Hashtable(size);
    }

    int find(long key) {
        Integer id = (Integer) m_ids.get(new Long(key));
        // Ids must be nonzero, because 0 marks a missing key.
        return id == null ? 0 : id.intValue();
    }

    void put(long key, int id) {
        m_ids.put(new Long(key), new Integer(id));
    }
}
