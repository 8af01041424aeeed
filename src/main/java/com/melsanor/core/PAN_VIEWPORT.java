package com.melsanor.core;

/** A viewport of a drawing with the state of its layers. */
public class PAN_VIEWPORT implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Null until setLayers is called; the array is kept, not copied.
     */
    private PAN_LAYER[] m_layers;

    public PAN_LAYER[] getLayers() {
        return m_layers;
    }

    public void setLayers(PAN_LAYER[] layers) {
        m_layers = layers;
    }
}
