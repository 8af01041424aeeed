package com.melsanor.vueaction;

import com.melsanor.core.PAN_CtlFileInfo;
import com.melsanor.vuebean.event.VueEvent;

/**
  * Actions that handle image antialiasing.
  *
  */
public class VueActionViewAntiAlias extends VueActionMultiMenu
{
  //----------------------------------------------------------------------------
  // globals
  //----------------------------------------------------------------------------
  private static final String[] actionKeys =
  { "VIEW_IMAGE_ANTIALIAS", };

  /**
   * 0 or 1, mirroring the performer's image item 1. 1 means antialiasing is on.
   */
  private long antiAliasState = 0;
  private static final String antiAliasKey = "AntiAlias";

  //----------------------------------------------------------------------------
  /**
    * Constructor.
    *
    */
  public VueActionViewAntiAlias()
  {
    super(null,
        null,
        actionKeys, null);

    // assign checkboxes to the menu.
    setCheckboxes(true);
    setItemView((byte) 0, 1);
    setExclusion(false);
    setViewListener(true);
    setCollaborationEventListener(true);
  } // VueActionViewAntiAlias

  //----------------------------------------------------------------------------
  /**
    * This is the place to take action, identified by choice, for a
    * multi-choice component.
    *
    * @param              choice
    */
  public void choiceAction(int choice)
  {
    // antialiasing is the only option in the menu
    antiAliasState = (antiAliasState == 1) ? 0 : 1;
    // Every choice index toggles, since this is the only menu item.
    applyAntiAlias();
  } // choiceAction

  //----------------------------------------------------------------------------
  /**
    * Load the anti alias setting from the profile.
    *
    */
  private void loadAntiAliasSetting()
  {
    // anti alias state
    antiAliasState = getProfile().getInteger("Options", antiAliasKey, 1);

    // The stored value defaults to 1 when missing. Any value other than 1 leaves the checkbox
    // cleared.
    setChoice(0, antiAliasState == 1);
  } // loadAntiAliasSetting

  //----------------------------------------------------------------------------
  /**
    * Save the anti alias setting to the profile.
    *
    */
  private void saveAntiAliasSetting()
  {
    // anti alias state
    getProfile().addBoolean("Options", antiAliasKey, antiAliasState == 1);
  } // saveAntiAliasSetting

  //----------------------------------------------------------------------------
  /**
    * Apply the anti alias setting.
    *
    */
  private void applyAntiAlias()
  {
    // apply now
    if (getPerformer().getImageEx(1) == antiAliasState)
    {
      // Returns when the performer already has this value, so the profile is written only on a
      // change.
      return;
    }

    getPerformer().setImageEx(1, antiAliasState);

    // also save to the profile
    saveAntiAliasSetting();
  } // applyAntiAlias

  //----------------------------------------------------------------------------
  /**
    * used to disable/enable this option on a layout directly 
    * via a file view state message.
    *
    * @param              fileInfo
    * @return             boolean
    */
  public static boolean enableOption(PAN_CtlFileInfo fileInfo)
  {
    // && binds tighter than ||, so any of three cases enables: type 1 with color depth 1, type 2
    // with at least one overlay, or type 2 with hint 0x800. Null info disables.
    boolean enable = false;

    if (fileInfo != null)
    {
      // raster files must be bitonal; drawings need overlays or hint 0x800.
      if (fileInfo.getType() == 1
          && fileInfo.getColorDepth() == 1
          || fileInfo.getType() == 2
          && fileInfo.getNumOverlays() > 0
          || fileInfo.getType() == 2
          && (fileInfo.getHints() & 0x800) !=
          0)
      {
        enable = true;
      }
    } //  if not null
    return enable;
  } // enableOption

  //----------------------------------------------------------------------------
  /**
    * Receives a view event from the associated view component.
    *
    * @param              event
    */
  public void onViewEvent(VueEvent event)
  {
    int id = event.getEvent();
    switch (id)
    {
      // Item 1 was changed elsewhere. The checkbox and state follow it without applyAntiAlias, so
      // nothing is pushed back to the performer or profile.
      case 3026:
      {
        // Wrong parameter types or counts throw and are ignored, leaving the state unchanged.
        try
        {
          // parameter[0] is assumed to be an integer that represents the
          // constant of what item was modified, parameter[1] is assumed to be
          // a long that represents the new value.
          // if there is a mismatch in the input types, an exception will occur.
          Object[] parameters = (Object[]) event.getParameter();

          switch (((Integer) parameters[0]).intValue())
          {
            case 1:
              antiAliasState = ((Long) parameters[1]).longValue();
              setChoice(0, antiAliasState == 1);
              break;
          }
        }
        catch (Exception e)
        {}
        break;
      }
    }
  } // onViewEvent

  //----------------------------------------------------------------------------
  /** 
    * Listen for file events to determine which enable state to use.
    *
    * @param              event
    */
  public void onFileEvent(VueEvent event)
  {
    if (getPerformer() == null)
    {
      return;
    }

    int id = event.getEvent();
    // Checked before the event id, so an unsupported file is disabled on every event.
    if (!VueActionViewAntiAlias.enableOption(getPerformer().getFileInfo()))
    {
      setEnabled(false);
      return;
    }

    switch (id)
    {
      case 1:
      {
        setEnabledByCurrentState();
        break;
      }
      // Events 4 and 17 also reload the setting from the profile and push it to the performer.
      // Event 1 only recomputes the enabled state.
      case 4:
      case 17:
      {
        setEnabledByCurrentState();

        // load the anti alias settings.
        loadAntiAliasSetting();

        // apply the anti alias settings if necessary
        applyAntiAlias();
        break;
      }
    } // switch
  } // onFileEvent

  //----------------------------------------------------------------------------
  /**
    * Enable the menu only for files that support the option.
    *
    */
  protected void enableAll()
  {
    // Same test as onFileEvent.
    setEnabled(VueActionViewAntiAlias.enableOption(getPerformer().getFileInfo()));
  } // enableAll
} // VueActionViewAntiAlias
