package com.melsanor.jvue3d;

/**
 * Picks the entities under a client point.
 */
public interface VueRayTrace
{
    /** Traces the ray of the query's centre; the hits go to the query's addHit. */
    public void rayTrace( RayTraceOptions query );
}
