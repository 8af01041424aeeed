package com.melsanor.view;

/** Told when the view of a ViewContainer changes (camera, extents). */
public interface ViewChangeListener
{
    /**
     * Called after each camera or extents change of the view.
     */
    void viewChanged();
}
