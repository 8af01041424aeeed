package com.melsanor.ecadaction.dialogs;

import com.melsanor.gui.CPopupMenu;
import com.melsanor.gui.CTable;
import com.melsanor.util.Util;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Shows the entity popup menu on right-click.
 */
class EntityPopupListener extends MouseAdapter {
    private CTable table;
    private final ContainerDialog owner;

    EntityPopupListener(ContainerDialog owner, CTable table) {
        this.owner = owner;
        this.table = table;

    }

    /**
     * Shows a popup menu if the right-click is pressed.
     *
     * @param e the mouse event
     */
    public void mousePressed(MouseEvent e) {
        // Only unconsumed presses open the menu.
        if (e.isConsumed()) {
            return;
        }
        // The menu is looked up each time and may be absent; a missing "ECADENTITY" menu means no
        // popup is shown.
        if (Util.isRightButtonPressed(e)) {
            CPopupMenu ep = owner.getFrame().getPopupMenu("ECADENTITY");
            if (ep != null) {
                ep.show(e.getComponent(), e.getX(), e.getY());
            }
        }
    }

}
