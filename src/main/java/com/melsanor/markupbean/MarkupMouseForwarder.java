package com.melsanor.markupbean;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * Forwards mouse events to the current mouse and motion delegates, unless the
 * bean's tool is 'D' or 'F', in which case the events are ignored. The
 * delegates can be replaced at any time.
 */
class MarkupMouseForwarder implements MouseListener, MouseMotionListener
{
  MouseListener mouseDelegate; // selected mouse delegate
  MouseMotionListener motionDelegate; // selected motion delegate

  private final MarkupBean bean; // owner bean

  /**
   * Create a new mouse forwarder without delegates.
   *
   * @param bean the bean whose tool decides whether events are forwarded.
   */
  MarkupMouseForwarder(MarkupBean bean)
  {
    // Either delegate may stay null, in which case its events are dropped.
    this.bean = bean;
    this.mouseDelegate = null;
    this.motionDelegate = null;
  }

  /**
   * Process mouse button pressed. 
   * 
   * @param e the event that will be processed.
   */
  public void mousePressed(MouseEvent e)
  {
    // Events already consumed by an earlier listener are never forwarded. This forwarder does not
    // consume events itself.
    if (e.isConsumed())
      return;
    
    // Forward unless the current tool is 'D' or 'F'.
    if (bean.tool != 'D' &&
        bean.tool != 'F' &&
        mouseDelegate != null)
    {
      // The tool is read on every event, so a tool change takes effect from the next event.
      mouseDelegate.mousePressed(e);
    }
  }

  /**
   * Process mouse button release.
   * 
   * @param e the event that will be processed.
   */
  public void mouseReleased(MouseEvent e)
  {
    if (e.isConsumed())
      return;
    
    // Forward unless the current tool is 'D' or 'F'.
    if (bean.tool != 'D' &&
        bean.tool != 'F' &&
        mouseDelegate != null)
    {
      mouseDelegate.mouseReleased(e);
    }
  }

  /**
   * Process mouse button clicked.
   * 
   * @param e the event that will be processed.
   */
  public void mouseClicked(MouseEvent e)
  {
    if (e.isConsumed())
      return;
    
    // Forward unless the current tool is 'D' or 'F'.
    if (bean.tool != 'D' &&
        bean.tool != 'F' &&
        mouseDelegate != null)
    {
      mouseDelegate.mouseClicked(e);
    }
  }

  /**
   * Process mouse enter events.
   * 
   * @param e the event that will be processed.
   */
  public void mouseEntered(MouseEvent e)
  {
    if (e.isConsumed())
      return;
    
    // Forward unless the current tool is 'D' or 'F'.
    if (bean.tool != 'D' &&
        bean.tool != 'F' &&
        mouseDelegate != null)
    {
      mouseDelegate.mouseEntered(e);
    }
  }

  /**
   * Process mouse exit events.
   * 
   * @param e the event that will be processed.
   */
  public void mouseExited(MouseEvent e)
  {
    if (e.isConsumed())
      return;
    
    // Forward unless the current tool is 'D' or 'F'.
    if (bean.tool != 'D' &&
        bean.tool != 'F' &&
        mouseDelegate != null)
    {
      mouseDelegate.mouseExited(e);
    }
  }

  /**
   * Process mouse motion events.
   * 
   * @param e the event that will be processed.
   */
  public void mouseMoved(MouseEvent e)
  {
    if (e.isConsumed())
      return;
    
    // Forward unless the current tool is 'D' or 'F'.
    if (bean.tool != 'D' &&
        bean.tool != 'F' &&
        motionDelegate != null)
    {
      // Moves and drags go to motionDelegate and all other events go to mouseDelegate. The two may
      // be different objects.
      motionDelegate.mouseMoved(e);
    }
  }    

  /**
   * Process mouse dragged events.
   *  
   * @param e the event that will be processed.
   */
  public void mouseDragged(MouseEvent e)
  {
    if (e.isConsumed())
      return;
    
    // Forward unless the current tool is 'D' or 'F'.
    if (bean.tool != 'D' &&
        bean.tool != 'F' &&
        motionDelegate != null)
    {
      motionDelegate.mouseDragged(e);
    }
  }

}
