package com.melsanor.markupbean;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.gui.CTimer;
import com.melsanor.gui.GUIFactory;
import com.melsanor.gui.SMessageWindow;
import com.melsanor.util.Messages;
import com.melsanor.util.Resources;

import java.awt.Component;
import java.awt.Point;
import java.text.MessageFormat;
import java.util.Date;

/**
 * Controls a tooltip window that is attached to a markup.
 */
 /*
 * Implementation notes: A request for a new entity starts a delay timer before
 * showing the tooltip, unless it should be shown at once. A request for the
 * same entity keeps a visible tooltip up longer, or else updates the position
 * and restarts the delay timer. A shown tooltip is hidden again by the hide
 * timer.
 * 
 * A call to hideTooltip stops both timers and hides the window if there is
 * one.
 */
class MarkupTooltipController
{
  /**
   * Both timers are one-shot; restart() re-arms the full delay.
   */
  CTimer showTimer; // controls tooltip showing intervals
  CTimer hideTimer; // controls tooltip hide intervals
  SMessageWindow tooltipWindow; // the window currently being shown
  MarkupEntityImpl tooltipEntity; // the currently requested tooltip entity
  PAN_CtlPoint tooltipPoint; // the position for the window

  private final MarkupMouseHandler owner; // owner mouse handler
  
  /**
   * Create a new tooltip controller for the given mouse handler.
   *
   * @param owner the mouse handler that owns the tooltip
   * @param showDelayTimer the delay before the tooltip is shown
   * @param hideDelayTimer the delay before the tooltip is hidden
   */
  public MarkupTooltipController( MarkupMouseHandler owner,
      int showDelayTimer, int hideDelayTimer )
  {
    this.owner = owner;
    
    // set up vars (for auto initialization only)
    showTimer = null;
    hideTimer = null;
    tooltipWindow = null;
    tooltipEntity = null;
    tooltipPoint = null;
    
    // set up an action listener to show the window
    showTimer = GUIFactory.createTimer( showDelayTimer, new TooltipShowListener( this ) );
    showTimer.setRepeats( false );
    
    // set up an action listener to hide the window
    hideTimer = GUIFactory.createTimer( hideDelayTimer, new TooltipHideListener( this ) );
    hideTimer.setRepeats( false );
  }
  
  /**
   * Request the tooltip be drawn for a given entity. The entity may be null,
   * in which case the tooltip is hidden. For a group, the child under the
   * point is used. For a new entity, the tooltip is shown at once or after the
   * show delay. For the same entity, a visible tooltip is kept up, or else the
   * position is updated and the show delay restarted.
   * 
   * @param entity the entity to request
   * @param cp the control point
   * @param show true if wishing to show it immediately, else delay is used
   */
  public void requestTooltip( MarkupEntityImpl entity, PAN_CtlPoint cp,
      boolean show )
  {
    // selecting an entity that is part of a group
    if (entity instanceof MarkupGroup)
    {
      // For a group, the first child whose device-space bounds contain cp is used. If none does,
      // the group itself is used.
      for( int i = 0; i < entity.getChildCount(); i++ )
      {
        // get the entity under the point and grab the bounds
        MarkupEntityImpl child = (MarkupEntityImpl) entity.getChild( i );
        PAN_CtlRange r = new PAN_CtlRange( child.getBoundingRect() );
        owner.markupBean.worldToDevice( r );
        
        // select it if it's within the rect
        if (r.contains( cp ))
        {
          entity = child;
          break;
        }
      }
    }
    
    // for a null tooltip just hide it
    if (entity==null)
    {
      hideTooltip();
      return;
    }
    
    // entity in effect is the same, restart/set the tooltip point
    if (tooltipEntity==entity)
    {
      // While visible, a repeated request only extends the hide delay.
      if (tooltipWindow!=null && tooltipWindow.isVisible())
      {
        // keeps the window up
        hideTimer.restart();
      }
      else
      {
        // restart the timer, which will set the new window and tooltipPoint
        tooltipPoint = cp;
        // The new position applies only when the show delay ends, so the tooltip appears where the
        // cursor came to rest.
        showTimer.restart();
      }
      return;
    }
    
    // set up the new state and kick off the tooltip event
    tooltipEntity = entity;
    tooltipPoint = cp;
    // hideTooltip leaves tooltipEntity set, so state set before it survives.
    hideTooltip();
    if (show)
    {
      // show immediately
      tooltipEntity = entity;
      tooltipPoint = cp;
      showTooltip();
    }
    else
    {
      showTimer.restart();
    }
  }
  
