/*
 * Reads a point and passes it unchanged to the visitor's offsetWindowOrigin when drawn.
 */
package com.melsanor.wmf;

public class OffsetWindowOriginRecord extends PointRecord
{
    public OffsetWindowOriginRecord(final RecordContext recordContext) {
        super(recordContext);
        this.setName("OffsetWindowOrigin");
    }
    
    public void draw(final RecordVisitor recordVisitor) {
        recordVisitor.offsetWindowOrigin(this.point);
    }
}
