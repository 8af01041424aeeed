/*
 * Reacts to the mouse over one icon label. Entering and leaving turn the highlight on the label's
 * icon on or off and repaint it. A click stores the icon's value as the owner's selection, reports
 * that value and the owner's target to the owner's listener if one is set, then dismisses the
 * owner.
 */
package com.melsanor.dialogs;

import com.melsanor.gui.CLabel;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class IconHoverListener extends MouseAdapter {
    private final CLabel iconLabel;
    private final IconSelectionHandler owner;

    IconHoverListener(IconSelectionHandler owner, CLabel iconLabel) {
        this.owner = owner;
        this.iconLabel = iconLabel;
    }

    public void mouseEntered(MouseEvent E) {
        // The label's icon must be a SelectableIcon, or this cast throws a ClassCastException.
        SelectableIcon cSHI = (SelectableIcon) iconLabel.getCIcon();
        cSHI.setHighlighted(true);
        iconLabel.repaint();
    }

    public void mouseExited(MouseEvent E) {
        SelectableIcon cSHI = (SelectableIcon) iconLabel.getCIcon();
        cSHI.setHighlighted(false);
        iconLabel.repaint();
    }

    public void mouseClicked(MouseEvent E) {
        SelectableIcon cSHI = (SelectableIcon) iconLabel.getCIcon();
        IconSelectionHandler.setSelection(owner, cSHI.getValue());
        if (IconSelectionHandler.getListener(owner) != null) {
            IconSelectionHandler.getListener(owner).iconSelected(
                    IconSelectionHandler.getSelection(owner), 
                    IconSelectionHandler.getTarget(owner));
        }
        owner.dismiss();
    }
}
