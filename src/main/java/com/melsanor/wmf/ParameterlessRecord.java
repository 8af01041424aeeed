/*
 * Base for records with no parameters; readRecord is final and reads nothing, so subclasses only
 * supply draw.
 */
package com.melsanor.wmf;

import com.melsanor.io.ConvertedInputStream;

import java.io.IOException;

public abstract class ParameterlessRecord extends WmfRecord
{
    public ParameterlessRecord(final RecordContext recordContext) {
        super(recordContext);
    }
    
    public final void readRecord(final ConvertedInputStream convertedInputStream) throws IOException {
    }
}
