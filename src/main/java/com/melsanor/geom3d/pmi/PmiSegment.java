package com.melsanor.geom3d.pmi;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.io.ConvertedInputStream;

import java.io.IOException;

/**
 * Grouping of an array of points that represent a PMI line.
 */
public class PmiSegment extends Primitive
{
    /**
     * Always has length 2, and the array itself is never replaced. Both entries are null until
     * read() or the copy constructor fills them.
     */
    private PAN_CtlPoint[] ends = new PAN_CtlPoint[ 2 ];

    /**
     * This constructor is called by PrimitiveFactory.getPrimitive( )
     */
    public PmiSegment( ) {
    }// end of PmiSegment


    /**
     * The copy constructor of the segment primitive.
     */
    public PmiSegment( PmiSegment seg )
    {
        super( seg );

        // The copy gets its own end point objects, duplicated from those of seg.
        ends[ 0 ] = copyPoint( seg.getPoints( )[ 0 ] );
        ends[ 1 ] = copyPoint( seg.getPoints( )[ 1 ] );

    } // end of PmiSegment.PmiSegment( seg )


    /**
     * Returns a new point with the same value as p, or null if p is null.
     */
    private static PAN_CtlPoint copyPoint( PAN_CtlPoint p )
    {
        if ( p == null )
            return null;
        PAN_CtlPoint c = new PAN_CtlPoint( );
        c.setPoint( p );
        return c;
    } // end of PmiSegment.copyPoint( p )


    /**
    * Returns the new, duplicated reference to this segment primitive.
    */
    public Primitive copy( ){
        return new PmiSegment( this );
    } // end of PmiSegment.copy()


    /**
     * Returns the number of points (or vertices) in the
     * segment, which is always 2
     */
    public int getPointCount( )
    {
        // Always 2, because ends is never reassigned.
        if ( this.ends != null )
            return ends.length;
        else
            return 0;

    } // end of PmiSegment.getPointCount()


    /**
     * Returns the number of sub-entities, which is always 1
     */
    public int getSubCount( ) {
        return 1;
    } // end of PmiSegment.getSubCount()


    /**
     * Returns indices that describe this shape
     * { 0 }
     */
    public int[] getEdgeIndices( ) {

        return new int[ ]{ 0 };

    } // end of PmiSegment.getEdgeIndices()


    /**
     * Returns the two points which are the ends of the segment
     */
    public PAN_CtlPoint[] getPoints( ){
        // Returns the live array; changing it changes this segment.
        return this.ends;
    } // end of PmiSegment.getPoints()


    /**
     * Returns the point which is the start of the segment
     *
     * @param target a PAN_CtlPoint that receives the point
     *
     * @return      a PAN_CtlPoint that is the starting point of this segment.
     */
    public PAN_CtlPoint getStartPoint( PAN_CtlPoint target )
    {
        // target must be non-null, and both ends must have been read.
        target.setPoint( ends[ 0 ] );

        return target;

    } // end of PmiSegment.getStartPoint( target )


    /**
     * Returns the point which is the end of the segment
     *
     * @param target a PAN_CtlPoint that receives the point
     *
     * @return      a PAN_CtlPoint that is the ending point of this segment.
     */
    public PAN_CtlPoint getEndPoint( PAN_CtlPoint target )
    {
        target.setPoint( ends[ 1 ] );

        return target;

    } // end of PmiSegment.getEndPoint( target )


    /**
     * Returns the point in the middle of the segment
     *
     * @param target a PAN_CtlPoint that receives the point
     *
     * @return      a PAN_CtlPoint that is in the middle of this segment
     */
    public PAN_CtlPoint getMidPoint( PAN_CtlPoint target )
    {
        // (ends[1] + ends[0]) / 2. For example, (0,0,0) and (2,4,6) give (1,2,3).
        target.setPoint( ends[ 1 ] );

        target.translate( ends[ 0 ] );

        target.scale( 0.5 );

        return target;

    } // end of PmiSegment.getMidPoint( target )


    /**
     * Returns the direction of the line segment, which is [ e1, e2, e3 ]
     * in the parametric equation of the line.
     *
     * @param target = PAN_CtlPoint that is used for this methods calculations
     *
     * @return    the normalized direction of this segment
     */
    public PAN_CtlPoint getProjectedStart( PAN_CtlPoint target )
    {
        // Returns the unit vector from ends[0] to ends[1], not a point. For example, (0,0,0) to
        // (3,4,0) gives (0.6,0.8,0).
        target.setPoint( ends[ 1 ] );

        target.subtract( ends[ 0 ] );

        target.normalize( );

        return target;

    } // end of PmiSegment.getProjectedStart( target )


    /**
     * Returns the normalized direction of this segment
     *
     * @param target = PAN_CtlPoint that is used for this methods calculations
     *
     * @return    the direction
     */
    public PAN_CtlPoint getProjectedEnd( PAN_CtlPoint target ){
        // End and mid return the same direction as the start.
        return getProjectedStart( target );
    } // end of PmiSegment.getProjectedEnd( target )


    /**
     * Gets the direction of the segment
     *
     * @param target = PAN_CtlPoint that is used for this methods calculations
     *
     * @return    the direction of this segment
     */
    public PAN_CtlPoint getProjectedMid( PAN_CtlPoint target ){
        return getProjectedStart( target );
    } // end of PmiSegment.getProjectedMid( target )


    /**
     * Returns the distance between the two end points of the segment
     */
    public double getArcLength( ){
        // For example, (0,0,0) and (3,4,0) are 5 apart.
        return ends[ 0 ].distanceFrom( ends[ 1 ] );
    } // end of PmiSegment.getLength()


    /**
     * Will do the appropriate call-back to a customized visitor
     * @param visitor PmiVisitor
     */
    public void accept( final PmiVisitor visitor )
    {
        // A null visitor is ignored here, whereas the other primitives call it unchecked.
        if ( visitor != null )
            visitor.visit( this );
    } // end of PmiSegment.accept( visitor )


    /**
     * Always return false because a line is not solid
     */
    public boolean isSolid( ){ return false; }


    /*
        Reads in the segment and creates the 2 points which make up the segment

        @param cis - on Stream Records to read from
    */
    public boolean load( ConvertedInputStream cis ) throws IOException
    {

        if ( !super.load( cis ) )
            return false;
        else
        {
            // Stream layout after the base data: start point, then end point. The current ends
            // serve as read targets.
            ends[ 0 ] = cis.readPoint( ends[ 0 ] );
            ends[ 1 ] = cis.readPoint( ends[ 1 ] );

            return true;

        } // end of if-else

    } // end of PmiSegment.read( cis )


    /**
     * Returns the type of this primitive
     */
    public int getPrimitiveType( ){
        return 1;
    } // end of PmiSegment.getType()

} // end of PmiSegment
