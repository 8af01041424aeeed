/*
 * Parses a region record made of horizontal bands. readRecord skips the header values and reads
 * the band count, the largest per-band point count and the bounds. It then walks each band and
 * checks its point counts. draw hands the region object to the visitor's createRegion.
 */
package com.melsanor.wmf;

import com.melsanor.io.ConvertedInputStream;

import java.awt.Rectangle;
import java.io.IOException;

public class CreateRegionRecord extends WmfRecord
{
    /**
     * The object draw passes to createRegion.
     */
    private ClipRegion region;
    private short reserved;
    private short size;
    private int type;
    private short regionSize;
    private short bandCount;
    private short padding;
    private Rectangle bbox;
    
    public CreateRegionRecord(final RecordContext recordContext) {
        super(recordContext);
        this.region = new ClipRegion();
        this.reserved = 0;
        this.size = 0;
        this.type = 0;
        this.regionSize = 0;
        this.bandCount = 0;
        this.padding = 0;
        this.bbox = null;
        this.setName("CreateRegiony");
    }
    
    public void readRecord(final ConvertedInputStream convertedInputStream) throws IOException {
        // Four header values are read and discarded so that the stream lines up with the band
        // count that follows.
        convertedInputStream.readShort();
        convertedInputStream.readShort();
        convertedInputStream.readInt();
        convertedInputStream.readShort();
        final short scanCount = convertedInputStream.readShort();
        // Upper limit that every band's point count is checked against.
        final short maxPoints = convertedInputStream.readShort();
        this.readBounds(convertedInputStream);
        new Rectangle();
        final Rectangle rectangle2 = new Rectangle();
        for (int i = 0; i < scanCount; ++i) {
            final short pointCount = convertedInputStream.readShort();
            // Points come in left and right pairs, so an odd count cannot be paired.
            if ((pointCount & 0x1) != 0x0) {
                throw new IOException(new StringBuffer().append("The number of points per band MUST be even. Got ").append(pointCount).append(" for band ").append(i).toString());
            }
            if (pointCount > maxPoints) {
                throw new IOException(new StringBuffer().append("The number of points for band ").append(i).append(" is ").append(pointCount).append(" while maximum number of points is ").append(maxPoints).toString());
            }
            final short top = convertedInputStream.readShort();
            final short bottom = convertedInputStream.readShort();
            rectangle2.y = top;
            rectangle2.height = bottom - top;
            // Even positions give a left edge and odd ones the right edge. For pointCount 4 and
            // coordinates 10, 30, 50, 70, the rectangle becomes x 10 width 20, then x 50 width 20;
            // only the latest pair remains in rectangle2.
            for (int j = 0; j < pointCount; ++j) {
                final short coord = convertedInputStream.readShort();
                if ((j & 0x1) == 0x0) {
                    rectangle2.x = coord;
                }
                else {
                    rectangle2.width = coord - rectangle2.x;
                }
            }
            // Each band ends with a copy of its point count, which must equal the leading one or
            // the record is treated as corrupt.
            final short endCount = convertedInputStream.readShort();
            if (endCount != pointCount) {
                throw new IOException(new StringBuffer().append("End point count, ").append(endCount).append(", does not match point count ").append(pointCount).toString());
            }
        }
    }
    
    public String toString() {
        return new StringBuffer().append("size  = ").append(this.size).append(", type  = ").append(this.type).append(", rgSz  = ").append(this.regionSize).append(", bands = ").append(this.bandCount).append(", bbox  = ").append(this.bbox).toString();
    }
    
    public void draw(final RecordVisitor recordVisitor) {
        recordVisitor.createRegion(this.region);
    }
}
