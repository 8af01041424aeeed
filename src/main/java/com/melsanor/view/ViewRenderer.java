package com.melsanor.view;

import com.melsanor.core.PAN_CtlRange;
import com.melsanor.core.RenderOptions;
import com.melsanor.vuebean.VueBean;
import com.melsanor.vuebean.event.VueModelEvent;
import com.melsanor.vuebean.event.VueModelListener;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

/**
 * Paints the view of a bean into another component (overview, magnifier). The picture rendered
 * last is drawn again while the source range and the size stay the same, until it is invalidated;
 * a model event invalidates it and repaints the component.
 */
public abstract class ViewRenderer implements VueModelListener
{

    private final VueBean bean;

    private final Component target;

    /** The RenderOptions view state the bean is rendered with. */
    private final int viewState;

    private Image image = null;

    private PAN_CtlRange source = null;

    private Rectangle bounds = null;

    /**
     * True while a picture is drawn outside the lock. prepare waits on this flag.
     */
    private boolean rendering = false;


    protected ViewRenderer(VueBean bean, Component target, int viewState)
    {
        this.bean = bean;
        this.target = target;
        this.viewState = viewState;
    }


    public VueBean getBean()
    {
        return bean;
    }


    /**
     * Only drops the picture. Call refresh to get a repaint.
     */
    public synchronized void invalidate()
    {
        image = null;
    }


    /** Repaints the component the view is painted into. */
    public void refresh()
    {
        target.repaint();
    }



    /** Waits until a rendering running on another thread is done. */
    public synchronized void prepare() throws InterruptedException
    {
        while (rendering)
        {
            wait();
        }
    }



    /** Draws the part of the view that options.getSource() selects into options.getDestination(). */
    public void render(Graphics g, RenderOptions options)
    {
        // The range and area copied here become the cache key: the same key on the next call
        // reuses the picture.
        Rectangle area = options.getDestination().toRectangle();
        PAN_CtlRange range = new PAN_CtlRange(options.getSource());
        Image picture;
        synchronized (this)
        {
            picture = range.equals(source) && area.equals(bounds) ? image : null;
            // |= keeps the flag set when another thread is already drawing.
            rendering |= picture == null;
        }
        if (picture == null)
        {
            try
            {
                // BufferedImage rejects a width or height of 0, so an empty area is drawn 1×1.
                picture = draw(options, Math.max(area.width, 1), Math.max(area.height, 1));
            }
            finally
            {
                // Runs even when draw throws: waiters are woken and the picture stays null, so the
                // next call draws again.
                synchronized (this)
                {
                    image = picture;
                    source = range;
                    bounds = area;
                    rendering = false;
                    notifyAll();
                }
            }
        }
        g.drawImage(picture, area.x, area.y, null);
    }



    private Image draw(RenderOptions options, int width, int height)
    {
        BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics g = picture.getGraphics();
        try
        {
            g.setColor(bean.getBackground());
            g.fillRect(0, 0, width, height);
            // Renders into the image at 0,0, with the whole image as destination and this
            // renderer's view state.
            RenderOptions own = new RenderOptions(options);
            own.setDestination(new PAN_CtlRange(new Dimension(width, height)));
            own.setViewState(viewState);
            bean.renderOntoGraphics(g, own);
        }
        finally
        {
            g.dispose();
        }
        return picture;
    }


    public void onModelEvent(VueModelEvent event)
    {
        // Drop the picture first, so the repaint renders afresh.
        invalidate();
        refresh();
    }


}
