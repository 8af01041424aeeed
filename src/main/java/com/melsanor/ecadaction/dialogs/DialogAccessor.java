/*
 * Color-selection callback for a layer dialog. It stores the chosen color on the owner, builds a
 * ColorIcon from that color and light gray at the preview icon's height, and shows the
 * modify-color message with that icon.
 */
package com.melsanor.ecadaction.dialogs;

import com.melsanor.dialogs.ColorSelectionListener;
import com.melsanor.mrkaction.ColorIcon;

import java.awt.Color;
import java.awt.Component;

class DialogAccessor implements ColorSelectionListener {
    private final LayerDialog owner;

    DialogAccessor(LayerDialog owner)
    {
        this.owner = owner;
    }

    public void setButtonColor(Component arg, Color c)
    {
        LayerDialog.setColor(owner, c);
        int size = LayerDialog.getColorPreview(owner).getCIcon().getIconHeight();
        ColorIcon icon = new ColorIcon(c, Color.lightGray, size);
        LayerDialog.showColorMessage(owner, "ECAD_MODIFY_COLOR_MSG", icon);
    }
}
