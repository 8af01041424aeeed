package com.melsanor.jvue3d.util;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.jvue3d.RayTraceOptions;
import com.melsanor.jvue3d.VueEntity;
import com.melsanor.util.Messages;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Query options and the hits collected for them; each hit is keyed by entity, so a second hit on
 * the same entity replaces the first. The entity list, center and filters are stored as copies, so
 * later changes to the caller's arrays or point do not reach the query.
 */
public class RayTraceQuery implements RayTraceOptions {

    /**
     * Passed where a double radius is expected, so it widens to 0.0.
     */
    private static final int ZERO = 0;
    private VueEntity[] entities;
    private PAN_CtlPoint center;
    private double radius;
    private int maxHits;
    private boolean computeNormal;
    private boolean computeTangent;
    private int[] topologicalFilter;
    private int[] geometricFilter;
    /**
     * Created by the default constructor and never reassigned, so the null checks on it in the hit
     * accessors never succeed for a constructed query.
     */
    private Hashtable hits;

    /**
     * Default constructor
     *
     * By default, no entities and <exact> will be set.<p>
     *
     * @see #setEntities
     * @see #setCenter
     *
     */
    public RayTraceQuery( ) {

        // Every other constructor chains here first, so these defaults hold for any option a
        // constructor does not set.
        this.entities = null;
        this.radius = 0.0;
        // One hit by default; the shorter option constructors also pass 1.
        this.maxHits = 1;
        this.center = null;
        this.computeNormal = false;
        this.computeTangent = false;
        this.topologicalFilter = null;
        this.geometricFilter = null;
        // The hit table exists from the start, so clearHits and addHit can use it without a null
        // check.
        this.hits = new Hashtable( );

        return;

    } //end default constructor

    /**
     * Constructor initializing necessary attributes.
     *
     * @param entities Vue 3D GUI entities to traverse
     *
     * @see #setEntities
     *
     */
    public RayTraceQuery( VueEntity[] entities ) {

        this( );
        // The setter copies the array, so the query does not share the caller's array.
        this.setEntities( entities );

        return;

    } //end entity array constructor

    /**
     * Constructor with radius, result flags and filters.
     *
     * <code>maxHits</code> will be set to 1.<p>
     *
     * @param radius <code>double</code> representing the radius around center
     * 		to process in world units
     * @param topologicalFilter <code>int[]</code> indicating which topological
     * 		features to limit recognition. May be null, no filtering of the
     *		the topology performed
     * @param geometricFilter <code>int[]</code> indicating which geometric
     *		features to limit recognition. May be null, no filtering of the
     *		the geometry performed.
     *
     * @see #setComputeNormal
     * @see #setTopologicalFilter
     * @see #setGeometricFilter
     * @see #setCenter
     * @see #setRadius
     * @see #setMaxHits
     *
     */
    public RayTraceQuery( double radius,
                          boolean computeNormal, boolean computeTangent,
                          int[] topologicalFilter,
                          int[] geometricFilter ) {

        // With no center, a maxHits of 1 is passed explicitly.
        this( null, radius, 1, computeNormal, computeTangent, 
            topologicalFilter, geometricFilter );

        return;

    } //end radius & flags constructor

    /**
     * Constructor with center, radius and filters.
     *
     * <code>maxHits</code> will be set to 1.<p>
     *
     * @param center <code>PAN_CtlPoint</code> representing the nearest point
     *		to use when determining the hit point
     * @param radius <code>double</code> representing the radius around center
     * 		to process in world units
     * @param topologicalFilter <code>int[]</code> indicating which topological
     * 		features to limit recognition. May be null, no filtering of the
     *		the topology performed
     * @param geometricFilter <code>int[]</code> indicating which geometric
     *		features to limit recognition. May be null, no filtering of the
     *		the geometry performed.
     *
     * @see #setComputeNormal
     * @see #setTopologicalFilter
     * @see #setGeometricFilter
     * @see #setCenter
     * @see #setRadius
     * @see #setMaxHits
     *
     */
    public RayTraceQuery( PAN_CtlPoint center, double radius,
                          int[] topologicalFilter, 
                          int[] geometricFilter ) {

        // Normal and tangent computation are off for this form.
        this( center, radius, 1, false, false,
            topologicalFilter, geometricFilter );

        return;

    } //end center, radius & filter constructor

