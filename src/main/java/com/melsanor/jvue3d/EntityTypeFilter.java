package com.melsanor.jvue3d;

/**
 * Accepts the entities of one type (VueEntity.TYPE_...), or every entity when made without one.
 */
public class EntityTypeFilter implements EntityFilter
{
    private final int m_type;

    /** Accepts every entity. */
    public EntityTypeFilter()
    {
        this( VueEntity.TYPE_UNKNOWN );
    }

    public EntityTypeFilter( int type )
    {
        m_type = type;
    }

    public boolean ok( VueEntity entity )
    {
        // TYPE_UNKNOWN works as a wildcard, so no filter can select only entities of that type.
        return m_type == VueEntity.TYPE_UNKNOWN || entity.getType() == m_type;
    }
}
