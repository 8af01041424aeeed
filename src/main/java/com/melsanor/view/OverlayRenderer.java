package com.melsanor.view;

/** Draws over a 3D view, with the view's GL context current. */
public interface OverlayRenderer
{
    /**
     * Called at each repaint, after the model, until the overlay is removed.
     */
    void render();
}
