/*
 * Puts a bean's 3D model on screen through a GL canvas or panel, chosen by the heavy flag. The
 * drawable's callbacks go to this class, which passes each one to the VueModelGLView and, after
 * each display, renders the overlays in the order they were added. Model events from the bean's
 * broadcaster reach the same view and repaint the area. The constructor registers with the
 * broadcaster, and dispose must be called to unregister it and free the view.
 */
package com.melsanor.vuebean;

import com.melsanor.core.RenderOptions;
import com.melsanor.jvue3d.VueModel;
import com.melsanor.jvue3d.gl.PaintableGLCanvas;
import com.melsanor.jvue3d.gl.PaintableGLPanel;
import com.melsanor.jvue3d.gl.VueModelGLView;
import com.melsanor.util.Painter;
import com.melsanor.view.OverlayRenderer;
import com.melsanor.view.ViewChangeListener;
import com.melsanor.view.ViewContainer;
import com.melsanor.vuebean.event.VueModelEvent;
import com.melsanor.vuebean.event.VueModelListener;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.Vector;

import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLEventListener;

/**
 * The client area of a bean on a 3D page: a PaintableGLCanvas (heavyweight bean) or
 * PaintableGLPanel that a VueModelGLView draws the model into, the overlays after it with its GL
 * context current. The view gets the model's events; camera changes (event 8) go to the view
 * change listeners. Each paint ends with the markups and the bean's painted events.
 */
class Vue3DView implements ViewContainer, GLEventListener, VueModelListener, Painter
{
    private final VueBean m_bean;
    private final VueModel m_model;
    private final Component m_area;
    private final VueModelGLView m_view;
    private final Vector m_overlays = new Vector();
    private final Vector m_listeners = new Vector();

    Vue3DView(VueBean bean, VueModel model, boolean heavy)
    {
        m_bean = bean;
        m_model = model;
        // Passes this as the painter, so postPaint can draw the markups over the GL image.
        m_area = heavy ? (Component) new PaintableGLCanvas(null, this) : new PaintableGLPanel(null, this);
        m_view = new VueModelGLView(model, m_area);
        // replaces the view as the drawable's one listener; this one calls it
        ((GLAutoDrawable) m_area).addGLEventListener(this);
        // The broadcaster serves the whole bean and keeps this listener until dispose removes it.
        bean.getVueEventBroadcaster().addModelListener(this);
    }

    VueModel getModel()
    {
        return m_model;
    }

    Component getArea()
    {
        return m_area;
    }

    void dispose()
    {
        m_bean.getVueEventBroadcaster().removeModelListener(this);
        m_view.dispose();
    }

    public void init(GLAutoDrawable drawable)
    {
        m_view.init(drawable);
    }

    public void display(GLAutoDrawable drawable)
    {
        m_view.display(drawable);
        // A snapshot of the list, so an overlay added or removed during rendering does not upset
        // the loop.
        Object[] overlays = m_overlays.toArray();
        for (int i = 0; i < overlays.length; i++)
            ((OverlayRenderer) overlays[i]).render();
    }

    public void reshape(GLAutoDrawable drawable, int x, int y, int width, int height)
    {
        // The model gets only the size, placed at the origin: a 640x480 reshape at (10, 20) gives
        // Rectangle(0, 0, 640, 480).
        m_model.setClientRect(new Rectangle(width, height));
        m_view.reshape(drawable, x, y, width, height);
    }

    public void displayChanged(GLAutoDrawable drawable, boolean modeChanged, boolean deviceChanged)
    {
        m_view.displayChanged(drawable, modeChanged, deviceChanged);
    }

    public void onModelEvent(VueModelEvent event)
    {
        // The broadcaster may also carry events of models that are not this view's, and those are
        // ignored.
        if (event.getSource() != m_model)
            return;
        m_view.handleModelEvent(event);
        m_area.repaint();
        // Only camera changes reach the view change listeners; other event types get an empty
        // array and the loop does nothing.
        Object[] listeners = event.getType() == 8 ? m_listeners.toArray() : new Object[0];
        for (int i = 0; i < listeners.length; i++)
            ((ViewChangeListener) listeners[i]).viewChanged();
    }

    public void addOverlay(OverlayRenderer overlay)
    {
        m_overlays.addElement(overlay);
        // A repaint is requested so the changed overlay list shows in the next frame.
        invalidateView();
    }

    public void removeOverlay(OverlayRenderer overlay)
    {
        m_overlays.removeElement(overlay);
        invalidateView();
    }

    public void invalidateView()
    {
        m_view.requestRepaint();
    }

    public void addViewChangeListener(ViewChangeListener listener)
    {
        m_listeners.addElement(listener);
    }

    public void removeViewChangeListener(ViewChangeListener listener)
    {
        m_listeners.removeElement(listener);
    }

    public void prePaint(Graphics g)
    {
    }

    public void postPaint(Graphics g)
    {
        if (m_bean.isMarkupModeEnabled() && m_bean.isMarkupVisible())
            m_bean.getMarkupBean().paint((Graphics2D) g);
        // Fires 3011 and then 3012 with the same Graphics, after the markups, so listeners draw on
        // top of them.
        m_bean.notifyVueEvent(2, 3011, g);
        m_bean.notifyVueEvent(2, 3012, g);
    }

    /** The bean's, drawn in its compare mode. */
    public RenderOptions getRenderOptions()
    {
        // The bean builds a new RenderOptions on each call, so setting the view state here (3
        // during a 3D compare, else 0) changes no other caller's options.
        RenderOptions options = m_bean.getRenderOptions();
        options.setViewState(m_bean.getCompareMode());
        return options;
    }
}
