package com.melsanor.geom3d.pmi;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.io.ConvertedInputStream;
import com.melsanor.util.Enumerator;
import com.melsanor.util.Util;

import java.io.IOException;

//=========================================================================
/**
 * The cone primitive
 * <b>Attributes:</b>
 * <pre>
 *   startPt      - beginning point in the plane
 *   endPt        - ending point the plane
 *   center       - apex of the cone
 *   axis         - main axis of the cone
 *   dimensions   - first the amount along the main 'axis' to extend
 *                    from the center point, then the radius of
 *                    the circle formed by the cone's 'skin'
 *   paramStart   - 
 *   paramEnd     -
 *   closed       - flag read with the cone
 * </pre>
 */
public class ConePrimitive extends Primitive
{
    /**
     * These fields are final and filled in place by read() and the copy constructor, so two cones
     * never share point objects.
     */
    final private PAN_CtlPoint startPt    = new PAN_CtlPoint( ); // beginning point in the plane
    final private PAN_CtlPoint endPt      = new PAN_CtlPoint( ); // ending point the plane
    final private PAN_CtlPoint center     = new PAN_CtlPoint( ); // apex of the cone
    final private PAN_CtlPoint axis       = new PAN_CtlPoint( ); // main axis of the cone
    final private PAN_CtlPoint dimensions = new PAN_CtlPoint( ); // dimensions of the cone

    /**
     * Both hold -1 until read() sets them from one stream byte each.
     */
    private int        paramStart;  // some sort of starting parameter???
    private int        paramEnd;    // some sort of ending parameter???
    private boolean    closed;

    //---------------------------------------------------------------------
    /**
     * The No-arg constructor is used as the default by 
     * the PrimitiveFactory to instantiate the class that 
     * will read from the input stream
     */
    public ConePrimitive( )
    {
        paramStart   = -1;
        paramEnd     = -1;
        closed       = false;

    } // end of ConePrimitive.ConePrimitive( )


    //---------------------------------------------------------------------
    /**
     * The copy constructor of the cone primitive.
     */
    public ConePrimitive( ConePrimitive cone )
    {
        super( cone );

        startPt.setPoint( cone.startPt );
        endPt.setPoint(   cone.endPt   );
        center.setPoint(  cone.center );
        axis.setPoint(    cone.axis );
        dimensions.setPoint( cone.dimensions );

        paramStart   = cone.paramStart;
        paramEnd     = cone.paramEnd;

        closed       = cone.closed;

    } // end of ConePrimitive.ConePrimitive( cone )


    //---------------------------------------------------------------------
    /**
     * Makes a copy of this Primitive
     */
    public Primitive copy( ){
        return new ConePrimitive( this );
    } // end of ConePrimitive.copy()


    //---------------------------------------------------------------------
    /**
     * The array of points that make up the cone
     */
    public PAN_CtlPoint[] getPoints( )
    {
        // Layout: points[0] is the apex (center), followed by n rim points on the base circle.
        final PAN_CtlPoint top = new PAN_CtlPoint( center );

        final PAN_CtlPoint bottomCenter = new PAN_CtlPoint( axis );

        bottomCenter.normalize( );

        // bottomCenter = center − unit(axis) * dimensions.x. For example, center (0,0,5), axis
        // (0,0,3) and height 5 give (0,0,0).
        bottomCenter.scale( dimensions.x ).scale( -1 ).translate( center );

        final PAN_CtlPoint perpLeft  = ( axis.x != 0 || axis.y != 0 ) ?
                                       new PAN_CtlPoint( axis.y, -axis.x, 0 ) :
                                       new PAN_CtlPoint( axis.z, 0, 0 );

        // The cross product is perpendicular to both axis and perpLeft. Both vectors are
        // normalized afterwards; only their directions are used below.
        final PAN_CtlPoint perpRight = axis.cross( perpLeft );

        perpLeft.normalize( );

        perpRight.normalize( );

        //---------------------------------------------
        // Build an array of points that make-up the
        //   "overall" shape of the cone (thus the
        //   extra 'top' point.
        //---------------------------------------------

        final int n = getSubCount( );

        final PAN_CtlPoint[] points = new PAN_CtlPoint[ n + 1 ];

        //---------------------------------------
        // The cone primitive's top is always
        //  center, so just set that first
        //--------------------------------------

        points[ 0 ] = top;

        for ( int i = 0; i < n; ++i )
        {
            // theta = 2πi/n, so 8 sub-entities place rim points every π/4, starting at perpLeft's
            // direction.
            final double theta = ( ( double )( 2 * i ) ) *
                                 ( Math.PI / ( double )n );

            final double cosTheta = Math.cos( theta );
            final double sinTheta = Math.sin( theta );

            final PAN_CtlPoint newPoint =
                        new PAN_CtlPoint( bottomCenter );

            // Rim point = bottomCenter + radius * (cosθ * perpLeft + sinθ * perpRight).
            newPoint.x += dimensions.y *
                          ( perpLeft.x * cosTheta + perpRight.x * sinTheta );

            newPoint.y += dimensions.y *
                          ( perpLeft.y * cosTheta + perpRight.y * sinTheta );

            newPoint.z += dimensions.y *
                          ( perpLeft.z * cosTheta + perpRight.z * sinTheta );

            points[ i + 1 ] = newPoint;

        } // end of for-loop

        return points;

    } // end of ConePrimitive.getPoints()


