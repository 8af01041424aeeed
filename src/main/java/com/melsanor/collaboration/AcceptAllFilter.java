/*
 * Entity filter whose ok method returns true for every entity, so it never excludes anything.
 */
package com.melsanor.collaboration;

import com.melsanor.jvue3d.EntityFilter;
import com.melsanor.jvue3d.VueEntity;

class AcceptAllFilter
    implements EntityFilter
{
    private final HoverablePanel owner;

    AcceptAllFilter(HoverablePanel owner)
    {
        this.owner = owner;
    }

    public boolean ok(VueEntity entity)
    {
        return true;
    }
}
