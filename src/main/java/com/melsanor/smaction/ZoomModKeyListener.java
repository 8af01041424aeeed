/*
 * Turns key presses into zoom choices on the action: keypad minus gives choice 1 and keypad plus
 * gives choice 0.
 */
package com.melsanor.smaction;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Key listener to zoom out/in with the keypad minus/plus keys.
 */
@SuppressWarnings({"HardCodedStringLiteral"})
class ZoomModKeyListener extends KeyAdapter {
   private final SMActionZoomMod action;

   ZoomModKeyListener(SMActionZoomMod action) {
      this.action = action;
   }
   public void keyPressed(KeyEvent e) {
      final int key = e.getKeyCode();
      // Any other key still calls choiceAction, with -1.
      action.choiceAction(key == KeyEvent.VK_SUBTRACT ? 1 :
            (key == KeyEvent.VK_ADD ? 0 : -1));
   }
}
