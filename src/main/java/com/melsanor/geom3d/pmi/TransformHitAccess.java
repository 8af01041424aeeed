package com.melsanor.geom3d.pmi;

/** Marks the package constructor of TransformHit; never instantiated, callers pass null. */
final class TransformHitAccess {
    /**
     * Private so that no instance can exist; null is the only value a caller can pass.
     */
    private TransformHitAccess() {
    }
}
