package com.melsanor.vueaction.dialogs;

import java.awt.event.MouseEvent;

/** Told of the left clicks a ClickListener sees. */
interface ClickOwner {

    /**
     * Gets the whole event, so its position and click count are available.
     */
    void onClicked(MouseEvent e);
}
