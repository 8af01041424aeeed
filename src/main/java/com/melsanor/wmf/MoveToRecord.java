/*
 * Reads a point and has the visitor move the pen there with false, where LineToRecord passes true.
 */
package com.melsanor.wmf;

public class MoveToRecord extends PointRecord
{
    public MoveToRecord(final RecordContext recordContext) {
        super(recordContext);
        this.setName("MoveTo");
    }
    
    public void draw(final RecordVisitor recordVisitor) {
        recordVisitor.movePen(this.point, false);
    }
}
