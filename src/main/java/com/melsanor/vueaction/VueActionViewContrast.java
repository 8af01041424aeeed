package com.melsanor.vueaction;

import com.melsanor.gui.CMenu;
import com.melsanor.vuebean.event.VueEvent;

import java.util.Enumeration;

/**
  * Defines the menu logic for access to contrast level.
  *
  */
public class VueActionViewContrast extends VueActionMultiMenu
{
  //----------------------------------------------------------------------------
  // globals
  //----------------------------------------------------------------------------
  private static final String profileKey = "Contrast";
  /**
   * Level per choice index: Light -50, Normal 0, Dark 66, Darkest 100. The order must match
   * actionKeys.
   */
  private static final int[] contrastLevels =
  { -50, 0, 66, 100 };

  private int contrastLevel = 0;

  private static final String[] actionKeys =
  { "VIEW_IMAGE_CONT_LIGHT", "VIEW_IMAGE_CONT_NORMAL",
      "VIEW_IMAGE_CONT_DARK", "VIEW_IMAGE_CONT_DARKEST" };

  private static final String[] choiceLabels =
  { "Light", "Normal",
      "Dark", "Darkest" };

  private static final String contrastActionKey =
  "VIEW_IMAGE_CONTRAST";

  //----------------------------------------------------------------------------
  /**
    * Constructor.
    *
    */
  public VueActionViewContrast()
  {
    super(contrastActionKey,
        null, contrastActionKey, actionKeys, choiceLabels);

    setCheckboxes(true);
    setItemView((byte) 0, 1);
    setExclusion(true);
    setViewListener(true);
    setCollaborationEventListener(true);
  } // VueActionViewContrast

  //----------------------------------------------------------------------------
  /**
    * This is the place to take action, identified by choice, for a
    * multi-choice component.
    *
    * @param              choice
    */
  public void choiceAction(int choice)
  {
    // preset to prevent array index out of bounds
    int validChoice = Math.max(0, choice);
    // Clamps the index to 0..3. For example, -1 picks -50 and 7 picks 100.
    validChoice = Math.min(contrastLevels.length - 1, validChoice);

    contrastLevel = contrastLevels[validChoice];
    applyContrast();
  } // choiceAction

  //----------------------------------------------------------------------------
  /**
    * Apply the contrast setting.
    *
    */
  private void applyContrast()
  {
    // apply now
    if (getPerformer().getImageEx(0) == contrastLevel)
    {
      // Nothing is set or saved when the performer already has this level. Changes go to the
      // performer's own profile.
      return;
    }

    getPerformer().setImageEx(0, contrastLevel);

    // also save to the profile
    getPerformer().getProfile().addInteger("Options", profileKey, contrastLevel);
  } // applyContrast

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
      // Item 0 is contrast. A value not in contrastLevels leaves the choice and contrastLevel
      // unchanged. Malformed parameters are swallowed.
      case 3026:
      {
        // parameter[0] is assumed to be an integer that represents the
        // constant of what item was modified, parameter[1] is assumed to be
        // a long that represents the new value.
        // if there is a mismatch in the input types, an exception will occur.
        try
        {
          Object[] parameters = (Object[]) event.getParameter();

          switch (((Integer) parameters[0]).intValue())
          {
            case 0:
            {
              int item = (int) ((Long) parameters[1]).longValue();

              for (int i = 0; i < contrastLevels.length; i++)
              {
                if (item == contrastLevels[i])
                {
                  setChoice(i);
                  contrastLevel = item;
                  break;
                }
              }
              break;
            }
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
    * Listen for file events and restore this menu from the profile
    * when a file is loaded.
    *
    */
  public void onFileEvent(VueEvent event)
  {
    if (getPerformer() == null)
    {
      return;
    }

    // VueActionViewAntiAlias option check must be performed first.
    if (!VueActionViewAntiAlias.enableOption(getPerformer().getFileInfo()))
    {
      setEnabled(false);
      return;
    }

    // Unsupported files have already returned, so 6 and 16 disable only supported files.
    switch (event.getEvent())
    {
      case 1:
      {
        setEnabledByCurrentState();
        break;
      }
      case 4:
      case 17:
      {
        setEnabledByCurrentState();
        // load contrast setting from the profile
        contrastLevel = getPerformer().getProfile().getInteger("Options", profileKey, 0);
        // A profile value not in the table checks Normal, but contrastLevel keeps the stored value
        // and that value is applied. For example, 30 checks Normal and sets 30.
        int choice = 1;
        for (int i = 0; i < contrastLevels.length; i++)
        {
          if (contrastLevel == contrastLevels[i])
          {
            choice = i;
            break;
          }
        }
        setChoice(choice);
        // apply the contrast setting.
        applyContrast();
        break;
      }

      case 6:
      case 16:
      {
        setEnabled(false);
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
    setEnabled(VueActionViewAntiAlias.enableOption(getPerformer().getFileInfo()));
  } // enableAll

  //----------------------------------------------------------------------------
  /**
    * Set the enable state, also on the menus in every context.
    *
    * @param              flag
    */
  protected void setEnabled(boolean flag)
  {
    // Also enables or disables every CMenu held as a context, so those menus follow the item
    // state.
    super.setEnabled(flag);

    // loop on the contexts and look for menus
    Enumeration contexts = getContexts();
    while (contexts.hasMoreElements())
    {
      Object obj = contexts.nextElement();

      if (obj instanceof CMenu)
      {
        CMenu menu = (CMenu) obj;
        menu.setEnabled(flag);
      }
    }
  } // setEnabled
} // VueActionViewContrast
