package com.melsanor.vuebean;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_LINK;
import com.melsanor.job.JobGroup;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * Follows the mouse over a bean's client area for the links (PAN_LINK) of the page: while a
 * PanJob polls, the link under the pointer gets a hand cursor and view event 3053 {point, link}
 * (3054 when left); a click on it sends view event 3050 with the link.
 */
class PanController implements MouseListener, MouseMotionListener
{
    private final VueBean m_bean;
    private JobGroup m_group;
    private PanJob m_job;
    private Point m_point;
    private boolean m_pressed;
    private PAN_LINK m_link;

    PanController(VueBean bean)
    {
        m_bean = bean;
    }

    /** Starts polling, for a page with links. */
    synchronized void start()
    {
        // Repeated starts while polling do nothing. The job group is made once and reused after a
        // stop.
        if (m_job == null)
        {
            if (m_group == null)
                m_group = new JobGroup(m_bean.getRootJobGroup(), "Links");
            m_job = new PanJob(this, "Links");
            m_group.add(m_job);
        }
    }

    synchronized void stop()
    {
        // Dropping the job lets a later start make a new one.
        if (m_job != null)
            m_job.cancel();
        m_job = null;
        // Restores the cursor and sends 3054 only if a link was shown.
        removeFeedback(this);
    }

    static long getPollInterval()
    {
        return 100;
    }

    static synchronized Point getCurrentPoint(PanController c)
    {
        return c.m_point;
    }

    /** True while the pointer is outside the client area. */
    static synchronized boolean isFeedbackSuppressed(PanController c)
    {
        return c.m_point == null;
    }

    /** True while a button is down: the feedback stays as it is. */
    static synchronized boolean isFeedbackKept(PanController c)
    {
        return c.m_pressed;
    }

    /** True while a mouse tool of the bean is active (on the markup layer: while markups capture the mouse): links do not react then. */
    static boolean isPanLinkDisabled(PanController c)
    {
        VueMouseToolManager tools = c.m_bean.getMouseToolManager();
        // Any active tool disables links, except a markup-layer tool while markups do not capture
        // the mouse.
        for (int layer = 0; layer < VueMouseToolManager.NUM_LAYERS; layer++)
            if (tools.getMouseListener(layer) != null
                && (layer != VueMouseToolManager.MARKUP_LAYER || c.m_bean.getMarkupBean().isMouseCaptured()))
                return true;
        return false;
    }

    /** The link of the page under the client point, or null (also while the page has no view yet). */
    static PAN_LINK findPanLink(PanController c, Point p)
    {
        PAN_LINK[] links = c.m_bean.getLinks();
        PAN_CtlPoint world;
        // The view check and the conversion run under the bean's lock, so the view cannot change
        // between them.
        synchronized (c.m_bean)
        {
            if (!c.m_bean.hasView())
                return null;
            world = c.m_bean.clientToWorld(new PAN_CtlPoint(p));
        }
        for (int i = 0; links != null && i < links.length; i++)
            if (links[i].getPage() == c.m_bean.getPage() - 1 && links[i].getRange() != null
                && links[i].getRange().contains(world))
                return links[i];
        return null;
    }

    /** The cursor of the client area while the bean is idle: the hand over a link, else the bean's. */
    synchronized Cursor getIdleCursor()
    {
        return m_link != null ? Cursor.getPredefinedCursor(Cursor.HAND_CURSOR) : m_bean.getClientCursor();
    }

    static void showFeedback(PanController c, Point p, PAN_LINK link)
    {
        synchronized (c)
        {
            // The same link again does nothing, so each change sends one event. Cursor and event
            // run outside the lock.
            if (link == c.m_link)
                return;
            c.m_link = link;
        }
        c.m_bean.getClientArea().setCursor(c.getIdleCursor());
        c.m_bean.notifyVueEvent(2, 3053, new Object[] {new PAN_CtlPoint(p), link});
    }

    static void removeFeedback(PanController c)
    {
        synchronized (c)
        {
            if (c.m_link == null)
                return;
            c.m_link = null;
        }
        c.m_bean.getClientArea().setCursor(c.m_bean.getClientCursor());
        c.m_bean.notifyVueEvent(2, 3054, null);
    }

    public synchronized void mouseMoved(MouseEvent e)
    {
        // Only the point is stored here. It is read by getCurrentPoint.
        m_point = e.getPoint();
    }

    public void mouseDragged(MouseEvent e)
    {
        // A drag moves the pointer just as a move does.
        mouseMoved(e);
    }

    public synchronized void mouseEntered(MouseEvent e)
    {
        m_point = e.getPoint();
    }

    public synchronized void mouseExited(MouseEvent e)
    {
        // Null marks the pointer as outside (see isFeedbackSuppressed).
        m_point = null;
    }

    public synchronized void mousePressed(MouseEvent e)
    {
        m_pressed = true;
    }

    public synchronized void mouseReleased(MouseEvent e)
    {
        m_pressed = false;
    }

    public void mouseClicked(MouseEvent e)
    {
        PAN_LINK link;
        synchronized (this)
        {
            link = m_link;
        }
        // A click consumed by another listener, or made while a tool is active, does not follow
        // the link. The link used is the one last shown, not one looked up at the click point.
        if (link != null && !e.isConsumed() && !isPanLinkDisabled(this))
            m_bean.notifyVueEvent(2, 3050, link);
    }
}
