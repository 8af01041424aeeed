package com.melsanor.jvue3d.gl;

import com.melsanor.core.RenderOptions;
import com.melsanor.util.Painter;

import java.awt.Component;
import java.awt.Graphics;

import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLCanvas;
import javax.media.opengl.GLEventListener;

/**A GLCanvas that allows a Painter object to render an underlying background image.
 * This component can also share an OpenGL context with another GLCanvas.
 */
public class PaintableGLCanvas extends GLCanvas
    implements RenderOptionsSource
{
    private GLEventListener glListener = null;
    private Painter painter;
    private boolean removed = false;
    
    /**Creates a PaintableGLCanvas object.
     * 
     */
    public PaintableGLCanvas()
    {
        this(null,null);
    }
    
    /**Creates a PaintableGLCanvas object.
     * @param component the PaintableGLCanvas object to share an OpenGL context with (can
     * have OpenGL display lists shared, but must be created by the same device.
     * @param painter the Painter object to render the background.
     */
    public PaintableGLCanvas(Component component, Painter painter)
    {
        // Passing the other drawable's context makes this canvas share its GL objects, such as
        // display lists; the component must be a GLAutoDrawable or the cast fails.
        super (null,
            null,
            component != null ? ((GLAutoDrawable)component).getContext() : null,
            null);
        this.painter = painter;
        // A shared PaintableGLCanvas also supplies its listener, through forwarding, so both
        // canvases draw the same content.
        if(component instanceof PaintableGLCanvas)
            addGLEventListener(new ForwardingGLListener(this,(PaintableGLCanvas)component));
    }

    public void addNotify()
    {
        super.addNotify();
        if(removed)
        {
            // After re-adding to a container, the drawable is kept unrealized until the first
            // paint with a listener realizes it again.
            getContext().getGLDrawable().setRealized(false);
        }
    }
    public void removeNotify()
    {
        super.removeNotify();
        // This flag ties removeNotify, addNotify and paintContent together; it is cleared only
        // when content is painted.
        removed = true;
    }
    
    public void paint(Graphics g)
    {
        if(painter != null)
        {
            try
            {
                painter.prePaint(g);
                paintContent(g);
            }
            finally
            {
                // The clip is reset before postPaint so the painter is not limited by any clip set
                // during painting.
                g.setClip(null);
                painter.postPaint(g);
            }
        }
        else
        {
            paintContent(g);
        }
    }

    /**Content is painted only if listener is installed.
     * If removed from and then added back to a container, we need
     * to tell the native OpenGL layer that its rendering context is
     * valid again.
     */
    private void paintContent(Graphics g)
    {
        if (glListener != null)
        {
            if(removed)
            {
                // The drawable is realized again only when it will really render, so a canvas
                // without a listener stays unrealized.
                removed = false;
                getContext().getGLDrawable().setRealized(true);
            }
            super.paint(g);
        }
        else
        {
            // With no listener there is nothing to render, so the background colour is painted
            // instead of GL output.
            g.setColor(getBackground());
            g.fillRect(0,0,getWidth(),getHeight());
        }
    }
    
    /**Returns the render options of the painter, or null if there is no painter.
     * @return render options of the painter, or null if none.
     */
    public RenderOptions getRenderOptions()
    {
        return painter != null ? painter.getRenderOptions() : null;
    }

    /**Add a GLEventListener to this drawable.  Any previous GLEventListener is removed.
     */
    public void addGLEventListener(GLEventListener listener)
    {
        // At most one listener is ever installed; the previous one is removed first.
        removeGLEventListener(glListener);
        super.addGLEventListener(listener);
        glListener = listener;
    }

    /**Remove a GLEventListener from this drawable.
     */
    public void removeGLEventListener(GLEventListener listener)
    {
        if(listener != null)
        {
            // glListener is cleared only when it is the listener passed in; removing some other
            // listener leaves it as it is.
            if(glListener == listener) glListener = null;
            super.removeGLEventListener(listener);
        }
    }

    static GLEventListener getListener(PaintableGLCanvas canvas)
    {
        return canvas.glListener;
    }
    
}
