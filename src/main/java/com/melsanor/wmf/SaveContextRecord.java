/*
 * Reads no parameters and calls the visitor's saveContext when drawn.
 */
package com.melsanor.wmf;

public class SaveContextRecord extends ParameterlessRecord
{
    public SaveContextRecord(final RecordContext recordContext) {
        super(recordContext);
        this.setName("SaveContext");
    }
    
    public void draw(final RecordVisitor recordVisitor) {
        recordVisitor.saveContext();
    }
}
