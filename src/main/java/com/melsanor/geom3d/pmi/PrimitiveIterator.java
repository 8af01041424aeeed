package com.melsanor.geom3d.pmi;

import com.melsanor.util.Messages;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * A helper class to make the table scooping easier.
 */
class PrimitiveIterator implements Enumeration
{
    // The table from which we are scooping
    private final PmiEntity table;

    // The primitive factory
    private PrimitiveFactory    source;

    // The current index to return for the next primitive
    private int                 index;

    // The number of primitives we expect to find in the table
    private final int           limit;

    //---------------------------------------------------------------------
    /**
     * Constructor for the primitives enumeration
     * @param table  the table that this enumeration will return 'scoops'
     *                  out of
     */
    public PrimitiveIterator( PmiEntity table,
                              PrimitiveFactory source,
                              int limit )
    {
        // index starts at 0 and only nextElement() advances it; limit is the number of table slots
        // this enumeration will try to read.
        this.table  = table;
        this.index  = 0;
        this.source = source;
        this.limit  = limit;
    } // end of PrimitiveIterator( table, source, limit )


    //---------------------------------------------------------------------


    /**
     * Returns true if there are more Primitive objects in the table.
     */
    public boolean hasMoreElements( ) {
        // A limit of zero or below yields an empty enumeration; otherwise slots 0 through limit-1
        // are offered in order.
        return ( limit > 0 ) && ( index < limit );
    } // end of PrimitiveIterator.hasMoreElements()


    /**
     * Returns the next Primitive in the enumeration of shapes
     * <br><br><b>Precondition:</b>           hasMoreElements() is true
     * @exception NoSuchElementException if there are no more primitives
     */
    public Object nextElement( ) throws NoSuchElementException
    {
        if ( !hasMoreElements() )
            throw new NoSuchElementException( "Out of enumeration scoop" );

        Primitive shape = null;

        if (index < limit)
        {
            // Reads the primitive at the current slot; index is not changed by this call.
            shape = PmiEntity.readPrimitiveOf( table, index, source, 0L, false );

            // index advances after every read, so an unreadable slot is passed over and the caller
            // receives null for it.
            ++index;
            if (shape == null)
            {
                Messages.error( "Unknown primitive in " +
                    "JVuePMI.PrimitivesEnumeration.nextElement" );
            }

            // Runs for both outcomes, so the table is handed null when the read failed.
            PmiEntity.setPrimitiveOf( table, shape );
        }

        return shape;
    } // end of PrimitiveIterator.nextElement( )

} // end of PrimitiveIterator
