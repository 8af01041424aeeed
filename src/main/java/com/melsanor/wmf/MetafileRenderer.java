/*
 * Keeps the records read by MetafileLoader and replays them through its own visitor methods in one
 * of two modes. With graphics null, each drawing call only widens extent; with graphics set, it
 * draws in world units. draw derives scale and origin from the logical frame and the bounds before
 * its drawing pass. play resets the pen, window origin, text alignment and saved contexts, so
 * every pass starts from the same state. All drawn coordinates go through toWorldX and toWorldY.
 */
package com.melsanor.wmf;

import com.melsanor.core.PAN_CtlPolygon;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.graphics2d.CGraphics2D;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

/**
 * Draws the records of a metafile into a frame of a graphics context, in world units. Pens,
 * brushes and fonts have no record class that carries their data, so lines and text use the
 * default black pen and rectangles the default white brush; regions, object selection, background
 * and fill modes and viewport extents leave the drawing unchanged.
 */
public class MetafileRenderer implements RecordVisitor
{
    private final Vector records;
    /**
     * When set, draw negates scaleY, so larger logical y values map to smaller world y values.
     */
    private final boolean flip;
    /** The picture's logical frame, from the placeable header; null when the file has none. */
    private Rectangle frame;
    /**
     * Set only for the drawing pass inside draw and cleared afterwards. A later measuring pass
     * therefore records extent instead of drawing.
     */
    private CGraphics2D graphics;
    /** Gathers the logical extent of the records while graphics is null. */
    private Rectangle extent;
    private double scaleX;
    private double scaleY;
    private double originX;
    private double originY;
    private Point pen;
    private Point windowOrigin;
    private int textAlign;
    private final Vector savedContexts;

    MetafileRenderer(final boolean flip) {
        this.records = new Vector();
        this.savedContexts = new Vector();
        this.flip = flip;
    }

    void setFrame(final Rectangle frame) {
        this.frame = frame;
    }

    void addRecord(final WmfRecord record) {
        this.records.addElement(record);
    }

    /**
     * Fits the picture (its placeable frame, else the extent of what it draws) into bounds, the same
     * scale on both axes and centred when isotropic. With fillBackground the bounds are first
     * filled with the background colour.
     */
    public void draw(final CGraphics2D g2d, final PAN_CtlRange bounds, final Color background, final boolean fillBackground, final boolean isotropic) {
        // Without a placeable frame, a measuring pass supplies the logical extent. If no record
        // draws anything, extent stays null and only the background is painted.
        Rectangle logical = this.frame;
        if (logical == null) {
            this.graphics = null;
            this.extent = null;
            this.play();
            logical = this.extent;
        }
        if (fillBackground) {
            g2d.setColor(background);
            g2d.fill(this.polygon(bounds.getMinX(), bounds.getMinY(), bounds.getMaxX(), bounds.getMaxY()));
        }
        if (logical == null || logical.width == 0 || logical.height == 0) {
            return;
        }
        // Example: bounds 200 by 100 and a logical frame 1000 by 250 give scaleX 0.2 and scaleY
        // 0.4. Isotropic makes both 0.2, so the picture is 200 by 50 with marginY 25.
        this.scaleX = bounds.getWidth() / Math.abs(logical.width);
        this.scaleY = bounds.getHeight() / Math.abs(logical.height);
        if (isotropic) {
            this.scaleX = Math.min(this.scaleX, this.scaleY);
            this.scaleY = this.scaleX;
        }
        final double marginY = (bounds.getHeight() - Math.abs(logical.height) * this.scaleY) / 2;
        // Maps the frame's leftmost logical x to the bounds' min x plus half the spare width.
        // Math.min and Math.abs let a frame with negative width or height still map correctly.
        this.originX = bounds.getMinX() + (bounds.getWidth() - Math.abs(logical.width) * this.scaleX) / 2 - Math.min(logical.x, logical.x + logical.width) * this.scaleX;
        final double top = Math.min(logical.y, logical.y + logical.height) * this.scaleY;
        // Continuing the example with bounds y from 0 to 100 and top 0: flipped, originY is 75 and
        // scaleY is -0.2, so logical y 250 lands at 25. Unflipped, originY is 25 and y 250 lands
        // at 75.
        if (this.flip) {
            this.originY = bounds.getMaxY() - marginY + top;
            this.scaleY = -this.scaleY;
        }
        else {
            this.originY = bounds.getMinY() + marginY - top;
        }
        this.graphics = g2d;
        this.play();
        this.graphics = null;
    }

    private void play() {
        this.pen = new Point();
        this.windowOrigin = new Point();
        this.textAlign = 0;
        this.savedContexts.removeAllElements();
        for (int i = 0; i < this.records.size(); ++i) {
            ((WmfRecord)this.records.elementAt(i)).draw(this);
        }
    }

