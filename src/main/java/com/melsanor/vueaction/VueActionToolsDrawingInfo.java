package com.melsanor.vueaction;

import com.melsanor.core.PAN_CtlRange;
import com.melsanor.util.JavaVendor;
import com.melsanor.util.Resources;
import com.melsanor.util.StringUtil;
import com.melsanor.util.Util;
import com.melsanor.vueaction.dialogs.EntityInfoDialog;
import com.melsanor.vuebean.event.VueEvent;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
  * Display a window for Drawing Information.
  *
  *
  */
public class VueActionToolsDrawingInfo extends VueActionMultiMenu
  implements MouseListener
{
  //----------------------------------------------------------------------------
  // globals
  //----------------------------------------------------------------------------
  private String singleEntityKey = null;
  private String singleEntityTitle = null;
  private String singleEntityMessage = null;
  private String extendedDataKey = null;
  private String extendedDataTitle = null;
  private String extendedDataMessage = null;
  private String noEntitiesMessage = null;

  private static final String defaultLabel = null;
  private static final String[] actionKeys =
  { "TOOLS_DRAWINGINFO", };

  private static final String[] choiceLabels = null;

  //----------------------------------------------------------------------------
  /**
    * Constructor.
    *
    */
  public VueActionToolsDrawingInfo()
  {
    super(defaultLabel,
        null,
        defaultLabel, actionKeys, choiceLabels);

    // do not assign checkboxes to the menu.
    // the single menu item is a push button
    setCheckboxes(false);
    setItemView((byte) 0, 1);
    setExclusion(false);

    StringBuffer resource = null;

    // no entities message
    noEntitiesMessage = Resources.nextPart(loadResourceStringBuffer("DRAWING_NOENTITIES"));

    // Each nextPart call takes the next part of the same buffer, so the title must be read before
    // the message.
    resource = loadResourceStringBuffer("DRAWING_SINGLE_ENTITY");
    singleEntityKey = "DRAWING_SINGLE_ENTITY";
    singleEntityTitle = Resources.nextPart(resource);
    singleEntityMessage = Resources.nextPart(resource);

    resource = loadResourceStringBuffer("DRAWING_EXTENDED_DATA");
    extendedDataKey = "DRAWING_EXTENDED_DATA";
    extendedDataTitle = Resources.nextPart(resource);
    extendedDataMessage = Resources.nextPart(resource);
  } // VueActionToolsDrawingInfo()

  //----------------------------------------------------------------------------
  // this is the place to take action.
  /** 
    * This is the place to take action, called by VueActionMultiMenu.
    *
    * @param              selected
    */
  public void choiceAction(int selected)
  {
    // make the drawing window visible
    getFrame().getGlassPane2().setVisible(true);
    // listen to mouse events on it
    getFrame().getGlassPane2().addMouseListener(this);
    // send the appropriate message
    sendStateMessage(this, "STATE_SELECT_ENTITY");
  } // choiceAction

  //----------------------------------------------------------------------------
  // 
  /** 
    * Enable the action for drawings that carry drawing data.
    *
    * @param              event
    */
  public void onFileEvent(VueEvent event)
  {
    // Events 1 and 4 recompute the enabled state from the loaded file, and 6 and 16 disable. Any
    // other event leaves the state unchanged.
    switch (event.getEvent())
    {
      case 1:
      case 4:
      {
        // Requires file type 2 with hint bit 1 set. A null performer or file info disables.
        if (getPerformer() != null
            && getPerformer().getFileInfo() != null
            && getPerformer().getFileInfo().getType() == 2
            && (getPerformer().getFileInfo().getHints() & 1) != 0)
        {
          // Goes through setEnabled below, so an unsupported platform still ends up disabled.
          setEnabled(true);
        }
        else
        {
          setEnabled(false);
        }
        break;
      }

      case 6:
      case 16:
      {
        setEnabled(false);
        break;
      }
    }
  } // onFileEvent

  //----------------------------------------------------------------------------
  /** 
    * Mouse has entered given area.
    *
    * @param              event
    */
  public void mouseEntered(MouseEvent event)
  {
  } // mouseEntered

  //----------------------------------------------------------------------------
  /** 
    * Mouse has exited given area.
    *
    * @param              event
    */
  public void mouseExited(MouseEvent event)
  {
  } // mouseExited

  //----------------------------------------------------------------------------
  /** 
    * Mouse click on current frame.
    *
    * @param              event
    */
  public void mouseClicked(MouseEvent event)
  {
  } // mouseClicked

  //----------------------------------------------------------------------------
  /** 
    * Select the entity under the pointer and show its information.
    *
    * @param              event
    */
  public void mousePressed(MouseEvent event)
  {
    // Ignore presses already consumed, presses outside the performer, and right presses. The right
    // button acts on release, where it closes the window.
    if (event.isConsumed())
    {
      return;
    }

    if (!isOnPerformer(event))
    {
      return;
    }
    if (Util.isRightButtonPressed(event))
    {
      return;
    }

    // send the appropriate message
    sendStateMessage(this, "STATE_WAIT");

    // get a range on the location in client coordinates
    Point pointLocation = getRelativeToPerformer(event);

    // A box 3 pixels to each side of the press in client coordinates. A press at (100, 50) gives
    // (97, 47) to (103, 53).
    PAN_CtlRange range =
        new PAN_CtlRange(pointLocation.x - 3, // upper left corner x
            pointLocation.y - 3, // upper left corner y
            pointLocation.x + 3, // lower right corner x
            pointLocation.y + 3); // lower right corner y

    // convert range to world coordinates
    getPerformer().clientToWorld(range);

    // find the intersection between the range and the page range
    range = range.intersection(getPerformer().getFileInfo().getPageSize());

    // Stays null when the intersection with the page is null, which leads to the no-entities
    // message.
    String selectionResults = null;
    // explicitly check for NULL range
    if (range != null)
    {
      // flip the y axis of the range for the drawing data
      range.swapY();

      // Query the entities in the selected area
      selectionResults =
          getPerformer().getDrawingInfo("GET_ENTITY_INFO",
              range);
    }

    // A null or empty result means nothing was found. That path keeps the drawing window and
    // listener, and returns to select mode after the STATE_WAIT sent above.
    if (selectionResults != null && !selectionResults.equals(""))
    {
      String entityInfo = "";
      String extendedInfo = null;

      // entity info and extended data are separated by this marker
      String[] selected =
          StringUtil
          .split(selectionResults, "EXTENDED_DATA\r\n");

      // Text before the marker is the entity info. Text after it, if any, is extended data;
      // otherwise extendedInfo stays null.
      if (selected != null && selected.length > 0)
      {
        // get the entity info
        entityInfo = selected[0];

        // explicitly check array bounds
        if (selected.length > 1)
        {
          // there is extended data
          extendedInfo = selected[1];
        }
      }

      // hide the drawing window
      hideDrawingWindow();

      // show the basic information
      EntityInfoDialog basicDialog =
          new EntityInfoDialog(getFrame(), 
		  singleEntityKey);

      // set basic info message
      basicDialog.setLabel(singleEntityMessage);

      // set basic info data
      basicDialog.setInfo(entityInfo);

      // The drawing window has already been hidden and this listener removed. Another pick needs
      // the action chosen again.
      basicDialog.setModal(false);

      // Show the extended information.
      basicDialog.setExtendedData(extendedInfo, extendedDataKey, extendedDataMessage);

      basicDialog.show();
    }
    else
    {
      // stay in selection mode until cancelled.
      showPlainMessage(noEntitiesMessage);

      // stay in select mode.
      sendStateMessage(this, "STATE_SELECT_ENTITY");
    }
  } // mousePressed

  //----------------------------------------------------------------------------
  // hide the drawing window
  /** 
    * Hide the drawing window.
    *
    */
  void hideDrawingWindow()
  {
    // Reverses choiceAction: hides the window, drops this listener and returns the client to idle.
    getFrame().getGlassPane2().setVisible(false);
    getFrame().getGlassPane2().removeMouseListener(this);
    sendStateMessage(this, "CLIENT_IDLE");
  } // hideDrawingWindow

  //----------------------------------------------------------------------------
  /** 
    * Mouse is released.
    *
    * @param              event
    */
  public void mouseReleased(MouseEvent event)
  {
    // Same filters as mousePressed. Only a right release acts here.
    if (event.isConsumed())
    {
      return;
    }
    if (!isOnPerformer(event))
    {
      return;
    }

    // Hide the drawing window on a right click
    if (Util.isRightButtonPressed(event))
    {
      hideDrawingWindow();
    }
  } // mouseReleased

  //----------------------------------------------------------------------------
  /** 
    * Enable the action only where the platform supports it.
    *
    * @param              value
    */
  protected void setEnabled(boolean value)
  {
    // enable based on platform.
    super.setEnabled(value && isPlatformSupported());
  } // setEnabled

  //----------------------------------------------------------------------------
  /** 
    * Not supported on the server OS with id '2'.
    *
    * @return             boolean
    */
  private boolean isPlatformSupported()
  {
    // ServerOS defaults to "Unknown" when absent from the "RunTime" section.
    char osID =
        JavaVendor.getOSID(getProfile().getString("RunTime", "ServerOS", "Unknown"));

    return osID != '2';
  } // isPlatformSupported()
} // VueActionToolsDrawingInfo
