package com.melsanor.geom3d.pmi;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.io.ConvertedInputStream;
import com.melsanor.jvue3d.VueArcInfo;
import com.melsanor.util.Maths;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * An elliptical arc (type 2). read() fills the center, axes and radii from the stream, then
 * samples the arc into points and computes its length.
 */
public class LinePrimitive extends Primitive implements VueArcInfo
{
    private PAN_CtlPoint[] points      = null;
    private int      pointCount  = 0;
    private double arcLength   = 0.0;

    // --------------------------------------------------------------------
    // The parametric equation of the line (a complete ellipse/circle)
    //
    //             x = cx + r1 * cos( t ) * ax + r2 * sin( t ) * bx
    //             y = cy + r1 * cos( t ) * ay + r2 * sin( t ) * by
    //             z = cz + r1 * cos( t ) * az + r2 * sin( t ) * bz
    //---------------------------------------------------------------------

    /**
     * The center point of the arc, the direction of the major axis and the
     * direction of the minor axis.
     */
    private PAN_CtlPoint center     = null;   // center (cx, cy, cz)
    /**
     * After read(), this is the direction read from the stream times majorRadius, not a unit
     * vector.
     */
    private PAN_CtlPoint majorAxis  = null;   // major axis direction cosines (ax,ay,az)
    /**
     * After read(), this is (read minor × read major) scaled by majorRadius/minorRadius, so it is
     * not the direction read from the stream.
     */
    private PAN_CtlPoint minorAxis  = null;   // minor axis direction cosines (bx,by,bz)
    private double  startAngle = 0;      // start angle of the arc (in radians)
    private double  endAngle   = 0;      // end   angle of the arc (in radians)

    /**
     * The radius of the major axis (amount to scale the 3D direction of major
     * axis to determine full extend of the point below the major axis origin
     * (center point))
     */
    private double majorRadius = 0.0;

    /**
     * The radius of the minor axis (amount to scale the 3D direction of minor
     * axis to determine full extend of the point to the left or right of the
     * minor axis origin)
     */
    private double minorRadius = 0.0;

    //---------------------------------------------------------------------

    /**
     * The No-arg constructor is used by the PrimitiveFactory to create
     * instances which are initilized by reading from the input stream.
     */
    public LinePrimitive( ){ /* intentionally left blank */ }


    /**
     * The copy constructor of the line class.
     */
    public LinePrimitive( LinePrimitive line )
    {
        // n is the valid point count, which can be smaller than the source array's length; only
        // that prefix is copied.
        super( line );

        int n = line.getPointCount( );

        points = new PAN_CtlPoint[ n ];

        // The array is new, but its elements are the same PAN_CtlPoint objects as in the source.
        // center and the axes get their own copies.
        System.arraycopy( line.getPoints( ), 0, points, 0, n );
        pointCount = n;

        arcLength  = line.getArcLength();
        center     = new PAN_CtlPoint( line.center );
        majorAxis  = new PAN_CtlPoint( line.majorAxis );
        minorAxis  = new PAN_CtlPoint( line.minorAxis );
        startAngle = line.startAngle;
        endAngle   = line.endAngle;
        majorRadius = line.majorRadius;
        minorRadius = line.minorRadius;

    } // end of LinePrimitive.LinePrimitive( LinePrimitive )


    /**
     * Makeing a copy of the Line (arc) primitive
     * @return  a copy of this shape
     */
    public Primitive copy( )
    {
        return new LinePrimitive( this );
    } // end of LinePrimitive.copy( )


    /**
     * Returns the number of vertices of this line
     * Object
     * @return  the number of vertices in the line
     */
    public int getPointCount( )
    {
        return pointCount;
    } // end of LinePrimitive.getPointCount( )


    /**
     * Returns the number of sublines for this region, which for 'line
     * primitives' is always 1.
     */
    public int getSubCount() {return 1;}


    /**
     * Returns the edge indices of the line, which always is:
     *
     *    {0}
     */
    public int[] getEdgeIndices() {
        return new int[]{ 0 };
    } // end of LinePrimitive.getEdgeIndices()


    /**
     * Returns the array of points of the line. NOTE: a user of this method
     * wants to work with the actual points in the line, so this method
     * returns the actual array, not a duplicate of it.
     */
    public PAN_CtlPoint[] getPoints() {
        // Only the first getPointCount() entries are current; the array can be longer and hold
        // older points past that.
        return points;
    } // end of LinePrimitive.getPoints()


