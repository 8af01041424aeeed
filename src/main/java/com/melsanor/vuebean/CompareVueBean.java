package com.melsanor.vuebean;

import com.melsanor.core.PAN_CtlFileInfo;
import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.model.ColumnOwner;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.ImageObserver;

/**
 * The view of two beans' documents together: in 2D the first page in red and the second in
 * green over it, moved and scaled onto the first by the compare's offset and scale; in 3D mode
 * the model of the first bean, into which the server put both documents.
 */
public class CompareVueBean extends VueBean
{
    private final VueBean m_left;
    private final VueBean m_right;
    private double m_scale = 1;
    private double m_x;
    private double m_y;
    private boolean m_3d;

    public CompareVueBean(VueBean left, VueBean right)
    {
        // It has no document of its own. File info, model, calls and regeneration all go to the
        // first bean.
        super(null);
        m_left = left;
        m_right = right;
        // Both beans point back to this view until destroy clears the links.
        left.m_compare = this;
        right.m_compare = this;
    }

    /** That of the first document. */
    public PAN_CtlFileInfo getFileInfo()
    {
        return m_left.getFileInfo();
    }

    /** Both pages, the second where it is drawn. */
    public PAN_CtlRange getPageSizeEx()
    {
        // The second range is scaled and then moved, as in paintView. Example: scale 2 and offset
        // (10, 0) turn a second page of 0..100 into 10..210, which is added to the first.
        PAN_CtlRange range = m_left.getPageSizeEx(), second = m_right.getPageSizeEx();
        // If either page is unknown, the first page's range, which may be null, is returned alone.
        if (range != null && second != null)
            range.add(second.scale(new PAN_CtlPoint(m_scale, m_scale, 1)).translate(m_x, m_y));
        return range;
    }

    void paintView(Graphics2D g, AffineTransform at, int viewState, ImageObserver observer)
    {
        if (m_3d)
            return;
        // For any other view state only the first page is drawn, with no colour.
        if (viewState != 3)
        {
            m_left.paintPage(g, at, null, observer);
            return;
        }
        m_left.paintPage(g, at, Color.red, observer);
        // A copy leaves the caller's transform untouched. Translating before scaling maps a
        // second-page point p to p * scale + offset.
        AffineTransform t = new AffineTransform(at);
        t.translate(m_x, m_y);
        t.scale(m_scale, m_scale);
        m_right.paintPage(g, t, Color.green, observer);
    }

    /** Repaints, first showing both pages whole once they are known. */
    public void redraw()
    {
        // The fit to both pages happens only while there is no view yet. Later redraws keep the
        // current view.
        PAN_CtlRange range = hasView() ? null : getPageSizeEx();
        if (range != null)
            setViewExtents(range);
        else
            super.redraw();
    }

    ColumnOwner getModel()
    {
        // There is no model in 2D, because paintView draws the pages.
        return m_3d ? m_left.getModel() : null;
    }

    Object call(String method, Object[] args)
    {
        return m_left.call(method, args);
    }

    public void regenerate(boolean force)
    {
        m_left.regenerate(force);
    }

    /** Shows the first bean's model, which the server made the compare of both (after compare3DFile). */
    public void setup3DCompare()
    {
        m_3d = true;
        redraw();
    }

    public void reset3DCompare()
    {
        m_3d = false;
        redraw();
    }

    public boolean is3DMode()
    {
        return m_3d;
    }

    public double getXOffset()
    {
        return m_x;
    }

    public double getYOffset()
    {
        return m_y;
    }

    public double getScale()
    {
        return m_scale;
    }

    /** Places the second page: second page point * scale + (x, y) on the first page; view event 3020. */
    public void setScaleOffset(double scale, double x, double y)
    {
        m_scale = scale;
        m_x = x;
        m_y = y;
        // The base redraw is called directly, so a new placement does not refit the view.
        super.redraw();
        notifyVueEvent(2, 3020, this);
    }

    public void destroy()
    {
        // Unlinks both beans before the base teardown.
        m_left.m_compare = null;
        m_right.m_compare = null;
        super.destroy();
    }
}
