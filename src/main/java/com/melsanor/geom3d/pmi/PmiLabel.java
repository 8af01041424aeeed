package com.melsanor.geom3d.pmi;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.io.ConvertedInputStream;

import java.io.IOException;

//=========================================================================
/**
 * The PMI label primitive used for PMI text labels.
 */
public class PmiLabel extends Primitive
{
    /**
     * These three points are replaced by new ones on each read(), not filled in place.
     */
    private PAN_CtlPoint center;     // The center of the label
    private PAN_CtlPoint axis;       // The axis of the label
    private PAN_CtlPoint reference;  // A reference point of the label

    private int    index;      // An integer value read with the label

    private double factor;     // A double that is used as a factor in
                               // the length of the label's axis

    //---------------------------------------------------------------------

    /**
     * The No-arg constructor is used by the PrimitiveFactory to create
     * instances which are initilized by reading from the input stream.
     */
    public PmiLabel( )
    {
        center    = new PAN_CtlPoint( );
        axis      = new PAN_CtlPoint( );
        reference = new PAN_CtlPoint( );

        index  = 0;
        factor = 0.0;
    }//  end of PmiLabel.PmiLabel()


    //---------------------------------------------------------------------
    /**
     * The copy constructor of the PmiLabel class.
     */

    public PmiLabel( PmiLabel label )
    {
        // The copy shares the three point objects with label rather than duplicating them. The
        // getters copy into a target, so they do not hand these objects out.
        super( label );

        center    = label.center;
        axis      = label.axis;
        reference = label.reference;

        index  = label.index;
        factor = label.factor;

    } // end of PmiLabel.PmiLabel( PmiLabel )


    //---------------------------------------------------------------------
    /**
     * Returns a copy of this PmiLabel.
     */
    public Primitive copy( ) {
        return new PmiLabel( this );
    } // end of PmiLabel.copy()


    /**
    * Returns an array of two PAN_CtlPoint objects that are at the ends of this label
    */
    public PAN_CtlPoint[] getPoints( ){
        // ends[0] is center + axis/2 and ends[1] is center − axis/2. For example, center (0,0,0) and
        // axis (2,0,0) give (1,0,0) and (−1,0,0).
        PAN_CtlPoint[] ends = new PAN_CtlPoint[ 2 ];

        ends[ 0 ] = new PAN_CtlPoint( center );
        ends[ 0 ].x += .5 * axis.x;
        ends[ 0 ].y += .5 * axis.y;
        ends[ 0 ].z += .5 * axis.z;

        ends[ 1 ] = new PAN_CtlPoint( center );
        ends[ 1 ].x -= .5 * axis.x;
        ends[ 1 ].y -= .5 * axis.y;
        ends[ 1 ].z -= .5 * axis.z;

        return ends;
    } // end of PmiLabel.getPoints()


    /**
     * A PmiLabel only has one point
     */
    public int getPointCount( ) {
        return 1;
    } // end of PmiLabel.getPointCount()


    /**
     * 'Sub-entites' are not instantiated for PmiLabel object
     */
    public int getSubCount( ) {
        return 0;
    } // end of PmiLabel.getSubCount()


    /**
     * A PmiLabel has only one primitive in the shape's array, and so has
     * only one index, which is:
     *
     *    { 0 }
     */
    public int[] getEdgeIndices( ) {
        return new int [ ] { 0 };
    } // end of PmiLabel.getEdgeIndices()


    //----------------------------------------------------------------------
    /**
     * The center point of the label
     */
    public PAN_CtlPoint getCenterPoint( PAN_CtlPoint target )
    {

        target = ( target == null ) ? new PAN_CtlPoint( ) : target;

        target.setPoint( center );

        return target;

    } // end of PmiLabel.getCenterPoint( target )


    /**
     * The axis of the label primitive
     */
    public PAN_CtlPoint getAxis( PAN_CtlPoint target )
    {

        target = ( target == null ) ? new PAN_CtlPoint( ) : target;

        target.setPoint( axis );

        return target;

    } // end of PmiLabel.getAxis( target )

    //-----------------------------------------------------------------------------
    public void accept( PmiVisitor visitor )
    {
        visitor.visit( this );
    }//end of accept( visitor )


