package com.melsanor.jvue3d;

import com.melsanor.core.PAN_CtlPoint;

/**
 * Describes one ray trace request: which entities to test, the ray centre and radius, hit limits
 * and filters, and what to compute at each hit. Results come back through addHit, so the
 * implementation also collects the hits.
 */
public interface RayTraceOptions
{
    
    /**
     * Passing this as the maximum hit count means every hit is reported; any positive value caps
     * the number of hits.
     */
    public static final int ALL_HITS = 0; // Specify NO maximum on the number of hits.

    /** Return an array of the entities on which to perform ray trace.
     *  @return The entities on which to perform ray trace.
     */
    public VueEntity[] getEntities();

    /** Return center coord for ray trace.
     *  @param p   Point that receives the ray trace center.
     *  @return The center of the ray trace.
     */
    public PAN_CtlPoint getCenter(PAN_CtlPoint p);

    /** Return radius range for ray trace.
     *  @return The radius range for trace.
     */
    public double getRadius();

    /** Return maximum number of hits to retrieve.
     *  @return The max number of hits to return.
     */
    public int getMaxHits();

    /** Return whether collisions should be done in exact mode.
     *  @return Whether collisions should be done in exact mode.
     */
    public boolean getExact();

    /** Return topological filter for ray trace, which names the specific
     *  topological entities that can participate in intersection.
     *  @return The topological filter for ray trace.
     */
    public int[] getTopologicalFilter();

    /** Return geometric entities that can participate in intersection.
     *  @return The geometric entities that can particpate in intersection.
     */
    public int[] getGeometricFilter();

    /** Return bool indicating whether trace should compute tangent
     *  at hit location.
     *  @return Whether trace should compute tangent at hit location.
     */
    public boolean getComputeTangent();

    /** Return bool indicating whether trace should compute normal
     *  at hit location.
     *  @return Whether trace should compute normal at hit location.
     */
    public boolean getComputeNormal();
    
    /** Add an intersection hit to collection of results.
     *  @param  entity  Entity drives the hit.
     *  @param  hit     Coords of the hit.
     *  @param  normal  Normal  of the hit.
     *  @param  tangent Tangent of the hit.
     */
    public void addHit(VueEntity entity, PAN_CtlPoint hit, PAN_CtlPoint normal, PAN_CtlPoint tangent);

}
