/*
 * Reads one rectangle through readRect and hands it to the visitor's applyRect when drawn. rect is
 * null until readRecord runs, and toString appends it to the base description.
 */
package com.melsanor.wmf;

import com.melsanor.io.ConvertedInputStream;

import java.awt.Rectangle;
import java.io.IOException;

public class RectRecord extends WmfRecord
{
    Rectangle rect;
    
    public RectRecord(final RecordContext recordContext) {
        super(recordContext);
        this.rect = null;
    }
    
    public void readRecord(final ConvertedInputStream convertedInputStream) throws IOException {
        this.rect = this.readRect(convertedInputStream);
    }
    
    public void draw(final RecordVisitor recordVisitor) {
        recordVisitor.applyRect(this.rect);
    }
    
    public String toString() {
        return new StringBuffer().append(super.toString()).append(this.rect).toString();
    }
}
