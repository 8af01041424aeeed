/*
 * Forwards each unconsumed left-button click to its owner, then consumes the event so later
 * listeners that check consumption skip it.
 */
package com.melsanor.vueaction.dialogs;

import com.melsanor.util.Util;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ClickListener extends MouseAdapter {

  private final ClickOwner owner;

  ClickListener(ClickOwner owner) {
    this.owner = owner;
  }

  public void mouseClicked(MouseEvent e) {

    if (e.isConsumed()) {
      return;
    }

    if (Util.isLeftButtonPressed(e)) {
      owner.onClicked(e);
      e.consume();
    }

  }

}
