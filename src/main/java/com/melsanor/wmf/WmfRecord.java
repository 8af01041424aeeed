package com.melsanor.wmf;

import com.melsanor.io.ConvertedInputStream;

import java.awt.Point;
import java.awt.Rectangle;
import java.io.IOException;

/**
 * One metafile record: readRecord reads its parameter words, draw passes it to a visitor.
 */
public abstract class WmfRecord
{
    private final int recordSize;
    private final int function;
    private String name;

    /**
     * Copies the header values now, because the shared context is overwritten with the next
     * record's header.
     */
    public WmfRecord(final RecordContext recordContext) {
        this.recordSize = recordContext.getRecordSize();
        this.function = recordContext.getFunction();
        // Name used until a subclass calls setName; toString prints it.
        this.name = "Record";
    }

    public abstract void readRecord(ConvertedInputStream convertedInputStream) throws IOException;

    public abstract void draw(RecordVisitor recordVisitor);

    /** The size in 16-bit words, including the 3-word header. */
    public int getRecordSize() {
        return this.recordSize;
    }

    /** The number of 16-bit parameter words. */
    public int getParamCount() {
        // Takes away the 3 header words: a 5-word record has 2 parameter words. A size below 3
        // gives a negative count.
        return this.recordSize - 3;
    }

    public int getFunction() {
        return this.function;
    }

    public String getName() {
        return this.name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    /** Reads a point stored as y, then x. */
    protected Point readPoint(final ConvertedInputStream convertedInputStream) throws IOException {
        // y goes into a local first. Reading both words inside the constructor call would take the
        // first word, y, as x.
        final short y = convertedInputStream.readShort();
        return new Point(convertedInputStream.readShort(), y);
    }

    /** Reads a rectangle in the order of the drawing records: bottom, right, top, left. */
    protected Rectangle readRect(final ConvertedInputStream convertedInputStream) throws IOException {
        final short bottom = convertedInputStream.readShort();
        final short right = convertedInputStream.readShort();
        final short top = convertedInputStream.readShort();
        final short left = convertedInputStream.readShort();
        // The shorts widen to int before subtracting, so the width cannot overflow. Left 10 and
        // right 30 give width 20; swapped edges give a negative width.
        return new Rectangle(left, top, right - left, bottom - top);
    }

    /** Reads a rectangle object stored as left, top, right, bottom. */
    protected Rectangle readBounds(final ConvertedInputStream convertedInputStream) throws IOException {
        final short left = convertedInputStream.readShort();
        final short top = convertedInputStream.readShort();
        final short right = convertedInputStream.readShort();
        final short bottom = convertedInputStream.readShort();
        // Same arithmetic as readRect; only the word order in the stream differs.
        return new Rectangle(left, top, right - left, bottom - top);
    }

    public String toString() {
        // A 5-word record named "Record" prints as "Record (5 words) ", with the trailing space.
        return new StringBuffer().append(this.name).append(" (").append(this.recordSize).append(" words) ").toString();
    }
}