    /**
     * Constructor with center and filters.
     *
     * <code>radius</code> will be set to zero.<p>
     *
     * @param center <code>PAN_CtlPoint</code> representing the nearest point
     *		to use when determining the hit point
     * @param topologicalFilter <code>int[]</code> indicating which topological
     * 		features to limit recognition. May be null, no filtering of the
     *		the topology performed
     * @param geometricFilter <code>int[]</code> indicating which geometric
     *		features to limit recognition. May be null, no filtering of the
     *		the geometry performed.
     *
     * @see #setComputeNormal
     * @see #setTopologicalFilter
     * @see #setGeometricFilter
     * @see #setCenter
     * @see #setRadius
     *
     */
    public RayTraceQuery( PAN_CtlPoint center, int[] topologicalFilter,
                          int[] geometricFilter ) {

        // Zero radius goes through the four-argument center form, which then sets maxHits to 1.
        this( center, 0.0, topologicalFilter, geometricFilter );

        return;

    } //end center & filter constructor

    /**
     * Constructor with radius and filters.
     *
     * <code>center</code> will be set to <code>null</code>.<p>
     *
     * @param radius the radius around <code>center</code>
     *		to search. If this value is greater than <code>0</code> ray
     * 	tracing will produce more than one hit
     * @param topologicalFilter <code>int[]</code> indicating which topological
     * 		features to limit recognition. May be null, no filtering of the
     *		the topology performed
     * @param geometricFilter <code>int[]</code> indicating which geometric
     *		features to limit recognition. May be null, no filtering of the
     *		the geometry performed.
     *
     * @see #setComputeNormal
     * @see #setTopologicalFilter
     * @see #setGeometricFilter
     * @see #setCenter
     * @see #setRadius
     *
     */
    public RayTraceQuery( double radius, int[] topologicalFilter,
                          int[] geometricFilter ) {

        // Null center; resolves to the center, radius and filters constructor.
        this( null, radius, topologicalFilter, geometricFilter );

        return;

    } //end radius & filter constructor

    /**
     * Constructor with center, radius and a topological filter.
     *
     * <code>geometricFilter</code> will be set to <code>null</code>.<p>
     *
     * @param center <code>PAN_CtlPoint</code> representing the nearest point
     *		to use when determining the hit point
     * @param radius <code>double</code> representing the radius around center
     * 		to process in world units
     * @param topologicalFilter <code>int[]</code> indicating which topological
     * 		features to limit recognition. May be null, no filtering of the
     *		the topology performed
     *
     * @see #setCenter
     * @see #setRadius
     * @see #setTopologicalFilter
     *
     */
    public RayTraceQuery( PAN_CtlPoint center, double radius,
                          int[] topologicalFilter ) {

        // A null geometric filter means no geometric filtering.
        this( center, radius, topologicalFilter, null );

        return;

    } //end center, radius & topological filter constructor

    /**
     * Constructor with center and a topological filter.
     *
     * <code>radius</code> will be set to zero.<p>
     *
     * @param center <code>PAN_CtlPoint</code> representing the nearest point
     *		to use when determining the hit point
     * @param topologicalFilter <code>int[]</code> indicating which topological
     * 		features to limit recognition. May be null, no filtering of the
     *		the topology performed
     *
     * @see #setCenter
     * @see #setTopologicalFilter
     *
     */
    public RayTraceQuery( PAN_CtlPoint center, int[] topologicalFilter ) {

        // Chains through the center and filters form, so the radius ends up as zero.
        this( center, topologicalFilter, null );

        return;

    } //end center & topological filter constructor