    /**
     * Returns the point which is the start of the line.
     */
    public PAN_CtlPoint getStartPoint( PAN_CtlPoint target )
    {
        // An empty line returns null and leaves target untouched. Otherwise target must be
        // non-null.
        if ( pointCount == 0 )
            return null;
        else
        {
            target.setPoint( points[ 0 ] );
            return target;
        } // end of if
    } // end of LinePrimitive.getStartPoint( target )


    /**
     * Returns the point which is the end of the line.
     */
    public PAN_CtlPoint getEndPoint( PAN_CtlPoint target )
    {
        // Same rule as getStartPoint: null for an empty line, and target is required otherwise.
        if ( pointCount == 0 )
            return null;
        else
        {
            target.setPoint( points[ pointCount - 1 ] );
            return target;
        } // end of if-else
    } // end of LinePrimitive.getEndPoint( target )


    /**
     * Returns the XYZ point coordinates of the arc point that is at the
     * specified angle (in radians).
     *
     * @param angle in radians
     * @param a_pt receives the point coordinates.
     * @return always true.
     */
    private boolean pointAtAngle( double angle, PAN_CtlPoint a_pt )
    {
        // Result = center + majorAxis*cos(angle) + minorAxis*sin(angle). The axes already include
        // their radii, so angle 0 gives center + majorAxis.
        double cosine = Math.cos( angle );
        double sine   = Math.sin( angle );

        // Scale the major axis by the cosine of the angle.  Scale the minor
        // axis by the sine of that same angle. Now translate these scaled axes
        // from the center of the arc to generate the correct location of the
        // arc point at the given input angle.

        PAN_CtlPoint pt1 = new PAN_CtlPoint();

        // center is a_pt itself (or a new point when a_pt is null), so the translations below
        // accumulate into that point.
        PAN_CtlPoint center = getCenter( a_pt );

        // Set pt1 to the direction of the major axis scaled by the radius of the
        // major axis.
        pt1 = getMajorAxis( pt1 );

        // Scale the direction of the major axis by the cosine of the angle.
        pt1.scale( cosine );

        // Translate the major scaled axis to the center of the arc.
        center.translate( pt1 );

        // Get the direction of the minor axis scaled by the radius of the minor
        // axis.
        pt1 = getMinorAxis( pt1 );

        // Scale the direction of this minor axis by the sine of the angle.
        pt1.scale( sine );

        // Translate the minor scaled axis to the center of the arc.
        center.translate( pt1 );

        // The final location of the arc point at the input angle from the center
        // of the arc along the major and minor axes.
        return true;

    } // pointAtAngle


    /**
     * Returns the point which is the middle of the arc of the line.
     *
     */
    public PAN_CtlPoint getMidPoint( PAN_CtlPoint target )
    {
        if( pointCount == 0 )
            return null;
        else
        {
            // The start, the center and the last valid point go to Maths.getArcMidPoint together
            // with the scaled axes. Its result is copied into target.
            PAN_CtlPoint mid = Maths.getArcMidPoint( points[ 0 ], center,
                points[ pointCount - 1 ], majorAxis, minorAxis );

            target.setPoint( mid );

            return target;
        } // end of if-then-else

    } // end of LinePrimitive.getMidPoint( target );


    /**
     * Returns the projected starting point.
     *
     * @param target PAN_CtlPoint that this method will use.
     * @return       the projected starting point.
     */
    public PAN_CtlPoint getProjectedStart( PAN_CtlPoint target )
    {
        // Requires a non-empty line, because projectOntoAxes dereferences the point it is given.
        return projectOntoAxes( getStartPoint( new PAN_CtlPoint( ) ), target );

    } // end of LinePrimitive.getProjectedStart( target )


    /**
     * Returns the projected ending point.
     *
     * @param target PAN_CtlPoint that this method will use.
     * @return       the projected ending point.
     */
    public PAN_CtlPoint getProjectedEnd( PAN_CtlPoint target )
    {
        return projectOntoAxes( getEndPoint( new PAN_CtlPoint( ) ), target );

    } // end of LinePrimitive.getProjectedEnd( target )


    /**
     * Returns the projected middle point.
     *
     * @param target PAN_CtlPoint that this method will use.
     * @return       the projected middle point.
     */
    public PAN_CtlPoint getProjectedMid( PAN_CtlPoint target )
    {
        return projectOntoAxes( getMidPoint( new PAN_CtlPoint( ) ), target );

    } // end of LinePrimitive.getProjectedMid( target )

