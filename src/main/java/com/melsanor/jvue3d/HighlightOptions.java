package com.melsanor.jvue3d;

/**
 * One highlight: the entities shown in a colour (RGB), optionally only the sub-entities of the
 * types in the topological filter (null: all).
 */
public class HighlightOptions
{
    private final VueEntity[] m_entities;
    private final int m_color;
    private final int[] m_filter;

    public HighlightOptions( VueEntity[] entities, int color, int[] topologicalFilter )
    {
        // The arrays are kept as given, not copied, so later changes by the caller show through.
        m_entities = entities;
        m_color = color;
        m_filter = topologicalFilter;
    }

    public VueEntity[] getEntities()
    {
        return m_entities;
    }

    public int getHighlightColor()
    {
        return m_color;
    }

    public int[] getTopologicalFilter()
    {
        return m_filter;
    }

    /** True while one of its entities is shown. */
    public boolean isEnabled()
    {
        // A null or empty entity array is never enabled; the loop stops at the first visible
        // entity.
        for ( int i = 0; m_entities != null && i < m_entities.length; i++ )
            if ( Vue3DUtil.isEntityVisible( m_entities[i] ) )
                return true;
        return false;
    }
}
