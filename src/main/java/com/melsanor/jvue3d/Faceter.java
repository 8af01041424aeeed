package com.melsanor.jvue3d;

import java.awt.Color;
import java.util.Enumeration;

/**
 * Receives the facets of highlighted entities (VueHighlight.outputHighlight) and draws them.
 */
public interface Faceter
{
    /** Outputs PAN_CtlPoints as points. */
    public boolean addPoints( Enumeration points );

    /** Outputs PAN_CtlPoints as one connected line. */
    public boolean addPolyline( Enumeration points );

    /** Outputs segments, each a PAN_CtlPoint[2]. */
    public boolean addLines( Enumeration segments );

    /** Outputs triangles, each a PAN_CtlPoint[2][3]: the corners, then their normals. */
    public boolean addTriangles( Enumeration triangles );

    /** Sets the colour of what follows. */
    public boolean setColor( Color color );

    /** True when the faceter takes world coordinates (entity transforms applied). */
    public boolean isOutputTransformed();

    /** Lets the faceter output the entity itself; false when it leaves that to the caller. */
    public boolean outputHighlight( VueEntity entity, HighlightOptions options );
}
