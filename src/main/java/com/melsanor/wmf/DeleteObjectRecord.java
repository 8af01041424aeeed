/*
 * Reads an object index through ObjectIndexRecord and passes it to the visitor's deleteObject when
 * drawn.
 */
package com.melsanor.wmf;

public class DeleteObjectRecord extends ObjectIndexRecord
{
    public DeleteObjectRecord(final RecordContext recordContext) {
        super(recordContext);
        this.setName("DeleteObject");
    }
    
    public void draw(final RecordVisitor recordVisitor) {
        recordVisitor.deleteObject(this.index);
    }
}