    //---------------------------------------------------------------------
    /* Moves the point relative to the center, projects it onto the major and
     * minor axes and combines the axes weighted by the crossed projections
     * into target.
     */
    private PAN_CtlPoint projectOntoAxes( PAN_CtlPoint pnt0, PAN_CtlPoint target )
    {
        // pnt0 is a scratch point built by the caller, so subtracting from it in place does not touch
        // the line's own points.
        pnt0.subtract( center );

        // Find the projection pmajor for pnt0 onto the majorAxis
        PAN_CtlPoint temp = new PAN_CtlPoint( majorAxis );
        // The major projection is weighted by majorRadius² and the minor one by
        // (majorRadius/minorRadius)². With radii 2 and 1, both weights are 4.
        temp.scale( majorRadius * majorRadius );
        double pmajor = pnt0.dot( temp );

        // Find the projection pminor for pnt0 onto the minorAxis
        temp.setPoint( minorAxis );
        // A minorRadius of zero makes this ratio infinite (NaN if both radii are zero), so the
        // result is not finite.
        double ratio = majorRadius / minorRadius;
        temp.scale( ratio * ratio );
        double pminor = pnt0.dot( temp );

        // target = -pminor * majorAxis + pmajor * minorAxis
        temp.setPoint( majorAxis );
        temp.scale( -pminor );
        // target is overwritten here, so its incoming value does not matter.
        target.setPoint( temp );

        temp.setPoint( minorAxis );
        temp.scale( pmajor );
        target.translate( temp );

        return target;

    } // end of LinePrimitive.projectOntoAxes( point, target );


    //---------------------------------------------------------------------
    /**
     * Returns true if this line is a closed loop
     * @return  true if the starting and ending points of the line are the same
     */
    private boolean isClosed() {
        // Requires at least one point. The comparison uses PAN_CtlPoint.equals on the first and
        // last valid points.
        return points[ 0 ].equals( points[ pointCount - 1 ] );
    } // end of LinePrimitive.isClosed()


    //---------------------------------------------------------------------
    /**
     * Reads in the parameters that define this line
     *
     * @param cis binary input stream to read from
     * @return false if the base data could not be read, true otherwise
     */

    public boolean load( ConvertedInputStream cis )
        throws IOException
    {
        // Stream layout after the base data: center, minor axis, major axis (3 points), then
        // majorRadius, minorRadius, start parameter and end parameter (4 doubles). Reordering any
        // read shifts every later value.
        if ( !super.load( cis ) )
            return false;
        else
        {
            // The axes are allocated once and reused as read targets on later reads.
            if( majorAxis == null )
                majorAxis = new PAN_CtlPoint( );

            if ( minorAxis == null)
                minorAxis = new PAN_CtlPoint();

            // Read in the 3 arc points
            center = cis.readPoint( center );
            minorAxis = cis.readPoint( minorAxis );
            majorAxis = cis.readPoint( majorAxis );

            // Read in the major and minor radii 
            majorRadius = cis.readDouble( );
            minorRadius = cis.readDouble( );

            // Read in the start and end angle of the arc
            double a1 = cis.readDouble( );
            double a2 = cis.readDouble( );

            // Must run before majorAxis is scaled, so the cross product uses the major axis as
            // read and not the radius-scaled one.
            minorAxis = minorAxis.cross( majorAxis );
            // For example, majorRadius 4 and minorRadius 2 double the cross product.
            minorAxis = minorAxis.scale( majorRadius/minorRadius );
            majorAxis.scale( majorRadius );

            // Convert the extracted parametric angle to a location angle, which
            // is the angle at which the arc point will lie.
            startAngle = Maths.arcParameterToAngle(a1, minorRadius);
            // Both angles come from the raw parameters. fillPoints below also samples with the raw
            // a1 and a2 and the already-scaled axes; only the arc length sees a1 raised by 2π when
            // a1 > a2.
            endAngle = Maths.arcParameterToAngle(a2, minorRadius);

            // Fill the points of the arc
            fillPoints( a1, a2 );

            // Up to now, the angle we have is between 0 and 2 PI radians,
            // but we need an anlge that is greater than 2 PI, so do the following:
            if ( a1 > a2 )
                a1 += 2 * Math.PI;

            // Calculate the length of this arc
            arcLength = Maths.getArcLength( majorRadius, minorRadius, a1, a2, true );

            return true;

        } // end of if-else

    } // end of LinePrimitive.read( cis )


