package com.melsanor.ecadaction.dialogs;

import com.melsanor.gui.CIcon;
import com.melsanor.gui.CLabel;
import com.melsanor.gui.CPanel;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Expand or Collapse the layers on label click event.
 *
 */
class ExpandCollapseListener extends MouseAdapter {

    private final CLabel label;
    private final CIcon expandIcon;
    private final CIcon collapseIcon;
    private final CPanel panel;
    private final LayerDialog owner;

    ExpandCollapseListener(LayerDialog owner, CLabel label, CIcon expandIcon, CIcon collapseIcon, CPanel panel) {
        this.owner = owner;
        this.label = label;
        this.expandIcon = expandIcon;
        this.collapseIcon = collapseIcon;
        this.panel = panel;

    }

    /**
     * Expands or collapses the panel on clicking the expand-collapse icon.
     *
     * @param e the mouse event
     */
    public void mouseClicked(MouseEvent e) {
        boolean isExpand = true;
        // The label name records the current state: "-" means expanded, "+" collapsed; any other
        // name, including null, is treated as collapsed and expands.
        if ("-".equals(label.getName())) {
            label.setIcon(expandIcon);
            label.setName("+");
            isExpand = false;
        } else {
            label.setIcon(collapseIcon);
            label.setName("-");
        }
        // The panel is updated after the label so the icon and name always match the state passed
        // in.
        LayerDialog.setPanelExpanded(this.owner, panel, isExpand);
    }
}
