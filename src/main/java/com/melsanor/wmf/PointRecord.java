/*
 * Base for records that carry one point. readRecord fills point through readPoint, and point is
 * null before that. Subclasses pass the point to the visitor, and toString appends it after the
 * base text.
 */
package com.melsanor.wmf;

import com.melsanor.io.ConvertedInputStream;

import java.awt.Point;
import java.io.IOException;

public abstract class PointRecord extends WmfRecord
{
    protected Point point;
    
    public PointRecord(final RecordContext recordContext) {
        super(recordContext);
        this.point = null;
    }
    
    public void readRecord(final ConvertedInputStream convertedInputStream) throws IOException {
        this.point = this.readPoint(convertedInputStream);
    }
    
    public String toString() {
        return new StringBuffer().append(super.toString()).append(this.point).toString();
    }
}
