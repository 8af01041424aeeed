/*
 * Mouse listener tied to a DmsAttributesDialog that tests each click for a left-button
 * double-click through Util and then takes no further step.
 */
package com.melsanor.markupbean.dialogs;

import com.melsanor.util.Util;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class DoubleClickAdapter
        extends MouseAdapter {

    private final DmsAttributesDialog owner;

    DoubleClickAdapter(DmsAttributesDialog owner) {
        this.owner = owner;
    }

    public void mouseClicked(MouseEvent event) {
        if (Util.isLeftButtonPressed(event) && event.getClickCount() == 2) {
            // a left double-click currently triggers nothing
        }
    }

}
