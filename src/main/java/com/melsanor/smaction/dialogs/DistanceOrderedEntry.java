/*
 * Orderable entry that compares bounding ranges by the distance of their centers from a reference
 * origin, carrying an index back to its source.
 */
package com.melsanor.smaction.dialogs;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.util.Orderable;


class DistanceOrderedEntry implements Orderable
{
    /**
     * Position of this range in the caller's own collection, kept so that the order can be mapped
     * back.
     */
    public int index;
    public PAN_CtlRange range;
    public PAN_CtlPoint origin;
    private final AssemblyExplodeDialog owner;
    
    public DistanceOrderedEntry(final AssemblyExplodeDialog owner, final int index, final PAN_CtlRange range, final PAN_CtlPoint origin) {
        this.owner = owner;
        this.index = index;
        this.range = range;
        this.origin = origin;
    }
    
    @Override
    public boolean le(final Orderable orderable) {
        // Both distances use this entry's origin, so entries being ordered must share the same
        // origin.
        final DistanceOrderedEntry distanceOrderedEntry = (DistanceOrderedEntry)orderable;
        // A null range sorts first; when both are null, le returns true.
        if (this.range == null || distanceOrderedEntry.range == null) {
            return this.range == null;
        }
        final double distanceFrom = this.range.center().distanceFrom(this.origin);
        final double distanceFrom2 = distanceOrderedEntry.range.center().distanceFrom(this.origin);
        // Equal distances are decided by radius, smaller first; for example, two centers 5 units
        // away with radii 1 and 2 order the radius-1 range first.
        if (distanceFrom == distanceFrom2) {
            return this.range.getRadius() <= distanceOrderedEntry.range.getRadius();
        }
        return distanceFrom < distanceFrom2;
    }
}
