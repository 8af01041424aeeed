package com.melsanor.core;

/**
 * Tells a running operation whether the user asked to stop it.
 */
public interface Cancelable {
    /**
     * Returns true once the user has asked to stop; the operation checks it while running.
     */
    boolean isCanceled();
}
