package com.melsanor.geom3d;

/** A measure or evaluation of the geometry that is not available. */
public class GeometryException extends Exception {

    /**
     * Without a message, getMessage returns null.
     */
    public GeometryException() {
    }

    public GeometryException(String message) {
        super(message);
    }
}
