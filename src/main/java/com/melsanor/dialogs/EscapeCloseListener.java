/*
 * Closes the given dialog when the Escape key is released; other keys and key presses are ignored.
 */
package com.melsanor.dialogs;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class EscapeCloseListener extends KeyAdapter {

    private final VuePlainDialog dialog;

    EscapeCloseListener(VuePlainDialog dialog) {
        this.dialog = dialog;
    }

    public void keyReleased(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
            dialog.close();
        }
    }
}
