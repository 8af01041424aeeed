package com.melsanor.jvue3d;

import com.melsanor.geom3d.Tessellator;

/**
 * Manages section planes on model entities. The edge and face getters return new entities holding
 * the computed section geometry.
 */
public interface VueSectioning
{
    /**
     * Applies a section.
     * @param so The section specification
     */
    public void setSectioning( SectioningOptions so );

    /**
     * Retrieves the section.
     * @param components The entities to query
     * @return The current section
     */
    public SectioningOptions getSectioning( VueEntity[] components );
    

    /**
     * Retrieves the section(s).
     * @param components The entities to query
     * @return The current section(s)
     */
    public SectioningOptions[] retrieveSectioning( VueEntity[] components );
        

    /**
     * Clears any sections currently in operation.
     * @param components The entities to clear
     */
    public void clearSectioning( VueEntity[] components );

    /**
     * Gets the edges of the sections that are clipping the given entity.
     * @param components The entity to section
     * @param so The section specification
     * @param renderWhileComputing See getShadedSection for explanation
     * @return The section edges
     */
    public VueEntity getSectionEdges( VueEntity components, SectioningOptions so, boolean renderWhileComputing );

    /**
     * Gets the faces of the sections that are clipping the given entity.
     * @param components The entity to section
     * @param so The section specification
     * @param renderWhileComputing If true, and this takes a significant amount of time to compute,
     *   then a way to render it is provided even while it is being computed.
     * @param tessellator The tessellator to use
     * @return The geometry to render for the shaded section
     */
    public VueEntity getShadedSection( VueEntity components, SectioningOptions so, boolean renderWhileComputing, Tessellator tessellator );

    /**
     * Gets the area of the shaded section for the given face.
     * @param face The face to get the area for
     * @return The area that was computed for the given face
     */
    public double getShadedFaceArea( VueEntity face );

}
