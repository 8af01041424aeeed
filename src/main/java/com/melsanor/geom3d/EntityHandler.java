package com.melsanor.geom3d;

import com.melsanor.io.DataValue;

/**
 * Keeps a per-entity DataValue association; the methods are keyed by GeomEntity.
 */
public interface EntityHandler {

    /**
     * Look for the data value associated with the entity indicated.
     * 
     * @param ge
     *            the entity to look for
     * @param createIfMissing
     *            a flag indicating whether to create a new value if one is not
     *            already present
     * @return the value stored for the entity, or null if there is none
     */
    DataValue lookup(GeomEntity ge, boolean createIfMissing);

    /**
     * Look for an entity.
     * 
     * @param ge
     *            the entity to look for
     * @return true if the entity can be found, false if not
     */
    boolean contains(GeomEntity ge);

    /**
     * Remove the entity's entry.
     * 
     * @param ge
     *            the entity to remove
     */
    void remove(GeomEntity ge);

    /**
     * Make an association between an entity and a data value
     * 
     * @param ge
     *            the entity
     * @param cache
     *            the value
     */
    void put(GeomEntity ge, DataValue cache);

    /**
     * Remove all associations
     */
    void clear();
}
