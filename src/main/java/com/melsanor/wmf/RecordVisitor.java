package com.melsanor.wmf;

import java.awt.Point;
import java.awt.Rectangle;

/**
 * Receives the records of a metafile in order; points and rectangles are in logical units.
 */
public interface RecordVisitor
{
    /** A rectangle drawn with the current pen and filled with the current brush. */
    void applyRect(Rectangle rect);

    /**
     * Region coordinates are logical units, like every point and rectangle passed here.
     */
    void createRegion(ClipRegion region);

    /**
     * Uses the same index as selectObject, so after a delete that index no longer names the
     * deleted object.
     */
    void deleteObject(int index);

    /** bbox and spacing may be null. */
    void extTextOut(String text, Point point, Rectangle bbox, short[] spacing);

    /** Moves the pen to the point, drawing a line from the old position when draw is set. */
    void movePen(Point point, boolean draw);

    void offsetWindowOrigin(Point offset);

    /** A negative index counts back from the last saved context, a positive one is absolute. */
    void restoreContext(int index);

    void saveContext();

    void selectObject(int index);

    void setBackgroundMode(int mode);

    void setPolyFillMode(int mode);

    void setTextAlign(int align);

    void setViewportExtents(Point extents);
}