    /**
     * Constructor with radius and a topological filter.
     *
     * <code>center</code> will be set to <code>null</code>.<p>
     *
     * @param radius <code>double</code> representing the radius around center
     * 		to process in world units
     * @param topologicalFilter <code>int[]</code> indicating which topological
     * 		features to limit recognition. May be null, no filtering of the
     *		the topology performed
     *
     * @see #setRadius
     * @see #setTopologicalFilter
     *
     */
    public RayTraceQuery( double radius, int[] topologicalFilter ) {

        // Null geometric filter; resolves to the radius and filters constructor.
        this( radius, topologicalFilter, null );

        return;

    } //end radius & topological filter constructor

    /**
     * Constructor with filters.
     *
     * <code>radius</code> will be set to zero.<p>
     *
     * @param topologicalFilter <code>int[]</code> indicating which topological
     * 		features to limit recognition. May be null, no filtering of the
     *		the topology performed
     * @param geometricFilter <code>int[]</code> indicating which geometric
     *		features to limit recognition. May be null, no filtering of the
     *		the geometry performed.
     *
     * @see #setComputeNormal
     * @see #setTopologicalFilter
     * @see #setGeometricFilter
     * @see #setCenter
     *
     */
    public RayTraceQuery( int[] topologicalFilter, int[] geometricFilter ) {

        // ZERO widens to 0.0 here, which picks the center, radius and filters overload rather than
        // an int one.
        this( null, ZERO, topologicalFilter, geometricFilter );

        return;

    } //end filter constructor

    /**
     * Constructor with a topological filter.
     *
     * <code>radius</code> will be set to zero.<p>
     *
     * @param topologicalFilter <code>int[]</code> indicating which topological
     * 		features to limit recognition. May be null, no filtering of the
     *		the topology performed
     *
     * @see #setComputeNormal
     * @see #setTopologicalFilter
     *
     */
    public RayTraceQuery( int[] topologicalFilter ) {

        // ZERO widens to a double radius, which selects the radius and topological filter
        // constructor.
        this( ZERO, topologicalFilter );

        return;

    } //end topological filter constructor

    /**
     * Constructor initializing all query options.
     *
     * @param center <code>PAN_CtlPoint</code> representing the nearest point
     *		to use when determining the hit point
     * @param radius the radius around <code>center</code>
     *		to search. If this value is greater than <code>0</code> ray
     * 	tracing will produce more than one hit
     * @param maxHits <code>int</code> representing the maximum number of hits
     *
     * @see #setCenter
     * @see #setRadius
     * @see #setMaxHits
     *
     */
    public RayTraceQuery( PAN_CtlPoint center, double radius, int maxHits,
                          boolean computeNormal, boolean computeTangent,
                          int[] topologicalFilter, int[] geometricFilter ) {

        // The defaults are applied first, then each option goes through its setter, so the same
        // copying rules apply as for later calls.
        this( );
        this.setRadius( radius );
        this.setMaxHits( maxHits );
        this.setCenter( center );
        this.setComputeNormal( computeNormal );
        this.setComputeTangent( computeTangent );
        this.setTopologicalFilter( topologicalFilter );
        this.setGeometricFilter( geometricFilter );

        return;

    } //end full option constructor

    /**
     * Constructor initializing the entities and all query options.
     *
     * @param entities Vue 3D GUI entities to traverse
     * @param center <code>PAN_CtlPoint</code> representing the nearest point
     *		to use when determining the hit point
     * @param radius the radius around <code>center</code>
     *		to search. If this value is greater than <code>0</code> ray
     * 	tracing will produce more than one hit
     * @param maxHits <code>int</code> representing the maximum number of hits
     *
     * @see #setEntities
     * @see #setCenter
     * @see #setRadius
     * @see #setMaxHits
     *
     */
    public RayTraceQuery( VueEntity[] entities,
                          PAN_CtlPoint center, double radius, int maxHits,
                          boolean computeNormal, boolean computeTangent,
                          int[] topologicalFilter, int[] geometricFilter ) {

        this( center, radius, maxHits, computeNormal, computeTangent,
            topologicalFilter, geometricFilter );

        // Set after the chained call, bypassing setEntities; copyEntities also maps null or an
        // empty array to null.
        this.entities = this.copyEntities( entities );

        return;

    } //end entity & filter constructor

