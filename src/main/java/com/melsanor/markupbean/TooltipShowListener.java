/*
 * Shows the pending tooltip when the controller's one-shot show timer fires.
 */
package com.melsanor.markupbean;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TooltipShowListener implements ActionListener {
  
  private final MarkupTooltipController controller;
  
  TooltipShowListener(MarkupTooltipController controller)
  {
    this.controller = controller;
  }
  
  public void actionPerformed( ActionEvent e ) {
    // Uses the static helper because showTooltip is private to the controller.
    MarkupTooltipController.showPendingTooltip( controller );
  }
}
