package com.melsanor.mrkaction;

import com.melsanor.gui.CIcon;

import java.awt.Color;

/** An icon that stands for a colour (table cells are sorted by it). */
public interface ColoredIcon extends CIcon {
    /**
     * The colour used as the sort key. It must be the colour the icon paints.
     */
    Color getColor();
}