    /** Set the entities to be traversed
     *
     * @param entities Vue 3D GUI entities to traverse
     *
     * @see #getEntities
     *
     */
    public synchronized void setEntities( VueEntity[] entities ) {

        // A null check is also done inside copyEntities; an empty array is stored as null.
        this.entities = ( entities == null ? 
            null : this.copyEntities( entities ) );

        return;

    } //end setEntities

    /** Get the entities that will be traversed during processing
     *
     * @return <code>VueEntity[]</code> object with a list of entities to
     *	traverse during processing
     *
     * @see #setEntities
     *
     */
    public synchronized VueEntity[] getEntities( ) {

        // Returns a fresh array each time, or null when there are no entities, so callers cannot
        // change the stored list.
        return this.copyEntities( this.entities );

    } //end getEntities

    /**
     * Get a copy of the center point for ray trace processing.
     *
     * @param toCopy point to copy the center into. If null, a new point
     *		will be returned.
     *
     * @return <code>PAN_CtlPoint</code> instance representing the nearest point
     *		to <code>pt0</code> to an entity in this entity
     *
     * @see #setCenter
     *
     */
    public PAN_CtlPoint getCenter( PAN_CtlPoint toCopy ) {

        // With no target, a new point is built from the center even when the center is null.
        if( toCopy == null ) {
            toCopy = new PAN_CtlPoint( this.center );
        } 
        else if( this.center != null ) {
            toCopy.setPoint( this.center );
        } //if copy desired

        return toCopy;

    } //end getCenter

    /**
     * Set the center point for ray trace processing.
     *
     * @param center PAN_CtlPoint representing the nearest point
     *		to <code>pt0</code> to an entity in this entity
     *
     * @see #getCenter
     *
     */
    public void setCenter( PAN_CtlPoint center ) {

        // Stores a clone so later changes to the caller's point do not move the center.
        this.center = ( center == null ? 
            null : (PAN_CtlPoint) center.clone( ) );

        return;

    } //end setCenter

    /**
     * Return the radius bounding this operation.
     *
     * @return <code>double</code> representing the radius around pt to process
     *
     * @see #setRadius
     *
     */
    public double getRadius( ) {

        return this.radius;

    } //end getRadius

    /**
     * Set the radius bounding this operation.
     *
     * @param radius <code>double</code> representing the radius around pt to 
     *		process
     *
     * @see #getRadius
     *
     */
    public void setRadius( double radius ) {

        // Not validated; negative values are stored as given.
        this.radius = radius;
    
        return;

    } //end setRadius

    /**
     * Get the maximum number of hits that will be traversed
     * during processing.
     *
     * @return <code>int</code> representing the maximum number of hits
     *
     * @see #setMaxHits
     *
     */
    public int getMaxHits( ) {

        return this.maxHits;

    } //end getMaxHits

    /**
     * Set the maximum number of hits that will be traversed
     * during processing.
     *
     * @param maxHits <code>int</code> representing the maximum number of hits
     *
     * @see #getMaxHits
     *
     */
    public void setMaxHits( int maxHits ) {

        // Not validated, and addHit does not enforce this limit.
        this.maxHits = maxHits;

        return;

    } //end setMaxHits

    /**
     * Get the option indicating that ray trace topology queries will
     * be exact or not.
     *
     * @return <code>boolean</code> indicating whether or not to return
     *		only topological elements that exactly intersect the query. A
     *		value of <code>true</code> indicates that the intersections will
     *		be returned and a value of <code>false</code> indicates that
     *		the current query will determine the nearest topological feature
     *		to the intersection point
     *
     * @see #setExact
     *
     */
    public boolean getExact( ) {

        // Always reports false, whatever was passed to setExact.
        Messages.debugMsg( "Exact snapping still not supported" );

        return false;

    } //end getExact

