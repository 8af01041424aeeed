/*
 * Reads a point and has the visitor move the pen there with true, where MoveToRecord passes false.
 */
package com.melsanor.wmf;

public class LineToRecord extends PointRecord
{
    public LineToRecord(final RecordContext recordContext) {
        super(recordContext);
        this.setName("LineTo");
    }
    
    public void draw(final RecordVisitor recordVisitor) {
        recordVisitor.movePen(this.point, true);
    }
}
