package com.melsanor.vueaction.dialogs;

import com.melsanor.util.Util;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ItemClickListener extends MouseAdapter {

  private final ItemClickOwner owner;

  ItemClickListener(ItemClickOwner owner) {
    this.owner = owner;
  }

  public void mouseClicked(MouseEvent e) {

    // An event that another listener already consumed is ignored. The listener consumes the event
    // after handling it so it does not fire twice.
    if (e.isConsumed()) {
      return;
    }

    if (Util.isLeftButtonPressed(e)) {
      owner.onItemClicked(e);
      e.consume();
    }
  }

}