    /**
     * Set the option indicating that ray trace topology queries will
     * be exact or not. Not supported; the value is ignored.
     *
     * @param exact <code>boolean</code> indicating whether or not to return
     *		only topological elements that exactly intersect the query. A
     *		value of <code>true</code> indicates that the intersections will
     *		be returned and a value of <code>false</code> indicates that
     *		the current query will determine the nearest topological feature
     *		to the intersection point
     *
     * @see #getExact
     *
     */
    public void setExact( boolean exact ) {

        Messages.debugMsg( "Exact snapping still not supported" );

        return;

    } //end setExact

    /**
     * Get the bit wise filter for the <code>RT_TOP_*</code> options
     * that will be used to limit the query to certain kinds of
     * topological features.
     *
     * @return new <code>int[]</code> instance containing valid
     *		<code>RT_TOP_*</code> options.
     *
     * @see #setTopologicalFilter
     *
     */
    public int[] getTopologicalFilter( ) {

        // Returns a copy; an empty or absent filter comes back as null.
        return this.copyInts( this.topologicalFilter );

    } //end getToplogicalFilter

    /**
     * Set the bit wise filter for the <code>RT_TOP_*</code> options
     * that will be used limit the query to certain kinds of
     * topological features.
     *
     * @param filter <code>int[]</code> instance containing valid
     *		<code>RT_TOP_*</code> options
     *
     * @see #getTopologicalFilter
     *
     */
    public void setTopologicalFilter( int[] filter ) {

        // An empty array is stored as null, the same as no filter.
        this.topologicalFilter = this.copyInts( filter );

        return;

    } //end setToplogicalFilter

    /**
     * Get the bit wise filter for the <code>RT_GEO_*</code> options
     * that will be used to limit the query to certain kinds of
     * geometric features.
     *
     * @return new <code>int[]</code> instance containing valid
     *		<code>RT_GEO_*</code> options.
     *
     * @see #setGeometricFilter
     *
     */
    public int[] getGeometricFilter( ) {

        return this.copyInts( this.geometricFilter );

    } //end getGeometricFilter

    /**
     * Set the bit wise filter for the <code>RT_GEO_*</code> options
     * that will be used limit the query to certain kinds of
     * geometric features.
     *
     * @param filter <code>int[]</code> instance containing valid
     *		<code>RT_GEO_*</code> options
     *
     * @see #getGeometricFilter
     *
     */
    public void setGeometricFilter( int[] filter ) {

        this.geometricFilter = this.copyInts( filter );

        return;

    } //end setGeometricFilter

    /**
     * Get the tangent result flag indicating that the model tangent
     * should in addition to the surface normal be returned.
     *
     * @return <code>boolean</code> indicating whether model tangent and
     *		surface normal should both be returned. If <code>true</code>
     *		five points should be expected in the result data. See
     *		the method description for more information.
     *
     * @see #setComputeTangent
     *
     */
    public boolean getComputeTangent( ) {

        return this.computeTangent;

    } //end getComputeTangent

    /**
     * Set the tangent result flag indicating that the model tangent
     * should in addition to the surface normal be returned.
     *
     * @param compute <code>boolean</code> indicating whether model tangent and
     *		surface normal should both be returned. If <code>true</code>
     *		five points should be expected in the result data. See
     *		the method description for more information.
     *
     * @see #getComputeTangent
     *
     */
    public void setComputeTangent( boolean compute ) {

        this.computeTangent = compute;

        return;

    } //end setComputeTangent

    /**
     * Get the surface normal result flag indicating that the feature
     * normal should in addition to the intersection point be returned.
     *
     * @return <code>boolean</code> indicating whether or not to return
     *		the surface normal. If <code>true</code> two points should
     *		be expected in the result data. See the method description
     *		for more information.
     *
     * @see #setComputeNormal
     *
     */
    public boolean getComputeNormal( ) {

        return this.computeNormal;

    } //end getComputeNormal

