/*
 * Paints a square swatch of size pixels (16 by default), filled with the colour and outlined in
 * the border colour (black by default); getColor exposes the colour so holders can compare
 * swatches by it.
 */
package com.melsanor.mrkaction;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

/** A square swatch of a colour inside a border, for colour menus, buttons and table cells. */
public class ColorIcon implements ColoredIcon {
    private final Color color;
    private final Color border;
    private final int size;

    public ColorIcon(Color color) {
        this(color, 16);
    }

    public ColorIcon(Color color, int size) {
        this(color, Color.black, size);
    }

    public ColorIcon(Color color, Color border, int size) {
        this.color = color;
        this.border = border;
        this.size = size;
    }

    public Color getColor() {
        return color;
    }

    public int getIconWidth() {
        return size;
    }

    public int getIconHeight() {
        return size;
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        Color old = g.getColor();
        g.setColor(color);
        g.fillRect(x, y, size, size);
        g.setColor(border);
        // drawRect covers width + 1 pixels, so size - 1 keeps the outline inside the filled
        // square.
        g.drawRect(x, y, size - 1, size - 1);
        // Restores the caller's colour so the Graphics is left as it was passed in.
        g.setColor(old);
    }
}
