package com.melsanor.markupbean.dialogs;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * <code>KeyAdapter</code> specifically made for pressing the escape key to
 * close a dialog.
 */
class EscapeKeyAdapter
        extends KeyAdapter {

    private final BaseDialog owner;

    EscapeKeyAdapter(BaseDialog owner) {
        this.owner = owner;
    }

    public void keyReleased(KeyEvent event) {
        // Escape on key release counts as cancel. It clears the confirmed flag before closing, so
        // callers see the dialog as not confirmed.
        if (event.getKeyCode() == KeyEvent.VK_ESCAPE) {
            owner.setConfirmed(false);
            owner.close();
        }
    }

}
