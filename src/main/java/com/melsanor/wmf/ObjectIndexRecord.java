/*
 * Base for records whose only parameter is an object index. readRecord reads one short,
 * sign-extended into index, and each subclass passes that index to a visitor call in draw.
 */
package com.melsanor.wmf;

import com.melsanor.io.ConvertedInputStream;

import java.io.IOException;

public abstract class ObjectIndexRecord extends WmfRecord
{
    protected int index;
    
    public ObjectIndexRecord(final RecordContext recordContext) {
        super(recordContext);
    }
    
    public void readRecord(final ConvertedInputStream convertedInputStream) throws IOException {
        this.index = convertedInputStream.readShort();
    }
    
    public String toString() {
        return new StringBuffer().append(super.toString()).append("index = ").append(this.index).toString();
    }
}