    /**
     * Returns the number of points (or vertices) in the cone
     */
    public int getPointCount( ) {
        // Matches the length of the array from getPoints().
        return getSubCount( ) + 1; // The +1 is for the apex of the cone
    } // end of ConePrimitive.getPointCount()


    /**
     * Returns the number of 'sub'-entities, which is used to determine
     * the level of refinement of the cone.
     */
    public int getSubCount( )
    {
        // Equals floor(π * radius), capped at 32. A radius of 3 gives 9, a radius of 0.2 gives 0
        // (the apex only, no rim points), and any radius from about 10.2 upward gives 32.
        final int k = ( int )( Math.PI * dimensions.y );

        return Math.min( k, 32 );
    } // end of ConePrimitive.getSubCount()


    /**
     * Returns the edge indices that are part of this cone which are
     * each triangle's bottom edge of the cone as 'wrapped' by triangles.
     */
    public int[] getEdgeIndices( )
    {
        final int n = getSubCount( );

        // Has one entry per sub-entity, 0..n-1; empty when getSubCount() is 0.
        final int[] indices = new int[ n ];

        for ( int i = 0; i < indices.length; ++i )
            indices[ i ] = i;

        return indices;

    } // end of ConePrimitive.getEdgeIndices()


    /**
     * Returns enumerator for points whose indices make up the surface# that
     * is passed to this method.
     */
    public Enumerator getPointIndices( final int a_surfaceIndex )
    {
        // Surface k starts at index 2k, so surface 3 starts at 6. In getPointAt, even indices give
        // the apex and odd ones give rim points.
        final int start = a_surfaceIndex * 2;

        return Util.succession( start, 2 );

    } // end of ConePrimitive.getPointIndices()


    /**
     * Returns the point at the given location: even locations give the apex,
     * odd locations give points on the rim of the cone's base.
     */
    public PAN_CtlPoint getPoint( final int a_rimLoc, PAN_CtlPoint a_retPoint )
    {
        a_retPoint = ( a_retPoint == null ) ?
                      new PAN_CtlPoint( ) : a_retPoint;

        //------------------------------------------
        // If a_rimLoc is even, you want the apex
        //  of the cone
        //------------------------------------------

        if ( ( a_rimLoc % 2 ) == 0 )
            a_retPoint.setPoint( center );
        else
        {
            // Location 1 gives indx 1 and location 3 gives indx 2, so theta = 2π*indx/n.
            final int indx = ( a_rimLoc / 2 ) + 1;

            a_retPoint.setPoint( axis );

            a_retPoint.normalize( );

            // Same base-center formula as getPoints() and getEndAxisPoint().
            a_retPoint.scale( dimensions.x ).scale( -1 ).translate( center );

            final PAN_CtlPoint perpLeft  = ( axis.x != 0 || axis.y != 0 ) ?
                                           new PAN_CtlPoint( axis.y, -axis.x, 0 ) :
                                           new PAN_CtlPoint( axis.z, 0, 0 );

            final PAN_CtlPoint perpRight = axis.cross( perpLeft );

            perpLeft.normalize( );

            perpRight.normalize( );

            final double theta = ( ( double )( 2 * indx ) ) * ( Math.PI / ( double )getSubCount( ) );

            final double cosTheta = Math.cos( theta );
            final double sinTheta = Math.sin( theta );

            a_retPoint.x += dimensions.y *
                          ( perpLeft.x * cosTheta + perpRight.x * sinTheta );

            a_retPoint.y += dimensions.y *
                          ( perpLeft.y * cosTheta + perpRight.y * sinTheta );

            a_retPoint.z += dimensions.y *
                          ( perpLeft.z * cosTheta + perpRight.z * sinTheta );
        } // end of if-else

        return a_retPoint;

    } // end of ConePrimitive.getPointAt()


