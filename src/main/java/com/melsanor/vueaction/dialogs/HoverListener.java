package com.melsanor.vueaction.dialogs;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class HoverListener extends MouseAdapter {

  private final AboutDialog owner;

  private HoverListener(AboutDialog owner) {
    this.owner = owner;
  }

  /**
   * Only the link button reacts to hover: red while the mouse is over it, and blue again on exit.
   */
  public void mouseEntered(MouseEvent e) {
    if (e.getSource() == AboutDialog.getLinkButton(owner))
      AboutDialog.getLinkButton(owner).setForeground(AboutDialog.getRedColor());
  }

  public void mouseExited(MouseEvent e) {
    if (e.getSource() == AboutDialog.getLinkButton(owner))
      AboutDialog.getLinkButton(owner).setForeground(AboutDialog.getBlueColor());
  }

}