    private double toWorldX(final int x) {
        return this.originX + (x - this.windowOrigin.x) * this.scaleX;
    }

    private double toWorldY(final int y) {
        return this.originY + (y - this.windowOrigin.y) * this.scaleY;
    }

    /**
     * Points are stored relative to the current window origin, as toWorldX and toWorldY subtract
     * it too. This keeps the measured frame and the drawing pass in agreement.
     */
    private void include(final int x, final int y) {
        final Rectangle point = new Rectangle(x - this.windowOrigin.x, y - this.windowOrigin.y, 0, 0);
        if (this.extent == null) {
            this.extent = point;
        }
        else {
            this.extent.add(point);
        }
    }

    /**
     * Builds a closed ring of five points whose last point repeats the first; the background fill
     * and applyRect both use it.
     */
    private PAN_CtlPolygon polygon(final double x1, final double y1, final double x2, final double y2) {
        final PAN_CtlPolygon polygon = new PAN_CtlPolygon(5);
        polygon.addPoint(x1, y1);
        polygon.addPoint(x2, y1);
        polygon.addPoint(x2, y2);
        polygon.addPoint(x1, y2);
        polygon.addPoint(x1, y1);
        return polygon;
    }

    public void applyRect(final Rectangle rect) {
        if (this.graphics == null) {
            this.include(rect.x, rect.y);
            this.include(rect.x + rect.width, rect.y + rect.height);
            return;
        }
        // The rectangle is filled white first and then outlined black, so the outline stays
        // visible over the fill.
        final PAN_CtlPolygon polygon = this.polygon(this.toWorldX(rect.x), this.toWorldY(rect.y), this.toWorldX(rect.x + rect.width), this.toWorldY(rect.y + rect.height));
        this.graphics.setColor(Color.white);
        this.graphics.fill(polygon);
        this.graphics.setColor(Color.black);
        this.graphics.draw(polygon);
    }

    public void movePen(final Point point, final boolean draw) {
        if (draw) {
            if (this.graphics == null) {
                this.include(this.pen.x, this.pen.y);
                this.include(point.x, point.y);
            }
            else {
                this.graphics.setColor(Color.black);
                this.graphics.drawLine(this.toWorldX(this.pen.x), this.toWorldY(this.pen.y), this.toWorldX(point.x), this.toWorldY(point.y));
            }
        }
        // The Point is copied, so later changes to the record's own Point cannot move the pen.
        this.pen = new Point(point);
    }

    /** The text's bbox and character spacing are not applied. */
    public void extTextOut(final String text, final Point point, final Rectangle bbox, final short[] spacing) {
        if (this.graphics == null) {
            this.include(point.x, point.y);
            return;
        }
        this.graphics.setColor(Color.black);
        // The alignment is passed to drawText packed as the vertical part times 4 plus the
        // horizontal part.
        this.graphics.drawText(text, this.toWorldX(point.x), this.toWorldY(point.y), SetTextAlignRecord.verticalAlign(this.textAlign) * 4 + SetTextAlignRecord.horizontalAlign(this.textAlign));
    }

    public void offsetWindowOrigin(final Point offset) {
        this.windowOrigin = new Point(this.windowOrigin.x + offset.x, this.windowOrigin.y + offset.y);
    }

    public void setTextAlign(final int align) {
        this.textAlign = align;
    }

    public void saveContext() {
        // Storing the Point objects themselves is enough, because movePen and offsetWindowOrigin
        // replace these fields with new Points instead of changing them.
        this.savedContexts.addElement(new Object[] { this.pen, this.windowOrigin, new Integer(this.textAlign) });
    }

    public void restoreContext(final int index) {
        // With 3 contexts saved, index -1 restores level 2 and leaves 2 saved; index 1 restores
        // level 0 and leaves none. Out-of-range indexes, including 0, change nothing.
        final int level = (index < 0) ? (this.savedContexts.size() + index) : (index - 1);
        if (level < 0 || level >= this.savedContexts.size()) {
            return;
        }
        final Object[] saved = (Object[])this.savedContexts.elementAt(level);
        this.pen = (Point)saved[0];
        this.windowOrigin = (Point)saved[1];
        this.textAlign = ((Integer)saved[2]).intValue();
        this.savedContexts.setSize(level);
    }

    public void createRegion(final ClipRegion region) {
    }

    public void selectObject(final int index) {
    }

    public void deleteObject(final int index) {
    }

    public void setBackgroundMode(final int mode) {
    }

    public void setPolyFillMode(final int mode) {
    }

    public void setViewportExtents(final Point extents) {
    }
}
