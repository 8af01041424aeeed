package com.melsanor.jvue3d.common;

import com.melsanor.jvue3d.VueEntity;
import com.melsanor.jvue3d.VueSelector;

/**
 * The selection of a model; a change is reported as event 9 with the selected entities.
 */
class SelectorImpl implements VueSelector
{
    private final AbstractVueModel model;
    private VueEntity[] selection;

    SelectorImpl(AbstractVueModel model)
    {
        this.model = model;
    }

    public synchronized VueEntity[] get()
    {
        return selection == null ? null : selection.clone();
    }

    public void set(VueEntity[] entities)
    {
        synchronized (this)
        {
            // Null and empty both clear the selection; otherwise the array is copied, so later
            // writes by the caller do not reach it.
            selection = entities == null || entities.length == 0 ? null : entities.clone();
        }
        // Fired after the lock is released, with a fresh copy (null when cleared).
        model.fireEvent(9, get(), null);
    }

    public synchronized int count()
    {
        return selection == null ? 0 : selection.length;
    }

    /** Empties the selection without an event. */
    synchronized void clearSelection()
    {
        selection = null;
    }
}
