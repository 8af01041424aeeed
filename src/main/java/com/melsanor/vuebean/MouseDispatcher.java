/*
 * Each of the seven listener methods sends its event into one loop that walks the manager's layers
 * from index 0 to NUM_LAYERS - 1. On each layer it hands the event to that layer's topmost
 * listener of the fitting kind, and it stops as soon as a listener consumes the event. An event
 * still unconsumed after the last layer goes to the chained dispatcher, which repeats the walk
 * over its own manager.
 */
package com.melsanor.vuebean;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * Hands each mouse event of the client area to the topmost listener of every layer of a
 * VueMouseToolManager, from the top layer down, until one consumes it; then to the next dispatcher, if any.
 */
class MouseDispatcher implements MouseListener, MouseMotionListener
{
    private final VueMouseToolManager m_manager;
    /**
     * Next dispatcher in the chain; null ends it.
     */
    private final MouseDispatcher m_next;

    MouseDispatcher(VueMouseToolManager manager, MouseDispatcher next)
    {
        m_manager = manager;
        m_next = next;
    }

    private void dispatch(MouseEvent e)
    {
        // Checking isConsumed in the loop condition keeps later layers from seeing an event an
        // earlier layer consumed.
        for (int layer = 0; layer < VueMouseToolManager.NUM_LAYERS && !e.isConsumed(); layer++)
        {
            // Moves and drags go to motion listeners, every other event ID to plain mouse
            // listeners.
            boolean motion = e.getID() == MouseEvent.MOUSE_MOVED || e.getID() == MouseEvent.MOUSE_DRAGGED;
            Object l = motion ? (Object) VueMouseToolManager.topMouseMotionListenerOf(m_manager, layer)
                : VueMouseToolManager.topMouseListenerOf(m_manager, layer);
            // A layer with no listener of that kind is skipped.
            if (l != null)
                dispatch(e, l);
        }
        if (m_next != null && !e.isConsumed())
            dispatch(e, m_next);
    }

    private static void dispatch(MouseEvent e, Object l)
    {
        switch (e.getID())
        {
        case MouseEvent.MOUSE_MOVED:
            ((MouseMotionListener) l).mouseMoved(e);
            break;
        case MouseEvent.MOUSE_DRAGGED:
            ((MouseMotionListener) l).mouseDragged(e);
            break;
        case MouseEvent.MOUSE_PRESSED:
            ((MouseListener) l).mousePressed(e);
            break;
        case MouseEvent.MOUSE_RELEASED:
            ((MouseListener) l).mouseReleased(e);
            break;
        case MouseEvent.MOUSE_CLICKED:
            ((MouseListener) l).mouseClicked(e);
            break;
        case MouseEvent.MOUSE_ENTERED:
            ((MouseListener) l).mouseEntered(e);
            break;
        // Any ID not listed above is handled as an exit.
        default:
            ((MouseListener) l).mouseExited(e);
        }
    }

    public void mouseClicked(MouseEvent e)
    {
        dispatch(e);
    }

    public void mousePressed(MouseEvent e)
    {
        dispatch(e);
    }

    public void mouseReleased(MouseEvent e)
    {
        dispatch(e);
    }

    public void mouseEntered(MouseEvent e)
    {
        dispatch(e);
    }

    public void mouseExited(MouseEvent e)
    {
        dispatch(e);
    }

    public void mouseMoved(MouseEvent e)
    {
        dispatch(e);
    }

    public void mouseDragged(MouseEvent e)
    {
        dispatch(e);
    }
}
