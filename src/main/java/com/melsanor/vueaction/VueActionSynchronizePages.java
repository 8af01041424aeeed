package com.melsanor.vueaction;

import com.melsanor.vueframe.CompareInternalFrame;

/**
  * Menu action for synchronizing paging between two windows when viewing a
  * comparison between documents
  *
  */
public class VueActionSynchronizePages extends VueActionMultiMenu
{
  //----------------------------------------------------------------------------
  // globals
  //----------------------------------------------------------------------------
  private static final String[] actionKeys =
  { "VIEW_SYNCHRONIZE_PAGES" };

  /**
   * Profile key under "Options" holding the checkbox state. It is read in addViewToContext and
   * written on every toggle.
   */
  private static final String syncPagesKey = "SynchronizePages";

  //----------------------------------------------------------------------------
  /**
    * Constructor.
    *
    */
  public VueActionSynchronizePages()
  {
    super(null,
        null,
        actionKeys, null);

    // assign checkboxes to the menu.
    setCheckboxes(true);
    setItemView((byte) 0, 1);
  } // VueActionSynchronizePages()

  //----------------------------------------------------------------------------
  // add the specified view reference to the list
  /** 
    * Add the specified view reference to the list.
    *
    * @param              context
    * @param              viewName
    */
  public void addViewToContext(Object context, String viewName)
  {
    super.addViewToContext(context, viewName);

    // Restores the checkbox from the profile each time a view is added; unchecked when the key is
    // absent.
    setChoice(0, getProfile().getBoolean("Options", syncPagesKey, false));
  } // addViewToContext

  //----------------------------------------------------------------------------
  /**
    * This is the place to take action, identified by choice, for a
    * multi-choice component.
    *
    * @param              choice
    */
  public void choiceAction(int choice)
  {
    switch (choice)
    {
      case 0: // toggle
      {
        // Saved to the profile first, even when no compare frame is active.
        boolean state = getChoice(0);
        getProfile().addBoolean("Options", syncPagesKey, state);

        // if frame active is a compare frame, update its pages.
        if (getFrame().getActiveView() instanceof CompareInternalFrame)
        {
          CompareInternalFrame frame =
              (CompareInternalFrame) getFrame().getActiveView();

          // when synchronize pages is turned on,
          // synchronize the frames so they are displaying the same page.
          if (state)
          {
            // Turning sync on moves both sides to the first performer's current page.
            int currentPage = frame.getFirstPerformer().getPage();
            frame.setPages(currentPage, currentPage);
          } // if state
          else
          {
            // Turning sync off reapplies the frame's current page state.
            frame.setPageState(frame.getPageState());
          }
        } // if compare
        break;
      }
      default:
        break;
    } // switch
  } // choiceAction

} // VueActionSynchronizePages