  /**
   * Hide the tooltip, if shown, or disable any pending show requests.
   */
  public void hideTooltip()
  {
    // tooltipEntity is kept. A later request for the same entity takes the same-entity path and
    // re-arms the show delay.
    showTimer.stop();
    hideTimer.stop();
    if (tooltipWindow!=null)
      tooltipWindow.setVisible( false );
  }
  
  /**
   * Hide the tooltip if the given entity is the one last requested. Otherwise
   * this does nothing.
   * 
   * @param entity the entity to hide the tooltip for
   */
  public void hideTooltipFor( MarkupEntityImpl entity )
  {
    if (tooltipEntity==entity)
      hideTooltip();
  }
  
  /**
   * Show a tooltip message window for the given entity. This does not check to
   * determine if the entity is already being shown (no checking).
   */
  private void showTooltip()
  {
    // The parent must be showing on screen for getLocationOnScreen.
    Component parent = owner.markupBean.getGraphicsSource();
    
    // Re-use an existing dialog, if possible.
    if (tooltipWindow != null)
    {
      tooltipWindow.setVisible(false);
    }
    else
    {
      try 
      {
        // If creation fails, tooltipWindow stays null and creation is tried again on the next
        // show.
        tooltipWindow = new SMessageWindow( parent );
      }
      catch (Throwable t)
      {
        // the window could not be created; no tooltip is shown
        Messages.debugMsg( 20, "Unable to create tool tip" );
      }
    }
    
    // compute the show point in the parent and show the window
    if (tooltipWindow != null)
    {
      int tipOffset = 5; // pixels past cursor to position the tooltip
      Point posOnScreen = parent.getLocationOnScreen();  
      // The compound assignment truncates to int. With the parent at (100,200) and tooltipPoint
      // (30.7,40), the window goes to (135,245).
      posOnScreen.x += tooltipPoint.x + tipOffset;
      posOnScreen.y += tooltipPoint.y + tipOffset;
  
      tooltipWindow.setText( buildTooltipText( tooltipEntity ) );
      tooltipWindow.setLocation( posOnScreen );
      tooltipWindow.setVisible( true );
      hideTimer.restart();
    }
  }
  
  /**
   * Build the text for a tooltip that describes a single entity. This is called
   * at display time, and it should add the latest status of the tooltip
   * window.
   * 
   * @param entity the entity to create the tooltip for
   * @return the tooltip text
   */
  private String buildTooltipText( MarkupEntityImpl entity )
  {
    if (entity==null)
      return null;

    // build the window text to use for the message body.
    String text = entity.getTooltipText( 50 );
    // A newline separates the entity text from the author and date line.
    if (!text.equals(""))
      text += "\n";
    
    // format the date timestamp as MessageFormat parts
    StringBuffer sb = Resources.loadFrameStringBuffer("MARKUP_ENTITY_TOOLTIP");
    // The resource holds two parts: the first is used without session info and the second with it.
    MessageFormat mf = null;
    
    // Format: {0} is a line break, {1} is author, {2} is the date,
    // {3} is the session info.
    Date entityDate = new Date( entity.getModificationDate() );
    String author = entity.getAuthorName();
    // A null author becomes empty, because MessageFormat would print "null".
    if (author==null)
      author = "";
    if (entity.getSessionInfo()==null)
    {
      mf = new MessageFormat( Resources.nextPart( sb ) );
      text += mf.format( new String[] { "\n", author,
          MarkupMouseHandler.getDateFormat().format( entityDate ) } );
    }
    else
    {
      // The first part is skipped to reach the session-info format.
      Resources.nextPart( sb );
      mf = new MessageFormat( Resources.nextPart( sb ) );
      text += mf.format( new String[] { "\n", author,
          MarkupMouseHandler.getDateFormat().format( entityDate ),
              entity.getSessionInfo()
          } );
    }
    return text;
  }
  
  /**
   * Hide and dispose of any tooltip elements. This should be called when the
   * based object disposed, and to disable the tooltip when the
   * markup changes.
   */
  public void dispose()
  {
    // The controller keeps its timers and its window reference after this call.
    showTimer.stop();
    hideTimer.stop();
    if (tooltipWindow!=null)
    {
      tooltipWindow.setVisible( false );
      tooltipWindow.dispose();
    }
  }
  
  /**
   * Call the show tooltip function to display the tooltip
   * @param controller the controller whose tooltip is shown
   */
  static void showPendingTooltip(MarkupTooltipController controller)
  {
    // Gives the show-timer listener access to the private showTooltip.
    controller.showTooltip();
  }
}
