/*
 * Reads an index through ObjectIndexRecord and passes it to the visitor's restoreContext when
 * drawn.
 */
package com.melsanor.wmf;

public class RestoreContextRecord extends ObjectIndexRecord
{
    public RestoreContextRecord(final RecordContext recordContext) {
        super(recordContext);
        this.setName("RestoreContext");
    }
    
    public void draw(final RecordVisitor recordVisitor) {
        recordVisitor.restoreContext(this.index);
    }
}
