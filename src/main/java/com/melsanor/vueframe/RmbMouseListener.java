/*
 * Opens a context menu on a popup-trigger click. Both press and release are checked because
 * platforms differ in which of the two is the trigger. The frame's enabled flag and its trigger
 * lookup decide whether a menu appears and which one.
 */
package com.melsanor.vueframe;

import com.melsanor.gui.CPopupMenu;
import com.melsanor.vuebean.RMBTrigger;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;

/** Shows the popup menu that the trigger of a clicked component names; a table's row under the pointer is selected first. */
class RmbMouseListener extends MouseAdapter {
    private final VueFrame m_frame;

    RmbMouseListener(VueFrame frame) {
        m_frame = frame;
    }

    public void mousePressed(MouseEvent e) {
        showPopup(e);
    }

    public void mouseReleased(MouseEvent e) {
        showPopup(e);
    }

    private void showPopup(MouseEvent e) {
        if (!e.isPopupTrigger() || e.isConsumed() || !m_frame.isPopupMenuEnabled())
            return;
        Component comp = e.getComponent();
        // Selecting the row under the pointer first makes the menu act on the row that was
        // clicked. A selection that already contains that row is kept, so a multi-row selection
        // survives.
        int row = (comp instanceof JTable) ? ((JTable) comp).rowAtPoint(e.getPoint()) : -1;
        if (row >= 0 && !((JTable) comp).isRowSelected(row))
            ((JTable) comp).setRowSelectionInterval(row, row);
        RMBTrigger trigger = m_frame.getRmbTrigger(comp);
        if (trigger == null)
            return;
        CPopupMenu menu = m_frame.getPopupMenu(trigger.getContextName(comp));
        if (menu != null)
            menu.show(comp, e.getX(), e.getY());
    }
}
