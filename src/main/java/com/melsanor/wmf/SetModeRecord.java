/*
 * Base for records that hold one mode value. readRecord sizes its read from the parameter count,
 * toString appends describeMode, and the base draw only logs.
 */
package com.melsanor.wmf;

import com.melsanor.io.ConvertedInputStream;
import com.melsanor.util.Messages;

import java.io.IOException;

public abstract class SetModeRecord extends WmfRecord
{
    protected int mode;
    
    public SetModeRecord(final RecordContext recordContext) {
        super(recordContext);
        this.mode = 0;
        this.setName("SetMode");
    }
    
    /**
     * Two parameter words form one 32-bit mode and zero words mean a corrupt record. Any other
     * count reads a single short.
     */
    public void readRecord(final ConvertedInputStream convertedInputStream) throws IOException {
        switch (this.getParamCount()) {
            case 0: {
                throw new IOException("Corrupted record");
            }
            case 2: {
                this.mode = convertedInputStream.readInt();
                break;
            }
            default: {
                this.mode = convertedInputStream.readShort();
                break;
            }
        }
    }
    
    public void draw(final RecordVisitor recordVisitor) {
        // Logs text such as "SetMode(1)" with 50 as the first argument; subclasses override draw
        // to call the visitor instead.
        Messages.debugMsg(50, new StringBuffer().append(this.getName()).append("(").append(this.mode).append(")").toString());
    }
    
    public String describeMode() {
        return new StringBuffer().append(" mode = ").append(this.mode).toString();
    }
    
    public String toString() {
        return new StringBuffer().append(super.toString()).append(this.describeMode()).toString();
    }
}