    //-----------------------------------------------------------------------------
    /**
     * The center of the cone primitive
     *
     */
    public PAN_CtlPoint getCenterPoint( PAN_CtlPoint target )
    {

        target = ( target == null ) ? new PAN_CtlPoint( ) : target;

        target.setPoint( center );

        return target;

    } // end of ConePrimitive.getCenterPoint( target )


    /**
     * The axis of the cone primitive.
     *
     */
    public PAN_CtlPoint getAxisDirection( PAN_CtlPoint target ) {

        target = ( target == null ) ? new PAN_CtlPoint( ) : target;

        target.setPoint( axis );

        return target;

    } // end of ConePrimitive.getAxisDirection( target )

    //-----------------------------------------------------------------------------
    /**
     * Will do the appropriate call-back to a customized visitor
     * @param    visitor For visits
     */
    public void accept( PmiVisitor visitor ) {
        visitor.visit( this );
    } // end of ConePrimitive.accept( PmiVisitor )


    public boolean isSolid( ) {
        return false;
    } // end of ConePrimitive.isSolid()


    /**
     * The point containing the dimensions of the cone; the x value is the
     * distance along the axis from the apex to the base, and the y value
     * is the radius of the base.
     */
    public PAN_CtlPoint getDimensions( PAN_CtlPoint target )
    {

        target = ( target == null ) ? new PAN_CtlPoint( ) : target;

        target.setPoint( dimensions );

        return target;

    } // end of ConePrimitive.getDimensions( target )


    /**
     * Returns the center point of the cone
     *
     */
    public PAN_CtlPoint getStartPoint( PAN_CtlPoint target )
    {

        target = ( target == null ) ? new PAN_CtlPoint( ) : target;

        target.setPoint( center );

        return target;

    } // end of ConePrimitive.getStartPoint( target )


    /**
     * Returns the center point of the cone
     *
     */
    public PAN_CtlPoint getEndPoint( PAN_CtlPoint target )
    {

        // Start and end both return the apex (center).
        target = ( target == null ) ? new PAN_CtlPoint( ) : target;

        target.setPoint( center );

        return target;

    } // end of ConePrimitive.getEndPoint( target )


    /**
     * Reads the cone primitive parameters
     *
     * @param    cis  For doing reading
     *
     */
    public boolean load(  ConvertedInputStream cis ) throws IOException
    {

	// Stream layout after the base data: startPt, endPt, center, axis, dimensions (5 points read
	// in place), then paramStart and paramEnd (one byte each) and the closed flag.
	if ( !super.load( cis ) )
	    return false;
	else
	{

	    cis.readPoint( startPt );

	    cis.readPoint( endPt );

	    cis.readPoint( center );

	    cis.readPoint( axis );

	    cis.readPoint( dimensions );

	    paramStart = cis.readByte( ); // some sort of starting parameter???
	    paramEnd   = cis.readByte( ); // some sort of ending parameter???

	    closed     = cis.readBoolean( );

	    return true;

	} // end of if-else

    } // end of ConePrimitive.read( cis )


    /**
     * Returns the norm of the dimensions point.
     */
    public double getArcLength( ){
        // The norm includes dimensions.z. With z 0, a height of 3 and a radius of 4 give 5.
        return dimensions.norm( );
    } // end of ConePrimitive.getLength()


    /**
     * Returns the type of this primitive
     */
    public int getPrimitiveType( ){
        return 47;
    } // end of ConePrimitive.getType()


    /**
     * Returns the point at the end of the axis of the cone.
     *
     * @param end PAN_CtlPoint that receives the point; if null, a new one
     *            is created.
     *
     * @return the point at the end of the cone's axis.
     */
    public PAN_CtlPoint getEndAxisPoint( PAN_CtlPoint end )
    {

        // Same point as the base center in getPoints(): center − unit(axis) * dimensions.x.
        end = ( end == null ) ? new PAN_CtlPoint( ) : end;

        PAN_CtlPoint bottomCenter = new PAN_CtlPoint( axis );
        bottomCenter.normalize( );
        bottomCenter.scale( dimensions.x ).scale( -1 ).translate( center );
        end.setPoint( bottomCenter );

        return end;

    } // end of ConePrimitive.getEndAxisPoint( end )

} // end of ConePrimitive
