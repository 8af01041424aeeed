package com.melsanor.vueframe;

import com.melsanor.gui.CPopupMenu;
import com.melsanor.vuebean.RMBTrigger;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/** Shows the popup menu that the trigger of a clicked component names. */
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
        RMBTrigger trigger = m_frame.getRmbTrigger(comp);
        if (trigger == null)
            return;
        CPopupMenu menu = m_frame.getPopupMenu(trigger.getContextName(comp));
        if (menu != null)
            menu.show(comp, e.getX(), e.getY());
    }
}
