/*
 * Hides the tooltip when the controller's one-shot hide timer fires.
 */
package com.melsanor.markupbean;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TooltipHideListener implements ActionListener {
  
  private final MarkupTooltipController controller;

  TooltipHideListener(MarkupTooltipController controller)
  {
    this.controller = controller;
  }
  
  public void actionPerformed( ActionEvent e ) 
  {
    // Also stops both timers, cancelling any pending show.
    controller.hideTooltip();
  }
}
