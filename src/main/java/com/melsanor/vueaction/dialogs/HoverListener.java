/*
 * Recolors the owner's link button while the pointer is over it, red on entry and blue on exit.
 * Events from any other source are ignored, and the button is looked up through the panel class's
 * static accessor on each event.
 */
package com.melsanor.vueaction.dialogs;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class HoverListener extends MouseAdapter {

  private final HoverablePanel owner;

  private HoverListener(HoverablePanel owner) {
    this.owner = owner;
  }

  public void mouseEntered(MouseEvent e) {
    if (e.getSource() == HoverablePanel.getLinkButton(owner))
      HoverablePanel.getLinkButton(owner).setForeground(HoverablePanel.getRedColor());
  }

  public void mouseExited(MouseEvent e) {
    if (e.getSource() == HoverablePanel.getLinkButton(owner))
      HoverablePanel.getLinkButton(owner).setForeground(HoverablePanel.getBlueColor());
  }

}
