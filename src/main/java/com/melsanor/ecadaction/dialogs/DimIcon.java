package com.melsanor.ecadaction.dialogs;

import com.melsanor.graphics2d.CGraphics2D;
import com.melsanor.graphics2d.Graphics2DFactory;
import com.melsanor.gui.CIcon;
import com.melsanor.gui.IconCache;
import com.melsanor.util.Resources;

import java.awt.AlphaComposite;
import java.awt.Component;
import java.awt.Graphics;

/********************************************************
 *  Used to draw a dimmed version of an icon.
 ********************************************************/
class DimIcon implements CIcon {

    /**
     * Size reported when no image was loaded.
     */
    private final static int DEFAULT_WIDTH = 24;
    private final static int DEFAULT_HEIGHT = 24;
    /**
     * May be null. Painting and both size methods check for this.
     */
    private CIcon icon;
    // How much the icon is dimmed; it is drawn with alpha 1.0 - opacity.
    private double opacity;
    private final EdaDialog owner;

    /********************************************************
     *  Construct the dim icon and load its image.
     ********************************************************/
    public DimIcon(EdaDialog owner) {
        this.owner = owner;
        icon = null;
        // Alpha is 1.0 - opacity. The default 0.5 gives alpha 0.5, 0.3 gives 0.7, and 1.0 draws
        // nothing visible.
        opacity = 0.5;

        // Load the background image.
        icon = IconCache.loadIcon(Resources.loadDialogString("DIMUNSELECTED_EFFECT_ICON"));
    }

    /********************************************************
     *  Paint the icon translucently according to the
     *  current opacity value.
     *
     *  @param c Component to paint on
     *  @param g Graphics object to paint with
     *  @param x X coorinate of the icon to paint
     *  @param y Y coorinate of the icon to paint
     ********************************************************/
    public void paintIcon(Component c, Graphics g, int x, int y) {
        // Create a graphics object from the passed graphics object.
        CGraphics2D cg2d = Graphics2DFactory.createGraphics2D(g);
        // Paint the icon translucently.
        cg2d.setComposite(Graphics2DFactory.createAlphaComposite(AlphaComposite.SRC_OVER, (float)1.0 - (float)opacity));
        // Even with no image the composite is set and then restored to 1.0, so later painting is
        // not dimmed.
        if (icon != null) {
            icon.paintIcon(c, g, x, y);
        }
        // Restore full opacity.
        cg2d.setComposite(Graphics2DFactory.createAlphaComposite(AlphaComposite.SRC_OVER, 1.0f));
    }



    /********************************************************
     *  Sets the dimming value (0.0 - 1.0).
     ********************************************************/
    public void setOpacity(double val) {
        // Set the value.
        opacity = val;
    }

    /********************************************************
     *  Returns the width of the icon.
     ********************************************************/
    public int getIconWidth() {
        return (icon != null) ? icon.getIconWidth() : DEFAULT_WIDTH;
    }

    /********************************************************
     *  Returns the height of the icon.
     ********************************************************/
    public int getIconHeight() {
        return (icon != null) ? icon.getIconHeight() : DEFAULT_HEIGHT;
    }
};