    //---------------------------------------------------------------------
    /*
     * Fills in the point array from the arc parameters.
     */
    private void fillPoints( double a1, double a2 )
    {
        // Step along the arc in increments of 10 degrees.
        double angle = Math.PI / 18.0;

        // If the arc spans less than about 80 degrees, divide it into eighths.
        if ( Math.abs( a1 - a2 ) < 1.396262005332062 )
            angle = Math.abs( a1 - a2 ) / 8;

        // The step is π/18 (10°) unless the span is under eight such steps, about 1.396 rad. In
        // that case the step is span/8, so a 0.4 rad arc steps by 0.05.
        Enumeration enScoopGen =
            Maths.getArcPointsFromParams( center, majorAxis, minorAxis, a1, a2, angle );

        // First of all, fill in points from the enumeration as much as we can
        int k = 0;
        // An existing array is reused: its slots are overwritten with fresh copies, and its length
        // stays the same even when fewer points are generated.
        if ( points != null )
        {
            for (; k < points.length && enScoopGen.hasMoreElements(); ++k )
                points[ k ] = new PAN_CtlPoint( ( PAN_CtlPoint )enScoopGen.nextElement( ) );

        } // end of if
        
        // Count of points written into the existing array; 0 when there was no array.
        final int lastButOne = k;

        // Points remain only when the existing array (or its absence) could not hold them all, so
        // a larger array is built.
        if ( enScoopGen.hasMoreElements( ) )
        {
            Vector vecScoop = new Vector( );
            while( enScoopGen.hasMoreElements( ) )
                vecScoop.addElement( new PAN_CtlPoint( ( PAN_CtlPoint )enScoopGen.nextElement( ) ) );

            // The array is not big enough, so build a new one that holds the
            // original contents followed by the remaining points
            final int size = lastButOne + vecScoop.size( );
            PAN_CtlPoint[] cpTmp = new PAN_CtlPoint[ size ];

            // Keeps the prefix just written. Guarded because points is null on the first read.
            if ( points != null && lastButOne > 0 )
                System.arraycopy( points, 0, cpTmp, 0, lastButOne );

            Enumeration enCopy = vecScoop.elements( ); 

            int i = lastButOne;
            while( i < size && enCopy.hasMoreElements( ) )
            {
                cpTmp[ i ] = ( PAN_CtlPoint )enCopy.nextElement( );
                ++i;
            } // end of while-loop

            // In this branch the array length equals pointCount. In the else branch pointCount can
            // be smaller than points.length.
            points = cpTmp;
            pointCount = size;
        } // end of if
        else
            pointCount = lastButOne;
    } // end of LinePrimitive.fillPoints( a1, a2 )


    /**
     * Returns the length of the ellipse arc
     */
    public double getArcLength( ){
        return arcLength;
    } // end of LinePrimitive.getLength()


    /**
     * Will do the appropriate call-back to a customized visitor
     * @param visitor PmiVisitor
     */

    public void accept( PmiVisitor visitor )
    {
        visitor.visit( this );
    } // end of LinePrimitive.accept()


    /**
     * Always returns 'false' since a PMI line primitive is a one-dimensional
     * thing and as such is not solid
     */
    public boolean isSolid( ) {
        return false;
    } // end of LinePrimitive.isSolid()


    /**
     * Returns the type of this primitive
     *
     * @return the type (2)
     */
    public int getPrimitiveType( ){
        return 2;
    } // end of LinePrimitive.getType()


    /**
     * Returns the center point of the arc to the parameter and returns
     * a reference to it.
     */
    public PAN_CtlPoint getCenter( PAN_CtlPoint target )
    {
        // A null target gets a new point; otherwise target is overwritten and returned. The same
        // applies to the axis getters.
        target = ( target == null ) ? new PAN_CtlPoint( ) : target;

        target.setPoint( center );

        return target;
    } // end of LinePrimitive.getCenter()


    /**
     * Returns the major axis of the arc to the parameter and returns
     * a reference to it.
     */
    public PAN_CtlPoint getMajorAxis( PAN_CtlPoint target )
    {
        target = ( target == null ) ? new PAN_CtlPoint( ) : target;

        target.setPoint( majorAxis );

        return target;
    } // end of LinePrimitive.getMajorAxis()


    /**
     * Returns the minor axis of the arc to the parameter and returns
     * a reference to it.
     */
    public PAN_CtlPoint getMinorAxis( PAN_CtlPoint target )
    {
        target = ( target == null ) ? new PAN_CtlPoint( ) : target;

        target.setPoint( minorAxis );

        return target;
    } // end of LinePrimitive.getMinorAxis()


    /**
     * Returns the start angle of the arc
     */
    public double getStartAngle( ) {
        return startAngle;
    } // end of LinePrimitive.getStartAngle()


    /**
     * Returns the end angle of the arc
     */
    public double getEndAngle( ) {
        return endAngle;
    } // end of LinePrimitive.getEndAngle()

} // end of LinePrimitive
