package com.melsanor.jvue3d.gl;

import com.melsanor.core.RenderOptions;
import com.melsanor.util.Painter;

import java.awt.Component;
import java.awt.Graphics;

import javax.media.opengl.GLEventListener;
import javax.media.opengl.GLJPanel;

public class PaintableGLPanel extends GLJPanel
    implements RenderOptionsSource
{
    private GLEventListener glListener = null;
    private Painter painter;
    private PaintableGLPanel sharedPanel;
    private RenderOptions currentOptions = null;
    
    /**Creates a PaintableGLPanel object.
     * 
     */
    public PaintableGLPanel()
    {
        this(null,null);
    }
    
    /**Creates a PaintableGLPanel object.
     * @param component the PaintableGLPanel object whose GLEventListener is shared
     * and which paints the content of this panel.
     * @param painter the Painter object to render the background.
     */
    public PaintableGLPanel(Component component, Painter painter)
    {
        super (null, null, null);
        this.painter = painter;
        if(component instanceof PaintableGLPanel)
        {
            sharedPanel = (PaintableGLPanel)component;
            // The listener is copied once at construction, so a later change on the shared panel
            // is not seen here.
            this.glListener = sharedPanel.glListener;
        }
        // The panel takes focus on mouse press so it can receive keyboard input.
        addMouseListener(new FocusOnClickListener(this));
    }

    protected void paintComponent(Graphics g)
    {
    	if (painter != null)
        {
    	    try
            {
                painter.prePaint(g);
    	        if (sharedPanel != null)
    	        {
    	            // The shared panel renders into this panel's Graphics using this panel's
    	            // options, which it exposes through getRenderOptions while painting.
    	            sharedPanel.paintContent(g,getRenderOptions());
    	        }
    	        else
    	        {
    	            paintContent(g,null);
    	        }
            }
            finally
            {
                painter.postPaint(g);
            }
        }
        else
        {
	        if (sharedPanel != null) sharedPanel.paintContent(g,getRenderOptions());
	        else paintContent(g,null);
        }        
    }

    private void paintContent(Graphics g,RenderOptions options)
    {
	    if (glListener != null)
        {
	        // currentOptions is set only for the duration of super.paintComponent, and finally
	        // always clears it, even when painting throws.
	        currentOptions = options;
	        try
            {
	            super.paintComponent(g);
            }
            finally
	        {
                currentOptions = null;
	        }
        }
        else
        {
            g.setColor(getBackground());
            g.fillRect(0,0,getWidth(),getHeight());
        }        
    }
    
    /**If this panel is currently being drawn (paintComponent())
     * major rendering options are stored here until this panel
     * completes repainting.  Otherwise the painter's render options
     * are returned, or null if there is no painter.
     * @return render options for current paintComponent() cycle, or null if none.
     */
    public RenderOptions getRenderOptions()
    {
        RenderOptions options = this.currentOptions;
        // The options passed for painting win; the painter's options are used only when none were
        // passed.
        if(options == null && this.painter != null)
        {
            options = this.painter.getRenderOptions();
        }
        return options;
    }
    
    /**Add a GLEventListener to this drawable.  Any previous GLEventListener is removed.
     */
    public void addGLEventListener(GLEventListener listener)
    {
        // Only one listener is kept; the old one is detached before the new one is added.
        removeGLEventListener(this.glListener);
        super.addGLEventListener(listener);
        this.glListener = listener;
    }

    /**Remove a GLEventListener from this drawable.
     */
    public void removeGLEventListener(GLEventListener listener)
    {
        if(listener != null)
        {
            if(this.glListener == listener) this.glListener = null;
            super.removeGLEventListener(listener);
        }
    }

}
