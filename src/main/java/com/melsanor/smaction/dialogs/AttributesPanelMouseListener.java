/*
 * Invalidates the attributes page's tree and info area when a mouse button is released over the
 * panel, then validates the panel so its layout is recomputed.
 */
package com.melsanor.smaction.dialogs;

import com.melsanor.gui.CPanel;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class AttributesPanelMouseListener extends MouseAdapter {
    private final AttributesPage attributesPage;
    private final CPanel panel;
    
    AttributesPanelMouseListener(AttributesPage ip, CPanel panel){
        attributesPage = ip;
        this.panel = panel;
    }
    
    public void mouseReleased(MouseEvent mouseevent){
        AttributesPage.getTree(attributesPage).invalidate();
        AttributesPage.getInfoArea(attributesPage).invalidate();
        panel.validate();
    }
}
