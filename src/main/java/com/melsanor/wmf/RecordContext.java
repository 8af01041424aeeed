package com.melsanor.wmf;

/**
 * The header of the record being read: its size in 16-bit words, header included, and its
 * function number. Each record copies both when it is made.
 */
public class RecordContext
{
    private int recordSize;
    private int function;

    /**
     * Called once per record header; each WmfRecord copies both values in its constructor, so the
     * next call leaves earlier records unchanged.
     */
    void setRecord(final int recordSize, final int function) {
        this.recordSize = recordSize;
        this.function = function;
    }

    public int getRecordSize() {
        return this.recordSize;
    }

    public int getFunction() {
        return this.function;
    }
}
