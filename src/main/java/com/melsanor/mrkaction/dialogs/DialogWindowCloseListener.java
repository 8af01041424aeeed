/*
 * Closes the given MrkVueAttachToDialog when its window is closing, passing along the dialog's own
 * isAddDimensions() result.
 */
package com.melsanor.mrkaction.dialogs;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DialogWindowCloseListener
  extends WindowAdapter
{
  private final MrkVueAttachToDialog dialog;
  
  DialogWindowCloseListener(MrkVueAttachToDialog dialog)
  {
    this.dialog = dialog;
  }
  
  public void windowClosing(WindowEvent event)
  {
    dialog.close(dialog.isAddDimensions());
  }
}
