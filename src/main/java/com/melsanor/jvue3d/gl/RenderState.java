package com.melsanor.jvue3d.gl;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.RenderOptions;
import com.melsanor.geom3d.pmi.PrimitiveFactory;
import com.melsanor.jvue3d.strategy.EntityFilter2;

import java.awt.Color;

import javax.media.opengl.GL;
import javax.media.opengl.GLContext;

/**A class for holding temporary rendering variables.
 */
public class RenderState
{
    /**Display list pool for storing and deleting display lists.
     */
    private DisplayListPool displayListPool = null;
    
    /**Tesselator used for triangulating polygons.
     */
    private TesselatorImpl tesselator = null;
    
    /**
     * Created lazily on first getHelper call and reused afterward.
     */
    private PMIRenderVisitor helper = null;
    /**Primitive factory that can be reused
     */
    private PrimitiveFactory pmiData = new PrimitiveFactory();
    
    /**An array of reusable PAN_CtlPoint objects.
     * Methods can add points to this object, instead of
     * needing to create their own to prevent new memory
     * allocation on the heap.
     */
    private PAN_CtlPoint[] points = null;
    
    /**GLContext being rendered to.
     */
    private GLContext glContext;
    
    /**Encapsulation of viewing settings.
     */
    private ViewSettings settings;
    
    /**Rendering options (local or global).
     */
    private RenderOptions renderOptions;
    
    private boolean forceRedraw = false;
    private boolean highlighted = false;

    private EntityFilter2 strategy = null;
    
    private Color color = null;
    private Double scale = null;

    /**Create the render state.
     * @param glContext gl rendering context for current canvas.
     * @param settings used to encapsulate part/view-based rendering settings.
     * @param displayListPool pool for storing and deleting display lists.
     * @param options render options to use for rendering
     */
    public RenderState(GLContext glContext, ViewSettings settings, 
        DisplayListPool displayListPool, RenderOptions options)
    {
        this.glContext = glContext;
        this.settings = settings;
        this.displayListPool = displayListPool;
        this.renderOptions = options;
    }
    
    public ViewSettings getSettings()
    {
        return this.settings;
    }
    
    public DisplayListPool getDisplayListPool()
    {
        return displayListPool;
    }

    public void setDisplayListPool(DisplayListPool pool)
    {
        displayListPool = pool;
    }

    public TesselatorImpl getTesselator()
    	throws InstantiationException
    {
        // Created lazily and cached; a failed creation throws, and the next call tries again.
        if (tesselator == null)
        {
            tesselator = new TesselatorImpl();
        }
        return tesselator;
    }
    
    public PrimitiveFactory getPmiData()
    {
        return pmiData;
    }
    
    public void destroyTesselator()
    {
        // The reference is cleared after destroy, so a later getTesselator creates a new
        // instance.
        if(this.tesselator != null)
        {
            this.tesselator.destroy();
            this.tesselator = null;
        }
    }
    
    public PAN_CtlPoint[] allocatePoints(int count)
    {
        // The array only grows; the returned array may be longer than count, and its points are
        // shared between callers.
        if(this.points == null || this.points.length < count)
        {
            this.points = new PAN_CtlPoint[count];
            for(int i = 0;i < count;i++)
            {
                this.points[i] = new PAN_CtlPoint();
            }
        }
        return this.points;
    }
    
    public GLContext getGLContext()
    {
        return this.glContext;
    }
    
    GL getGL()
    {
        // Returns null when no context was given.
        return this.glContext == null ? null : this.glContext.getGL();
    }

    public void setForceRedraw(boolean forceRedraw)
    {
        this.forceRedraw = forceRedraw;
    }

    public boolean isForceRedraw()
    {
        return this.forceRedraw;
    }

    public void setHighlighted(boolean highlighted)
    {
        this.highlighted = highlighted;
    }

    public boolean isHighlighted()
    {
        return this.highlighted;
    }

    public RenderOptions getRenderOptions()
    {
        return renderOptions;
    }
    
    public void setStrategy(EntityFilter2 strategy)
    {
        this.strategy = strategy;
    }
    
    public EntityFilter2 getStrategy()
    {
        return this.strategy;
    }

    public void setColor(Color color)
    {
        this.color = color;
    }
    
    public Color getColor()
    {
        return this.color;
    }

    public void setScale(Double scale)
    {
        this.scale = scale;
    }
    
    public Double getScale()
    {
        return this.scale;
    }
    
    public PMIRenderVisitor getHelper() {
          // Lazily built once per render state and then reused.
          if(helper== null)
        	  helper = new PMIRenderVisitor(true);
          return helper;
    }

}
