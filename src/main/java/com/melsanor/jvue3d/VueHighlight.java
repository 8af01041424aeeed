package com.melsanor.jvue3d;

/**
 * The highlights of a model.
 */
public interface VueHighlight
{
    /** The highlights of the entity and its descendants, of the whole model when null. */
    public HighlightOptions[] getHighlightOptions( VueEntity entity );

    /** Outputs the facets of the highlight to the faceter; false when nothing was output. */
    public boolean outputHighlight( HighlightOptions options, Faceter faceter );
}
