/*
 * Reads a point and passes it to the visitor's setViewportExtents when drawn.
 */
package com.melsanor.wmf;

public class SetViewportExtentsRecord extends PointRecord
{
    public SetViewportExtentsRecord(final RecordContext recordContext) {
        super(recordContext);
        this.setName("SetViewportExtents");
    }
    
    public void draw(final RecordVisitor recordVisitor) {
        recordVisitor.setViewportExtents(this.point);
    }
}
