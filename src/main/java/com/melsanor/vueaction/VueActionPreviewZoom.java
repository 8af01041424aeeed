package com.melsanor.vueaction;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.graphics.CursorFactory;
import com.melsanor.util.Util;
import com.melsanor.vueframe.AbstractInternalFrame;
import com.melsanor.vueframe.PreviewInternalFrame;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
  * Provide action for performing zoom operations on a preview frame,
  * supporting both menu action, keyboard shortcuts, and mouse clicks.
  *
  */
public class VueActionPreviewZoom extends VueActionMultiMenu
  implements KeyListener, MouseListener, MouseMotionListener
{
  //----------------------------------------------------------------------------
  // globals
  //----------------------------------------------------------------------------
  private static final String[] actionKeys =
  { "PREVIEW_ZOOM_IN",
      "PREVIEW_ZOOM_OUT",
      "PREVIEW_ZOOM_FIT" };

  /**
   * Choice numbers follow this order: 0 "In", 1 "Out", 2 "Fit". They are also the values
   * choiceAction receives.
   */
  private static final String[] choiceLabels =
  { "In",
      "Out",
      "Fit" };

  /**
   * Choice 1 zooms out and sets zoomMode to 1. After that, left clicks on the page zoom out and
   * the zoomOutCursor is shown.
   */
  private static final int zoomInChoice = 1;
  /**
   * Limit, in view-range units per pixel, checked in zoomIn. Zooming in goes ahead only while both
   * directions are below it.
   */
  private static final int zoomRatioLimit = 5;

  /**
   * Choice 0 zooms in and sets zoomMode to 0. In mode 0 a left click on the page zooms in,
   * centered on the click, and the zoomInCursor is shown.
   */
  private static final int zoomOutChoice = 0;
  private static final int fitChoice = 1;

  // Cursors for zoom in and zoom out
  private static Cursor defaultCursor =
      CursorFactory.getCursor(Cursor.DEFAULT_CURSOR);
  /**
   * Shown over the page in mode 0. zoomOutCursor is shown in mode 1.
   */
  private static Cursor zoomInCursor =
      CursorFactory.getCursor(14);
  private static Cursor zoomOutCursor =
      CursorFactory.getCursor(15);

  // tracks whether the pointer is over the page
  private boolean pointerOverPage = false;

  // Default behavior is zoom in ON
  private int zoomMode = zoomOutChoice;
  /**
   * Set by a Ctrl press and cleared by a Ctrl release. An auto-repeating Ctrl therefore
   * inverts zoomMode only once. mouseClicked also reads it to tell whether the key listener has
   * already inverted the mode.
   */
  private boolean ctrlPressed = false;

  //----------------------------------------------------------------------------
  /**
    * Constructor.
    *
    */
  public VueActionPreviewZoom()
  {
    super(null,
        null,
        null,
        null,
        actionKeys, null, choiceLabels);
  } // VueActionPreviewZoom

  //----------------------------------------------------------------------------
  /** 
    * Add the specified view reference to the list.
    *
    * @param              context
    * @param              viewName
    */
  public void addViewToContext(Object context, String viewName)
  {
    super.addViewToContext(context, viewName);

    // If there is a preview internal frame,
    // install a mouse listener on it.
    PreviewInternalFrame preview = getPreviewFrame();
    if (preview != null)
    {
      // Remove before add so that adding the same view again leaves one registration. AWT keeps
      // duplicate listeners and would deliver each event twice.
      preview.getPreviewComponent().removeMouseListener(this);
      preview.getPreviewComponent().removeMouseMotionListener(this);
      preview.getPreviewComponent().addMouseListener(this);
      preview.getPreviewComponent().addMouseMotionListener(this);
    }

    // The key listener is on the main frame even though we want to respond
    // only if a preview window is the current one.
    getFrame().removeKeyListener(this);
    // Same remove-then-add rule for the key listener. It sits on the main frame, so every key
    // handler checks for an active preview frame itself.
    getFrame().addKeyListener(this);
  } // addViewToContext

  //----------------------------------------------------------------------------
  // remove the specified view reference from the list
  /** 
    * Remove the specified view reference from the list.
    *
    * @param              context
    */
  public void removeViewFromContext(Object context)
  {
    super.removeViewFromContext(context);

    // Only the preview that is active at this moment is detached.
    PreviewInternalFrame preview = getPreviewFrame();
    if (preview != null)
    {
      preview.getPreviewComponent().removeMouseListener(this);
      preview.getPreviewComponent().removeMouseMotionListener(this);
    }

    getFrame().removeKeyListener(this);
  } // removeViewFromContext

  //----------------------------------------------------------------------------
  //Override so that this action will always be enabled.  
  /** 
    * Does nothing, so this action stays enabled.
    *
    * @param              value
    */
  public void setEnabled(boolean value)
  {
  } // setEnabled

  //----------------------------------------------------------------------------
  // Get the current preview frame.  The frame must be internal.
  /** 
    * Get the current preview frame.  The frame must be internal.
    *
    * @return             PreviewInternalFrame
    */
  private PreviewInternalFrame getPreviewFrame()
  {
    // Null whenever the active internal frame is any other kind. Every handler treats null as "do
    // nothing".
    AbstractInternalFrame frame = getFrame().getActiveView();

    if (frame instanceof PreviewInternalFrame)
    {
      return (PreviewInternalFrame) frame;
    }
    return null;
  } // getPreviewFrame

  //----------------------------------------------------------------------------
  // Override this case so that we can set the zoomMode for mouse
  // clicks.
  /** 
    * This is the place to take action, identified by choice, for a
    * multi-choice component.
    *
    * @param              choice
    */
  public void choiceAction(int choice)
  {
    // the current frame must be a preview mode frame.
    PreviewInternalFrame frame = getPreviewFrame();
    if (frame != null)
    {
      // the frame must be active for zoom operation to be applied.
      if (frame.isFrameActive())
      {
        switch (choice)
        {
          // A menu pick also sets what the next page click does. Choice 0 zooms in and leaves mode
          // 0; choice 1 zooms out and leaves mode 1.
          case zoomOutChoice:
            zoomIn(frame);
            zoomMode = zoomOutChoice;
            break;
          case zoomInChoice:
            zoomOut(frame);
            zoomMode = zoomInChoice;
            break;
          // Fit resets the mode to 0, so clicks zoom in again after fitting.
          case 2:
            frame.zoomToFit();
            zoomMode = zoomOutChoice;
            break;
          default:
            break;
        } // switch
        // The cursor follows the new mode at once. pointerOverPage decides between a zoom cursor
        // and the default one.
        updateCursor(frame);
        // Hands focus back to the view component after the menu pick.
        getFrame().getActiveView().requestFocus();
      } // if frame active
    } // if not null
  } // choiceAction

  //----------------------------------------------------------------------------
  // From the interface KeyListener
  /** 
    * Handle the key pressed in the specified key event.
    *
    * @param              event
    */
  public void keyPressed(KeyEvent event)
  {
    // the current frame must be a preview mode frame.
    PreviewInternalFrame frame = getPreviewFrame();
    if (frame != null)
    {
      // the frame must be active for zoom operation to be applied.
      if (frame.isFrameActive())
      {
        // '+' and '-' zoom directly, the control key inverts the mode
        if (event.getKeyChar() == '+')
        {
          // '+' and '-' zoom about the view, not a point, and leave zoomMode unchanged.
          zoomIn(frame);
        } // if +
        else if (event.getKeyChar() == '-')
        {
          zoomOut(frame);
        } // else if -
        else if (event.getKeyCode() == KeyEvent.VK_CONTROL && !ctrlPressed)
        {
          // Only the first Ctrl press inverts the mode; auto-repeats are skipped. keyReleased
          // inverts it back.
          if (zoomMode == zoomOutChoice)
          {
            zoomMode = zoomInChoice;
          } // if zoom in mode
          else if (zoomMode == zoomInChoice)
          {
            zoomMode = zoomOutChoice;
          } // else if zoom out mode

          // inform the view
          updateCursor(frame);
        } // else ctrl pressed
      } // if frame active
    } // if not null
    // Set for Ctrl, even when no preview is active, so it must stay after the frame checks.
    if (event.getKeyCode() == KeyEvent.VK_CONTROL)
    {
      ctrlPressed = true;
    }
  } // keyPressed

  //----------------------------------------------------------------------------
  // From the interface KeyListener
  /** 
    * Handle the key released in the specified key event.
    *
    * @param              event
    */
  public void keyReleased(KeyEvent event)
  {
    // Cleared before the frame checks, so a Ctrl release is always recorded.
    if (event.getKeyCode() == KeyEvent.VK_CONTROL)
    {
      ctrlPressed = false;
    }
    // the current frame must be a preview mode frame.
    PreviewInternalFrame frame = getPreviewFrame();
    if (frame != null)
    {
      // the frame must be active for zoom operation to be applied.
      if (frame.isFrameActive())
      {
        // releasing the control key inverts the mode back
        if (event.getKeyCode() == KeyEvent.VK_CONTROL)
        {
          // Undoes the inversion made in keyPressed.
          if (zoomMode == zoomOutChoice)
          {
            zoomMode = zoomInChoice;
          } // if zoom in mode
          else if (zoomMode == zoomInChoice)
          {
            zoomMode = zoomOutChoice;
          } // else if zoom out mode

          // inform the view
          updateCursor(frame);
        } // if ctrl released
      } // if frame active
    } // if not null

  } // keyReleased

  //----------------------------------------------------------------------------
  // From the interface KeyListener
  /** 
    * Handle the key typed in the specified key event.
    *
    * @param              event
    */
  public void keyTyped(KeyEvent event)
  {
    // no action for Key Typed.
  } // keyTyped

  //----------------------------------------------------------------------------
  // From interface MouseListener - Mouse click on current frame
  /** 
    * Mouse click on current frame.
    *
    * @param              event
    */
  public void mouseClicked(MouseEvent event)
  {
    // Called from AWT.

    // the current frame must be a preview mode frame.
    PreviewInternalFrame frame = getPreviewFrame();
    if (frame != null)
    {
      // the frame must be active for zoom operation to be applied.
      if (frame.isFrameActive())
      {
        // The page hit test uses the raw component point. Clicks off the page do nothing.
        PAN_CtlPoint pos = new PAN_CtlPoint(event.getPoint());

        PAN_CtlRange pageRange = frame.getPageRange();
        if (pageRange.contains(pos))
        {
          if (Util.isLeftButtonPressed(event))
          {
            // This local copy shadows the field, so a Ctrl inversion here affects only this click.
            int zoomMode = this.zoomMode;
            // invert the mode if ctrl down
            if (event.isControlDown() && !ctrlPressed)
            {
              // Inverts only if the key listener has not already done so. Otherwise the two
              // inversions would cancel out.
              if (zoomMode == zoomOutChoice)
              {
                zoomMode = zoomInChoice;
              } // if zoom in mode
              else if (zoomMode == zoomInChoice)
              {
                zoomMode = zoomOutChoice;
              } // else if zoom out mode
            } // if ctrl down

            // Mode 0 zooms in centered on the click. Mode 1 zooms out about the current view.
            if (zoomMode == zoomOutChoice)
            {
              zoomIn(frame, pos);
            } // if zoom in mode
            else if (zoomMode == zoomInChoice)
            {
              zoomOut(frame);
            } // else if zoom out mode
          } // if left pressed
        } // if on page
      } // if frame active
    } // if frame not null
    // Runs even for clicks off the page or with no preview active, so focus always returns to the
    // view component.
    getFrame().getActiveView().requestFocus();
  } // mouseClicked

  //----------------------------------------------------------------------------
  /** 
    * Mouse has entered given area.
    *
    * @param              event
    */
  public void mouseEntered(MouseEvent event)
  {
    // no action but required override from MouseListener
  } // mouseEntered

  //----------------------------------------------------------------------------
  /** 
    * Mouse has exited given area.
    *
    * @param              event
    */
  public void mouseExited(MouseEvent event)
  {
    // no action but required override from MouseListener
  } // mouseExited

  //----------------------------------------------------------------------------
  /** 
    * Mouse is pressed.
    *
    * @param              event
    */
  public void mousePressed(MouseEvent event)
  {
    // no action but required override from MouseListener
  } // mousePressed

  //----------------------------------------------------------------------------
  /** 
    * Mouse is released.
    *
    * @param              event
    */
  public void mouseReleased(MouseEvent event)
  {
    // no action but required override from MouseListener
  } // mouseReleased

  //----------------------------------------------------------------------------
  /** 
    * Mouse is dragged.
    *
    * @param              event
    */
  public void mouseDragged(MouseEvent event)
  {
    // no action but required override from MouseMotionListener
  } // mouseDragged

  //----------------------------------------------------------------------------
  /** 
    * Mouse is moved.
    *
    * @param              event
    */
  public void mouseMoved(MouseEvent event)
  {
    // the current frame must be a preview mode frame.
    PreviewInternalFrame frame = getPreviewFrame();
    if (frame != null)
    {
      // the frame must be active for zoom operation to be applied.
      if (frame.isFrameActive())
      {
        PAN_CtlPoint pos = new PAN_CtlPoint(event.getPoint());

        PAN_CtlRange pageRange = frame.getPageRange();
        // pointerOverPage is refreshed on every move. Together with zoomMode it is all that
        // updateCursor reads.
        if (pageRange.contains(pos))
        {
          if (!pointerOverPage)
          {
            pointerOverPage = true;
          } // if
        } // if contains
        else if (pointerOverPage)
        {
          pointerOverPage = false;
        } // else if
        // set the cursor to one reflecting our action state:
        updateCursor(frame);
      } // if frame active
    } // if frame not null
  } // mouseMoved

  //----------------------------------------------------------------------------
  // Zoom In
  /** 
    * Zoom In on given preview frame.
    *
    * @param              frame - Preview frame to zoom in on
    */
  private void zoomIn(PreviewInternalFrame frame)
  {
    zoomIn(frame, null);
  } // zoomIn

  //----------------------------------------------------------------------------
  // Zoom In
  /** 
    * Zoom In centered on given point, on the given preview frame.
    *
    * @param              frame - Preview frame to zoom on
    * @param              point - Point to zoom on
    */
  private void zoomIn(PreviewInternalFrame frame, PAN_CtlPoint point)
  {
    PAN_CtlRange range = frame.getPageRange();
    Dimension size = getViewSize();

    // View-range units per pixel in each direction. Example: 2000 over 500 pixels gives 4, under
    // 5, so the zoom proceeds. 3000 over 500 gives 6, and the request is ignored.
    double pixelWidthH =
        range.getWidth() / size.width;
    double pixelWidthV =
        range.getHeight() / size.height;

    // zoom in only while the range is less than five times the view
    if (pixelWidthH < zoomRatioLimit && pixelWidthV < zoomRatioLimit)
    {
      frame.zoomIn(point);
    } // if zoom
  } // zoomIn

  //----------------------------------------------------------------------------
  // Zoom Out
  /** 
    * Zoom Out from given preview frame.
    *
    * @param              frame
    */
  private void zoomOut(PreviewInternalFrame frame)
  {
    PAN_CtlRange range = frame.getPageRange();
    Dimension size = getViewSize();

    // Zooming out proceeds while either direction exceeds 1 unit per pixel, e.g. 600 over 500
    // pixels. At 500 over 500 in both directions it stops.
    double pixelWidthH =
        range.getWidth() / size.width;
    double pixelWidthV =
        range.getHeight() / size.height;

    // zoom out only while the range is larger than the view
    if (pixelWidthH > 1.0 || pixelWidthV > 1.0)
    {
      frame.zoomOut();
      PAN_CtlRange newRange = frame.getPageRange();
      pixelWidthH =
          newRange.getWidth() / size.width;
      pixelWidthV =
          newRange.getHeight() / size.height;
    } // if zoom is allowed
  } // zoomOut

  //----------------------------------------------------------------------------
  // Update the cursor icon
  /** 
    * Update the view's cursor icon.
    *
    * @param              frame
    */
  private void updateCursor(PreviewInternalFrame frame)
  {
    // Off the page the default cursor is shown, whatever the mode.
    if (pointerOverPage)
    {
      if (zoomMode == zoomOutChoice)
      {
        frame.setCursor(zoomInCursor);
      } // if zoom in mode
      else if (zoomMode == zoomInChoice)
      {
        frame.setCursor(zoomOutCursor);
      } //else if zoom out mode
    } // if over page
    else
    {
      frame.setCursor(defaultCursor);
    }
  } // updateCursor

  //----------------------------------------------------------------------------
  // Get the view size
  /** 
    * Get the view size.
    *
    * @return             Dimension
    */
  private Dimension getViewSize()
  {
    // the view size is the size of the preview component.
    PreviewInternalFrame frame = getPreviewFrame();
    // Null when no preview is active. zoomIn and zoomOut are reached only after an active preview
    // was found.
    if (frame != null)
    {
      return frame.getPreviewComponent().getSize();
    }
    return null;
  } // getViewSize
} // VueActionPreviewZoom
