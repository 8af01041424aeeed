/*
 * Holds an immutable line appearance (color, width and visibility) set once in the constructor and
 * read through getters; the given PMIRenderVisitor is kept alongside it.
 */
package com.melsanor.jvue3d.gl;

import java.awt.Color;

class LineStyle
{
    private final Color color;
    private final double width;
    private final boolean visible;
    private final PMIRenderVisitor visitor;
    
    public LineStyle(PMIRenderVisitor visitor, Color color, double width, boolean visible)
    {
        this.visitor = visitor;
        this.color = color;
        this.width = width;
        this.visible = visible;
    }
    public boolean isVisible()
    {
        return visible;
    }
    public Color getColor()
    {
        return color;
    }
    public double getWidth()
    {
        return width;
    }
}
