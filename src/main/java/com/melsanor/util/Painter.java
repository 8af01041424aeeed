package com.melsanor.util;

import com.melsanor.core.RenderOptions;

import java.awt.Graphics;

/** Paints beneath and above the content of a component (its background image, say). */
public interface Painter {
    /**
     * Called before the content is painted, so what it draws lies beneath.
     */
    void prePaint(Graphics g);

    /**
     * Called after the content, so what it draws lies on top.
     */
    void postPaint(Graphics g);

    /** The options the content is rendered with, or null. */
    RenderOptions getRenderOptions();
}
