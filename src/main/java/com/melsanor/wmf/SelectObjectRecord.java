/*
 * Reads an object index and passes it to the visitor's selectObject when drawn.
 */
package com.melsanor.wmf;

public class SelectObjectRecord extends ObjectIndexRecord
{
    public SelectObjectRecord(final RecordContext recordContext) {
        super(recordContext);
        this.setName("SelectObject");
    }
    
    public void draw(final RecordVisitor recordVisitor) {
        recordVisitor.selectObject(this.index);
    }
}
