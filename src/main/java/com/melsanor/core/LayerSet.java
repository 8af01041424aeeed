package com.melsanor.core;

import java.io.Serializable;

/** A named set of layer states of a drawing page. */
public class LayerSet implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private PAN_LAYER[] layers;

    public LayerSet(String name, PAN_LAYER[] layers) {
        this.name = name;
        // The array is kept, not copied; the copy constructor gives an independent set.
        this.layers = layers;
    }

    /** Copies the set and each of its layers. */
    public LayerSet(LayerSet s) {
        name = s.name;
        // A null layer array, and null entries, stay null in the copy.
        if (s.layers != null) {
            layers = new PAN_LAYER[s.layers.length];
            for (int i = 0; i < layers.length; i++)
                layers[i] = s.layers[i] == null ? null : new PAN_LAYER(s.layers[i]);
        }
    }

    public String getName() {
        return name;
    }

    public PAN_LAYER[] getLayers() {
        return layers;
    }
}
