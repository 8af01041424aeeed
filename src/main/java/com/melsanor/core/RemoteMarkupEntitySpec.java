package com.melsanor.core;

import java.io.Serializable;

/** A markup entity as it travels between collaboration participants: its id, its layer and its data. */
public class RemoteMarkupEntitySpec implements Serializable {
    private static final long serialVersionUID = 1L;

    private long entityID;
    private int layerID;
    /**
     * Serializable so that the whole object can be written; it is kept as given, not copied.
     */
    private Serializable spec;

    public RemoteMarkupEntitySpec(long entityID, int layerID, Serializable spec) {
        this.entityID = entityID;
        this.layerID = layerID;
        this.spec = spec;
    }

    public long getEntityID() {
        return entityID;
    }

    public int getLayerID() {
        return layerID;
    }

    public Serializable getSpec() {
        return spec;
    }
}
