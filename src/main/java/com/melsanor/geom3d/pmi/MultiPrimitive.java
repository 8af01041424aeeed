package com.melsanor.geom3d.pmi;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.io.ConvertedInputStream;

import java.io.IOException;

//=========================================================================
/**
 * A rather anonymous multi-primitive which can be labled as being 'visible'
 * or not.
 */
public class MultiPrimitive extends Primitive
{
    private PAN_CtlPoint point;
    private int    index;
    private boolean visible;

    /**
     * Creates a visible multi primitive.
     */
    public MultiPrimitive( )
    {
        // The no-arg form, which the factory uses, creates a visible instance.
        this( true );

    } // end of MultiPrimitive.MultiPrimitive()


    //---------------------------------------------------------------------

    /**
     * Creates a multi primitive with the given visibility.
     */
    public MultiPrimitive( boolean visible )
    {
        point   = null;
        index   = 0;
        // visible is never read from the stream; only the constructor or setVisible sets it.
        this.visible = visible;

    } // end of MultiPrimitive.MultiPrimitive( visible )

    /**
     * The copy constructor of the multi primitive.
     */
    public MultiPrimitive( MultiPrimitive multi )
    {
        super( multi );

        // The copy gets its own point object. index and visible are carried over.
        point  = new PAN_CtlPoint( multi.point );
        index  = multi.index;
        visible = multi.visible;

    } // end of MultiPrimitive.MultiPrimitive( multi )


    //---------------------------------------------------------------------
    /**
     * Returns the copy of this Primitive
     */
    public Primitive copy( ){
        return new MultiPrimitive( this );
    } // end of MultiPrimitive.copy()


    //---------------------------------------------------------------------
    /**
     * Reads in this primitive from the input stream.
     */
    public boolean load( ConvertedInputStream cis ) throws IOException
    {
        if ( !super.load( cis ) )
            return false;
        else
        {
            // The existing point, null on the first read, serves as the read target. Layout after
            // the base data: one point, then one int.
            point = cis.readPoint( point );
            index = cis.readInt( );

            return true;

        } // end of if-else

    } // end of MultiPrimitive.read( cis )


    //---------------------------------------------------------------------
    /**
     * Returns the point of this primitive.
     */
    public PAN_CtlPoint getPoint( ){
        // Returns the live point, not a copy; null before read().
        return point;
    } // end of MultiPrimitive.getPoint()


    //---------------------------------------------------------------------
    /**
     * Returns the index, which is not used??
     */
    public int getIndex( ){
        return index;
    } // end of MultiPrimitive.getIndex()


    /**
     * Returns zero to indicate
     * the absense of sub-entity objects.
     */
    public int getSubCount( ){
        return 0;
    } // end of MultiPrimitive.getSubCount()


    /**
     * Returns zero (0) as there are no points or vertices of this Primitive
     */
    public int getPointCount( ){
        return 0;
    } // end of MultiPrimitive.getPointCount()


    /**
     * Returns the type of this entity (which is 7)
     */
    public int getPrimitiveType( ){
        return 7;
    } // end of MultiPrimitive.getType()


    /**
     * Since a multi primitive has no points or vertices, returns an empty
     * array
     */
    public PAN_CtlPoint[] getPoints( ){
        return new PAN_CtlPoint[ 0 ];
    } // end of MultiPrimitive.getPoints()


    /**
     * Since the multi primitive has no edges or points, returns an array with
     * no indices (has a 0 length)
     */
    public int[] getEdgeIndices( ) {
        return new int[ 0 ];
    } // end of MultiPrimitive.getEdgeIndices()


    /**
     * Always returns 0.0 for the multi primitive
     */
    public double getArcLength( ) {
        return 0.0;
    } // end of MultiPrimitive.getLength()


    /**
     * Will do the appropriate call-back to a customized visitor
     * @param visitor PmiVisitor
     */
    public void accept( PmiVisitor visitor ) {
        visitor.visit( this );
    } // end of MultiPrimitive.accept( )


    /**
     * Always is not solid
     */
    public boolean isSolid( ) {
        return false;
    } // end of MultiPrimitive.isSolid()


    /**
     * Returns a flag that indicates whether or not this multi-point
     * is 'visible'.
     */
    public boolean isVisible( ) {
        return this.visible;
    } // end of MultiPrimitive.isVisible()


    /**
     * Package-private, so visibility can only be changed from within this package after
     * construction.
     */
    void setVisible( final boolean val ) {
        this.visible = val;
    } // end of MultiPrimitive.setVisible()


} // end of MultiPrimitive
