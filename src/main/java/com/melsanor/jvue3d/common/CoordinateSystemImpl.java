/*
 * Keeps a model's coordinate systems in a Vector and remembers the active one by id rather than by
 * reference, so getActiveSystem finds it by a linear search on each call. add, set and
 * setActiveSystem each notify the model with event 21.
 */
package com.melsanor.jvue3d.common;

import com.melsanor.core.CoordinateSystem;
import com.melsanor.jvue3d.VueCoordinateSystem;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The coordinate systems of a model; changes are reported as event 21.
 */
class CoordinateSystemImpl implements VueCoordinateSystem
{
    private final AbstractVueModel model;
    private final Vector systems = new Vector();
    /**
     * -1 is the value when no id is given; getActiveSystem then returns null unless some system
     * reports id -1.
     */
    private int activeId = -1;

    CoordinateSystemImpl(AbstractVueModel model)
    {
        this.model = model;
    }

    public void add(CoordinateSystem system)
    {
        systems.addElement(system);
        model.fireEvent(21, model, system);
    }

    public CoordinateSystem get(int index)
    {
        return index >= 0 && index < systems.size() ? (CoordinateSystem) systems.elementAt(index) : null;
    }

    public Enumeration get()
    {
        // Enumerates a clone, so an add or set made during the iteration does not change what the
        // caller sees.
        return ((Vector) systems.clone()).elements();
    }

    public void set(CoordinateSystem[] list, Integer active)
    {
        synchronized (systems)
        {
            systems.removeAllElements();
            for (int i = 0; list != null && i < list.length; i++)
                systems.addElement(list[i]);
            activeId = active == null ? -1 : active.intValue();
        }
        model.fireEvent(21, model, null);
    }

    /** The active system, null for the model's own axes. */
    public CoordinateSystem getActiveSystem()
    {
        for (int i = 0; i < systems.size(); i++)
            if (get(i).getID() == activeId)
                return get(i);
        return null;
    }

    public void setActiveSystem(int id)
    {
        activeId = id;
        model.fireEvent(21, model, getActiveSystem());
    }
}
