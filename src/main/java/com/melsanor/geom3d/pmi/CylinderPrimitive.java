package com.melsanor.geom3d.pmi;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlPolygon;
import com.melsanor.io.ConvertedInputStream;

import java.io.IOException;
import java.util.Vector;

//============================================================================
public class CylinderPrimitive extends Primitive
{
    /**
     * Stays null until a read() finds a positive point count.
     */
    private PAN_CtlPolygon polygon;

    //---------------------------------------------------------------------

    // The No-arg constructor is used by the PrimitiveFactory to instantiate the
    // class that will read from the stream.

    public CylinderPrimitive( ) {
        polygon = null;
    }//end of CylinderPrimitive.CylinderPrimitive()


    //---------------------------------------------------------------------

    public CylinderPrimitive( CylinderPrimitive cyl )
    {
        // A null polygon stays null. Otherwise the copy gets its own PAN_CtlPolygon built from the
        // source.
        super( cyl );

        if( cyl.polygon != null )
            polygon = new PAN_CtlPolygon( cyl.polygon );

    } // end of CylinderPrimitive( CylinderPrimitive )


    //---------------------------------------------------------------------

    /**
     * Returns the copy of the cylinder
     * @return    copy of this Primitive
     *///---------------------------------------------------------------------
    public Primitive copy( ){
        return new CylinderPrimitive( this );
    } // end of CylinderPrimitive.copy()


    //---------------------------------------------------------------------
    /**
     * Reads how many points there are and then subsequently that many
     * individual points.
     *
     * @return false if the base data could not be read, true otherwise
     *
     * @param  cis reference to the input stream
     *///---------------------------------------------------------------------
    public boolean load( ConvertedInputStream cis )
        throws IOException
    {
        if ( !super.load( cis ) )
            return false;

        // A count of zero or below consumes nothing more, leaves any earlier polygon as it was,
        // and still returns true.
        final int dims = cis.readInt();

        if( dims > 0 )
        {
            //-------------------------------------
            // Read each point from the stream first,
            // reusing the existing points if any
            //------------------------------------

            PAN_CtlPoint[] oldPts = ( polygon != null ) ? polygon.points : null;
            // All points are read first. Existing point objects serve as read targets for the
            // first oldPts.length slots.
            Vector vecRead = new Vector( );
            for ( int i = 0; i < dims; ++i )
            {
                PAN_CtlPoint reuse =
                    ( oldPts != null && i < oldPts.length ) ? oldPts[ i ] : null;
                vecRead.addElement( cis.readPoint( reuse ) );

            }// end of for-loop

            // A reused polygon is grown to hold dims points rather than replaced.
            if( polygon == null )
            {

                polygon = new PAN_CtlPolygon( dims );

            } // end of if
            else
                polygon.ensureCapacity( dims );

            //-------------------------------------
            // Place each point into the polygon
            //------------------------------------

            PAN_CtlPoint[] arrPt = polygon.points;
            // arrPt is fetched after ensureCapacity, since that call may replace polygon.points.
            // The loop relies on the array holding at least dims slots.
            for ( int i = 0; i < dims; ++i )
            {
                 arrPt[ i ] = ( PAN_CtlPoint )vecRead.elementAt( i );

            }// end of for-loop
            // npoints marks the valid prefix; slots past it can still hold points from an earlier,
            // longer read.
            polygon.npoints = dims;

        }// end of if

        return true;
    }// end of CylinderPrimitive.read( cis )


    /**
     * Will return zero to indicate
     * the absense of sub-entity objects.
     */
    public int getSubCount( ){
        return 0;
    } // end of CylinderPrimitive.getSubCount()


    /**
     * Returns zero (0) as there are no points or vertices of the cylinder
     */
    public int getPointCount( ){
        // Stays 0 even after a read. The points are reachable only through getPolygon().
        return 0;
    } // end of CylinderPrimitive.getPointCount()


    /**
     * Returns the type of this entity (which is 9)
     */
    public int getPrimitiveType( ){
        return 9;
    } // end of CylinderPrimitive.getType()



    public PAN_CtlPoint[] getPoints()
    {

        return new PAN_CtlPoint[ 0 ];

    } // end of CylinderPrimitive.getPoints()


    public int[] getEdgeIndices() { return new int[ 0 ]; }// end of CylinderPrimitive.getEdgeIndices()


    /**
     * Always returns 0.0 for the cylinder
     */
    public double getArcLength( ){
        return 0.0;
    } // end of CylinderPrimitive.getLength()


    /**
     * Will do the appropriate call-back to a customized visitor
     * @param visitor PmiVisitor
     */
    public void accept( PmiVisitor visitor ) {
        visitor.visit( this );
    } // end of CylinderPrimitive.accept( )


    /**
     * Always return 'false' since a PMI cylinder primitive is not solid
     */
    public boolean isSolid( ){ return false; }


    /**
     * Returns the polygon read for this cylinder
     */
    public PAN_CtlPolygon getPolygon() {
        // Returns the live polygon, not a copy; null before any positive-count read.
        return polygon;
    } // end of CylinderPrimitive.getPolygon()

} // end of CylinderPrimitive
