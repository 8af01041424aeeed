package com.melsanor.jvue3d;

import com.melsanor.core.PAN_CtlPoint;

/**
 * A section plane on entities: the plane, which side stays (front: the side the normal points
 * to), whether the cut edges and the cut faces are shown, and whether the plane is drawn.
 */
public interface SectioningOptions
{
    public boolean getOptionShowFront();

    public void setOptionShowFront( boolean show );

    public boolean getOptionShowBack();

    public void setOptionShowBack( boolean show );

    public boolean getOptionShowEdges();

    public void setOptionShowEdges( boolean show );

    /** Whether the section also applies to entities that inherit it. */
    public boolean getOptionCreateSection();

    public void setOptionCreateSection( boolean create );

    /**
     * The cut faces; getOptionShowEdges covers the cut edges.
     */
    public boolean getOptionShowShadedSection();

    public void setOptionShowShadedSection( boolean show );

    public boolean getOptionShowPlane();

    /**
     * Whether the plane itself is drawn, apart from the cut.
     */
    public void setOptionShowPlane( boolean show );

    public PAN_CtlPoint getPlaneOrigin( PAN_CtlPoint p );

    public void setPlaneOrigin( PAN_CtlPoint p );

    /**
     * The normal decides which side is the front, so reversing it swaps what the front and back
     * options keep.
     */
    public PAN_CtlPoint getPlaneNormal( PAN_CtlPoint p );

    public void setPlaneNormal( PAN_CtlPoint p );

    public boolean isEnabled();

    public void enable( boolean enabled );

    /** The entities the section applies to. */
    public VueEntity[] getEntities();
}
