/*
 * Holds the flags and the cutting plane of a section together with the entities it applies to. The
 * plane getters return copies, and the setters store copies. Equality and hashing use the flags
 * and the plane only. This lets retrieveSectioning report two identical sections on different
 * entities once.
 */
package com.melsanor.jvue3d.common;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.jvue3d.SectioningOptions;
import com.melsanor.jvue3d.VueEntity;

/**
 * Section options; by default the front side is kept with its cut edges, the plane not drawn.
 */
class SectioningOptionsImpl implements SectioningOptions
{
    private boolean front = true;
    private boolean back;
    private boolean edges = true;
    private boolean create;
    private boolean shaded;
    private boolean plane;
    private boolean enabled = true;
    private PAN_CtlPoint origin;
    private PAN_CtlPoint normal;
    /**
     * Set only by the constructor, and null when the no-argument constructor is used; no setter
     * replaces it.
     */
    private VueEntity[] entities;

    SectioningOptionsImpl()
    {
    }

    SectioningOptionsImpl(VueEntity[] entities)
    {
        this.entities = entities;
    }

    public boolean getOptionShowFront()
    {
        return front;
    }

    public void setOptionShowFront(boolean show)
    {
        front = show;
    }

    public boolean getOptionShowBack()
    {
        return back;
    }

    public void setOptionShowBack(boolean show)
    {
        back = show;
    }

    public boolean getOptionShowEdges()
    {
        return edges;
    }

    public void setOptionShowEdges(boolean show)
    {
        edges = show;
    }

    public boolean getOptionCreateSection()
    {
        return create;
    }

    public void setOptionCreateSection(boolean create)
    {
        this.create = create;
    }

    public boolean getOptionShowShadedSection()
    {
        return shaded;
    }

    public void setOptionShowShadedSection(boolean show)
    {
        shaded = show;
    }

    public boolean getOptionShowPlane()
    {
        return plane;
    }

    public void setOptionShowPlane(boolean show)
    {
        plane = show;
    }

    public PAN_CtlPoint getPlaneOrigin(PAN_CtlPoint p)
    {
        return copy(origin, p);
    }

    public void setPlaneOrigin(PAN_CtlPoint p)
    {
        // Stores a copy, so later changes to the caller's point do not move the plane.
        origin = p == null ? null : new PAN_CtlPoint(p);
    }

    public PAN_CtlPoint getPlaneNormal(PAN_CtlPoint p)
    {
        return copy(normal, p);
    }

    public void setPlaneNormal(PAN_CtlPoint p)
    {
        normal = p == null ? null : new PAN_CtlPoint(p);
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void enable(boolean enabled)
    {
        this.enabled = enabled;
    }

    public VueEntity[] getEntities()
    {
        return entities;
    }

    private static PAN_CtlPoint copy(PAN_CtlPoint from, PAN_CtlPoint to)
    {
        // An unset point yields null even when a target is passed; otherwise the target, or a new
        // point, receives the copy.
        return from == null ? null : to == null ? new PAN_CtlPoint(from) : to.setPoint(from);
    }

    /** Same flags and plane (the entities are not compared). */
    public boolean equals(Object o)
    {
        if (!(o instanceof SectioningOptions))
            return false;
        SectioningOptions s = (SectioningOptions) o;
        // Reads the other object through the interface getters, so an equal object of another
        // SectioningOptions implementation also matches.
        return front == s.getOptionShowFront() && back == s.getOptionShowBack() && edges == s.getOptionShowEdges()
                && create == s.getOptionCreateSection() && shaded == s.getOptionShowShadedSection()
                && plane == s.getOptionShowPlane() && enabled == s.isEnabled()
                && same(origin, s.getPlaneOrigin(null)) && same(normal, s.getPlaneNormal(null));
    }

    private static boolean same(PAN_CtlPoint a, PAN_CtlPoint b)
    {
        return a == null ? b == null : a.equals(b);
    }

    public int hashCode()
    {
        // Mixes only origin and normal, which equals also compares, so equal options always hash
        // alike; options differing only in flags share a hash.
        return (origin == null ? 0 : origin.hashCode()) ^ (normal == null ? 0 : normal.hashCode());
    }
}
