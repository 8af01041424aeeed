/*
 * Keeps its parameter words through ParamRecord, and draw ignores them.
 */
package com.melsanor.wmf;

public class SetRop2Record extends ParamRecord
{
    public SetRop2Record(final RecordContext recordContext) {
        super(recordContext);
        this.setName("SetROP");
    }
    
    public void draw(final RecordVisitor recordVisitor) {
    }
}
