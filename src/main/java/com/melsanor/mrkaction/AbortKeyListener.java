package com.melsanor.mrkaction;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * This class detects releasing the Escape key and tells the markup bean to
 * abort entity creation.
 */
class AbortKeyListener extends KeyAdapter {

    private final MarkupCreationAction owner;

    AbortKeyListener(MarkupCreationAction newOwner) {
        owner = newOwner;
    }

    /**
     * If escape was released, tell the markup bean to abort entity creation.
     */
    public void keyReleased(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
            // getMarkupBean() must be non-null whenever Escape is released, since it is
            // dereferenced without a check.
            owner.getMarkupBean().entityCreationAborted();
        }
    }
}