    /**
     * Set the surface normal result flag indicating that the feature
     * normal should in addition to the intersection point be returned.
     *
     * @param compute <code>boolean</code> indicating whether or not to return
     *		the surface normal. If <code>true</code> two points should
     *		be expected in the result data. See the method description
     *		for more information.
     *
     * @see #getComputeNormal
     *
     */
    public void setComputeNormal( boolean compute ) {

        this.computeNormal = compute;

        return;

    } //end setComputeNormal

    /**
     * Add hit results into the table.
     *
     * @param entity entity hit
     * @param hitPt hit point on entity
     * @param pt0 p2 point as defined in ray
     * @param pt1 p3 point as defined in ray
     *
     */
    public synchronized void addHit( VueEntity entity, PAN_CtlPoint hitPt,
                                     PAN_CtlPoint pt0, PAN_CtlPoint pt1  ) {

        // A Hashtable rejects a null key or value, so a null entity here throws. A repeated entity
        // replaces its earlier hit.
        this.getHits( ).put( entity, new RayHit( this, hitPt, pt0, pt1 ) );

        return;

    } //end addHit

    /**
     * Get an array of all the active Vue 3D <code>VueEntity</code> that
     * this <code>RayTraceQuery</code> hit.<p>
     *
     * @return <code>VueEntity[]</code> object containing the active entities
     *
     */
    public synchronized VueEntity[] getHitEntities( ) {

        // Returns null rather than an empty array when there are no hits.
        if( this.getHits( ) == null || this.getHits( ).size( ) == 0 ) {
            return null;
        } //if no hits

        int counter = 0;
        // The order follows the Hashtable enumeration, not the order in which the hits were added.
        VueEntity[] results = new VueEntity[ this.getHits( ).size( ) ];

        Enumeration keys = this.getHits( ).keys( );
        while( keys.hasMoreElements( ) ) {
            results[counter] = (VueEntity) keys.nextElement( );
            counter++;
        } //end while there are hit entities

        return results;

    } //end getHitEntities

    /**
     * Set the hit point for the selected region.
     *
     * @param entity entity to return selected hit point for
     * @param toSet hit point to set
     *
     * @return <code>true</code> if and only if the entities etc. are not null
     *
     * @see #getHitPoint
     *
     */
    public boolean setHitPoint( VueEntity entity, PAN_CtlPoint toSet ) {

        if( entity == null || this.getHits( ) == null ) {
            return false;
        } //if null entity

        // Fails with false when the entity has no recorded hit, so this updates a hit and never
        // creates one.
        RayHit selected = (RayHit) this.getHits( ).get( entity );
        if( selected == null ) {
            return false;
        } //if point doesn't exist

        // A null point clears the stored hit point, but the method still returns true.
        selected.setHitPoint( toSet );

        return true;

    } //end setHitPoint

    /**
     * Get the hit point for the selected region.
     *
     * @param entity entity to return selected hit point for
     * @param storage <code>PAN_CtlPoint</code> hit point returned or
     *		<code>null</code> to return new one
     *
     * @return <code>PAN_CtlPoint</code> hit point clicked on or null
     *		if no entity was clicked on
     *
     * @see #setHitPoint
     *
     */
    public PAN_CtlPoint getHitPoint( VueEntity entity,
                                     PAN_CtlPoint storage ) {

        if( entity == null || this.getHits( ) == null ) {
            return null;
        } //if null entity

        RayHit selected = (RayHit) this.getHits( ).get( entity );

        // The point is copied into storage when storage is given, otherwise a new point is
        // returned.
        return ( selected == null ? null : selected.getHitPoint( storage ) );

    } //end getHitPoint

