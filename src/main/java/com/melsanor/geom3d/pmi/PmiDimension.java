package com.melsanor.geom3d.pmi;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.io.ConvertedInputStream;

import java.io.IOException;

//============================================================================
public class PmiDimension extends Primitive
{
    /**
     * Null unless read() saw a flag of 1 followed by a type the factory knows.
     */
    private Primitive child;

    //---------------------------------------------------------------------

    // The No-arg constructor is used by the PrimitiveFactory to instantiate the
    // class that will read from the stream.

    public PmiDimension( ) {
        child = null;
    }//end of PmiDimension.PmiDimension()


    //---------------------------------------------------------------------

    public PmiDimension( PmiDimension pmiDim )
    {
        super( pmiDim );

        // The child is copied through its own copy(), so the two dimensions never share a child.
        if ( pmiDim.child != null )
            child = pmiDim.child.copy( );

    } // end of PmiDimension( PmiDimension )


    //---------------------------------------------------------------------

    /**
     * Returns the copy of this object
     */
    public Primitive copy( ){
        return new PmiDimension( this );
    } // end of PmiDimension.copy()


    //---------------------------------------------------------------------
    /**
     * Reads in the parameters that describe this dimension primitive. The
     * child dimension 'flag' is read first; only a value of 1 means that a
     * child follows. If there is a child, the value that specifies what type
     * of child it is gets read, then the read(cis) method of that child
     * object is called.
     */
    public boolean load(  ConvertedInputStream cis ) throws IOException
    {

        // Stream layout after the base data: an int flag; only when it is 1, an int child type
        // follows and then the child's own data.
        if ( !super.load( cis ) )
            return false;
        else
        {
            // Set flag to true
            boolean childRead = true;

            //----------------------------------------------------
            // The first value read is the nChildern value
            //----------------------------------------------------
            if ( cis.readInt( ) == 1 )
            {
                //----------------------------------------------------
                // The second value read in is the type of the child of
                //   the dimension entity
                //----------------------------------------------------
                final int type = cis.readInt( );

                //
                // Read in the child object (depending on the type from the object)
                // and return false if the specialized reading class could not be
                // instantiated and set up to read in the special primitive.
                //
                child = new PrimitiveFactory( ).getPrimitive( type );
                // An unknown type leaves child null and returns false, with the stream positioned
                // right after the type int.
                if ( child != null )
                {
                    // child is kept even when its read fails, so getChild() can return a partly
                    // read child after a false result.
                    childRead = child.load( cis );
                }//end of if-then
                else
                    childRead = false;

            }// end of if

            return childRead;

            } // end of if-else

    } // end of PmiDimension.read( cis )


    /**
     * Returns zero to indicate
     * the absense of sub-entity objects.
     */
    public int getSubCount( ) {
        return 0;
    } // end of PmiDimension.getSubCount()


    /**
     * Returns zero (0) as there are no points or vertices of the Dimension Primitive
     */
    public int getPointCount( ) {
        return 0;
    } // end of PmiDimension.getPointCount()


    /**
     * Returns the type of this entity (which is 10)
     */
    public int getPrimitiveType( ){
        return 10;
    } // end of PmiDimension.getType()


    /**
     * Since a dimension primitive has no points or vertices, returns an
     * empty array
     */
    public PAN_CtlPoint[] getPoints( ){
        // The child's geometry is not reflected here; reach it through getChild().
        return new PAN_CtlPoint[ 0 ];
    } // end of PmiDimension.getPoints()


    /**
     * Since the dimension primitive has no points, returns an array with
     * no indices (has a 0 length)
     */
    public int[] getEdgeIndices( ) {
        return new int[ 0 ];
    } // end of PmiDimension.getEdgeIndices()


    /**
     * Always returns 0.0 for the dimension
     */
    public double getArcLength( ) {
        return 0.0;
    } // end of PmiDimension.getLength()


    /**
     * Will do the appropriate call-back to a customized visitor
     * @param visitor PmiVisitor
     */
    public void accept( PmiVisitor visitor ) {
        visitor.visit( this );
    } // end of PmiDimension.accept( )


    /**
     * Always is not solid
     */
    public boolean isSolid( ) {
        return false;
    } // end of PmiDimension.isSolid()


    /**
     * Returning the child of this dimension
     */
    public Primitive getChild( ) {
        return child;
    } // end of PmiDimension.getChild()

} // end of PmiDimension