    /**
     * Always return 'false' since this a PMI primitive which is not
     * three-dimensional and as such is not solid
     */
    public boolean isSolid( ) {
        return false;
    } // end of PmiLabel.isSolid()


    //---------------------------------------------------------------------
    /**
     * The reference point of the label primitive
     */
    public PAN_CtlPoint getReference( PAN_CtlPoint target )
    {

        target = ( target == null ) ? new PAN_CtlPoint( ) : target;

        target.setPoint( reference );

        return target;

    } // end of PmiLabel.getReference( target )


    /**
     * Index
     */
    public int getLabelIndex( ) {
        return index;
    }//end of getLabelIndex()


    /**
     * Axis factor
     */
    public double getFactor( ) {
        return factor;
    }//end of getFactor()


    /**
     * Gets the length of the axis
     *
     * @return   the length of the axis
     */
    public double getAxisLength2( )
    {
        // Returns the same value as getLength(): the plain norm of the axis.
        return axis.norm( );
    } // end of PmiLabel.getAxisLength2()


    /**
     * Gets the scaled length, which is the factor times the norm of the axis
     *
     * @return  the scaled length
     */
    public double getScaledLength( )
    {
        // For example, an axis norm of 3 and a factor of 0.5 give 1.5.
        return axis.norm( ) * factor;
    } // end of PmiLabel.getScaledLength()


    /**
     * Gets the center point
     */
    public PAN_CtlPoint getStartPoint( PAN_CtlPoint target )
    {
        // Unlike getCenterPoint, the start, end and mid getters need a non-null target; all three
        // return the center.
        target.setPoint( center );

        return target;
    } // end of PmiLabel.getStartPoint()


    /**
     * Gets the center point
     */
    public PAN_CtlPoint getEndPoint( PAN_CtlPoint target )
    {
        target.setPoint( center );

        return target;
    } // end of PmiLabel.getEndPoint()


    /**
     * Gets the center point
     */
    public PAN_CtlPoint getMidPoint( PAN_CtlPoint target )
    {
        target.setPoint( center );

        return target;
    } // end of PmiLabel.getMidPoint()


    /**
     * Gets the axis of the label
     */
    public PAN_CtlPoint getProjectedStart( PAN_CtlPoint target )
    {
        // The projected getters return the axis vector itself, not a point on the label.
        target.setPoint( axis );

        return target;
    } // end of PmiLabel.getProjectedStart()


    /**
     * Gets the axis of the label
     */
    public PAN_CtlPoint getProjectedEnd( PAN_CtlPoint target )
    {
        target.setPoint( axis );

        return target;
    } // end of PmiLabel.getProjectedEnd()


    /**
     * Gets the axis of the label
     */
    public PAN_CtlPoint getProjectedMid( PAN_CtlPoint target )
    {
        target.setPoint( axis );

        return target;
    } // end of PmiLabel.getProjectedMid()


    /*
     * Copies the axis into the target point; the source point is not used.
     *
     * @param source point that is not used.
     * @param target point that receives the axis.
     *
     * @return the target point
     */
    private PAN_CtlPoint copyAxis( PAN_CtlPoint source, final PAN_CtlPoint target )
    {
        // source is ignored; only target is written.
        target.setPoint( axis );

        return target;

    } // end of PmiLabel.copyAxis( source, target )


    //-----------------------------------------------------------------------------
    public boolean load( ConvertedInputStream cis ) throws IOException
    {
        // Stream layout after the base data: center, axis, reference (3 points), then the index
        // (int) and the factor (double).
        if ( !super.load( cis ) )
            return false;

        // Read the center, the axis and the reference point

        center    = cis.readPoint( );
        axis      = cis.readPoint( );
        reference = cis.readPoint( );

        index  = cis.readInt( );
        factor = cis.readDouble( );

        return true;

    } // end of PmiLabel.read( cis )


    /**
     * Returns the axis length of this label primitive and this 'axis length'
     * is actually the label text size
     */
    public double getArcLength( ){
        return axis.norm( );
    } // end of PmiLabel.getLength()


    /**
     * Returns the type of this primitive
     */
    public int getPrimitiveType( ){
        return 8;
    } // end of PmiLabel.getType()

} // end of PmiLabel