    /**
     * Set the first p1 point for the selected region.
     *
     * @param entity entity to set selected <code>p0</code> point for
     * @param toSet hit p1 point to set
     *
     * @return <code>true</code> if the entities etc. are not null
     *
     * @see #getHitPoint1
     *
     */
    public boolean setHitPoint1( VueEntity entity, PAN_CtlPoint toSet ) {

        if( entity == null || this.getHits( ) == null ) {
            return false;
        } //if null entity

        RayHit selected = (RayHit) this.getHits( ).get( entity );
        if( selected == null ) {
            return false;
        } //if point doesn't exist

        selected.setHitPoint1( toSet );

        return true;

    } //end setHitPoint1

    /**
     * Get the p1 point for the selected region.
     *
     * @param entity entity to return selected <code>p0</code> point for
     * @param storage <code>PAN_CtlPoint</code> p1 point returned or
     *		<code>null</code> to return new one
     *
     * @return <code>PAN_CtlPoint</code> p1 point or null if no entity
     *		was clicked on
     *
     * @see #setHitPoint1
     *
     */
    public PAN_CtlPoint getHitPoint1( VueEntity entity,
                                      PAN_CtlPoint storage ) {

        if( entity == null || this.getHits( ) == null ) {
            return null;
        } //if null entity

        RayHit selected = (RayHit) this.getHits( ).get( entity );

        return ( selected == null ? null : selected.getHitPoint1( storage ) );

    } //end getHitPoint1

    /**
     * Get the p2 point for the selected region.
     *
     * @param entity entity to return selected <code>p1</code> point for
     * @param storage <code>PAN_CtlPoint</code> p2 point returned or
     *		<code>null</code> to return new one
     *
     * @return <code>PAN_CtlPoint</code> p2 point or null if no entity
     *		was clicked on
     *
     */
    public PAN_CtlPoint getHitPoint2( VueEntity entity,
                                      PAN_CtlPoint storage ) {

        if( entity == null || this.getHits( ) == null ) {
            return null;
        } //if null entity

        RayHit selected = (RayHit) this.getHits( ).get( entity );

        return ( selected == null ? null : selected.getHitPoint2( storage ) );

    } //end getHitPoint2

    /**
     * Get the p3 point for the selected region.
     *
     * @param entity entity to return selected hit point for
     * @param storage <code>PAN_CtlPoint</code> p3 point returned or
     *		<code>null</code> to return new one
     *
     * @return <code>PAN_CtlPoint</code> p3 point or null if no entity
     *		was clicked on
     *
     */
    public PAN_CtlPoint getHitPoint3( VueEntity entity,
                                      PAN_CtlPoint storage ) {

        if( entity == null || this.getHits( ) == null ) {
            return null;
        } //if null entity

        RayHit selected = (RayHit) this.getHits( ).get( entity );

        return ( selected == null ? null : selected.getHitPoint3( storage ) );

    } //end getHitPoint3

    /**
     * Clear all the hits from the current query.
     *
     * @see #getHits
     *
     */
    public void clearHits( ) {

        // Drops every hit, but the options and entities stay as they are.
        this.getHits( ).clear( );

        return;

    } //end clearHits

    /**
     * Copies the contents; null and zero-length input both give null. For example, {4, 8} gives a
     * new {4, 8}.
     */
    private int[] copyInts( int[] toCopy ) {

        int count = ( toCopy == null ? 0 : toCopy.length );
        int[] copy = ( count > 0 ? new int[count] : null );

        for( int i = 0; i < count; i++ ) {
            copy[i] = toCopy[i];
        } //end for every int

        return copy;

    } //end copyInts

    /**
     * This is a shallow copy: the same entity objects go into a new array, and empty input gives
     * null.
     */
    private VueEntity[] copyEntities( VueEntity[] toCopy ) {

        int count = ( toCopy == null ? 0 : toCopy.length );
        VueEntity[] copy = ( count > 0 ? new VueEntity[count] : null );

        for( int i = 0; i < count; i++ ) {
            copy[i] = toCopy[i];
        } //end for every entity

        return copy;

    } //end copyEntities

    /**
     * All hit access goes through this one accessor.
     */
    private Hashtable getHits( ) {

        return this.hits;

    } //end getHits

} //end class RayTraceQuery
