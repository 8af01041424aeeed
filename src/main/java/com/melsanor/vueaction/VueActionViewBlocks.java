package com.melsanor.vueaction;

import com.melsanor.core.PAN_BLOCK;
import com.melsanor.core.PAN_CtlFileInfo;
import com.melsanor.util.Messages;
import com.melsanor.vueaction.dialogs.BlockSelectDialog;
import com.melsanor.vuebean.VueBean;
import com.melsanor.vuebean.event.VueEvent;
import com.melsanor.vuebean.event.VueFileListener;
import com.melsanor.vueframe.CompareInternalFrame;

/**
  * Blocks display action.
  * It is enabled when a drawing with blocks is loaded.
  *
  */
public class VueActionViewBlocks extends VueActionMultiMenu
  implements VueFileListener
{
  //----------------------------------------------------------------------------
  // globals
  //----------------------------------------------------------------------------
  private static final String[] actionKeys =
  { "VIEW_BLOCKS", };

  //----------------------------------------------------------------------------
  /**
    * Constructor.
    *
    */
  public VueActionViewBlocks()
  {
    super(null,
        null,
        actionKeys,
        null);

    setItemView((byte) 0, 3);
    setCheckboxes(false);
    setExclusion(false);
    setCollaborationEventListener(true);
  } // VueActionViewBlocks()

  //----------------------------------------------------------------------------
  /**
    * Set the block state through a dialog.
    *
    * @param              choice
    */
  public void choiceAction(int choice)
  {
    try
    {
      // Any exception while preparing or showing the dialog is logged, and no block job is queued.
      PAN_BLOCK[] blocks = getPerformer().getBlocksNames();

      BlockSelectDialog dialog =
          new BlockSelectDialog(getFrame());

      dialog.populateBlocks(blocks);
      dialog.setSelectedBlock(getPerformer().getBlock());
      dialog.show();
      if (dialog.isAccepted())
      {
        // user changed block, so change it on the performer.
        int block = dialog.getSelectedBlockIndex();

        // Push the change into the job manager
        VueBean performer = getPerformer();

        // The change is queued as a BlockJob on the root job group, not set directly. It is queued
        // only when the dialog was accepted.
        getPerformer().getRootJobGroup().add(
            new BlockJob(this, "Set Blocks", performer, block));
      }
    }
    catch (Exception e)
    {
      Messages.error(" exception raised while trying to prepare blocks dialog.", e);
    }
  } // choiceAction

  //----------------------------------------------------------------------------
  /**
    * Update the enable state on file events.
    *
    * @param              event
    */
  public void onFileEvent(VueEvent event)
  {
    // Event 1 recomputes through enableAll, and 6 and 16 disable. Other events leave the state
    // unchanged.
    switch (event.getEvent())
    {
      case 1:
      {
        setEnabledByCurrentState();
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
    * Enable the menu only for drawings that have blocks.
    *
    */
  protected void enableAll()
  {
    boolean enableBlocks = false;
    PAN_CtlFileInfo fileInfo = getPerformer().getFileInfo();

    // Only type 2 files with at least one block name can enable the menu.
    if (fileInfo != null
        && fileInfo.getType() == 2)
    {
      final PAN_BLOCK[] blocks = getPerformer().getBlocksNames();

      if (blocks != null && blocks.length > 0)
      {
        enableBlocks = true;

        // A failure in the compare lookup is ignored and leaves the menu enabled.
        try
        {
          // in a compare frame, don't allow changing blocks on its second performer
          if (getFrame().getActiveView() instanceof CompareInternalFrame)
          {
            CompareInternalFrame compare = (CompareInternalFrame) getFrame().getActiveView();
            if (getPerformer() == compare.getSecondPerformer())
            {
              enableBlocks = false;
            }
          }
        }
        catch (Exception e)
        {}
      }
    }

    // enable the menu only if the document has blocks.
    setEnabled(enableBlocks);
  } // enableAll
} // VueActionViewBlocks
