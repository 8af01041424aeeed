package com.melsanor.ecadaction;

import com.melsanor.gui.CPanel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Drags the resizer between a navigation panel's entity table (top) and pin table (bottom): the
 * bottom panel grows by the distance the resizer is dragged up.
 */
class ResizerMouseListener extends MouseAdapter {

    private final EcadActionBasicNavigationPanel panel;

    private final CPanel top;

    private final CPanel bottom;

    private int pressedAt;

    ResizerMouseListener(EcadActionBasicNavigationPanel panel, CPanel top, CPanel bottom) {
        this.panel = panel;
        this.top = top;
        this.bottom = bottom;
    }

    public void mousePressed(MouseEvent e) {
        // Both Y values are read in the same component's coordinates, so their difference is the
        // drag distance.
        pressedAt = e.getY();
    }

    /** The bottom panel keeps at least its resizer; the top panel at least a few pixels. */
    public void mouseReleased(MouseEvent e) {
        Dimension size = bottom.getPreferredSize();
        int limit = ((Component) top).getHeight() + size.height - 20;
        // Example: top 200 high, bottom 100, pressed at 80, released at 30 gives 150. A drag far
        // up is capped at 200 + 100 - 20 = 280, and a drag far down gives 20.
        size.height = Math.max(20, Math.min(limit, size.height + pressedAt - e.getY()));
        bottom.setPreferredSize(size);
        ((Component) bottom).getParent().invalidate();
        ((Component) bottom).getParent().validate();
    }
}
