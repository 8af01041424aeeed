/*
 * Reads a text output record: a point, the text length, the options, an optional rectangle, the
 * text padded to an even byte count, and then any words left in the record as per-character
 * spacing. draw passes the text, point, rectangle and spacing to the visitor's extTextOut.
 */
package com.melsanor.wmf;

import com.melsanor.io.ConvertedInputStream;
import com.melsanor.io.StringConverter;

import java.awt.Rectangle;
import java.io.IOException;

public class ExtTextOutRecord extends PointRecord
{
    private int options;
    /**
     * Stays null unless option bit 0x2 or 0x4 is set.
     */
    private Rectangle bbox;
    private String text;
    /**
     * Stays null when the record has no words left after the text.
     */
    private short[] spacing;
    
    public ExtTextOutRecord(final RecordContext recordContext) {
        super(recordContext);
        this.options = 0;
        this.bbox = null;
        this.text = "";
        this.spacing = null;
        this.setName("ExtTextOut");
    }
    
    public void readRecord(final ConvertedInputStream convertedInputStream) throws IOException {
        super.readRecord(convertedInputStream);
        // parameter words consumed so far: point, length and options
        int wordsRead = 4;
        final short length = convertedInputStream.readShort();
        if (length < 0) {
            throw new IOException(new StringBuffer().append("Invalid text length ").append(length).toString());
        }
        this.options = convertedInputStream.readShort();
        // Either of the two option bits means four rectangle words follow.
        if ((this.options & 0x6) != 0x0) {
            this.bbox = this.readRect(convertedInputStream);
            wordsRead += 4;
        }
        // Text is stored in whole words, so an odd length is padded by one byte: length 5 reads 6
        // bytes, which is three words.
        int paddedLength = length;
        if (length % 2 != 0) {
            ++paddedLength;
        }
        final byte[] bytes = new byte[paddedLength];
        final int read = convertedInputStream.read(bytes);
        if (read != paddedLength) {
            throw new IOException(new StringBuffer().append("Read ").append(read).append(" bytes instead of ").append(paddedLength).toString());
        }
        wordsRead += read >> 1;
        // The padded buffer is passed together with the unpadded length.
        this.text = StringConverter.bytesToString(bytes, length);
        // The spacing count is whatever the record's parameter count leaves: 12 parameters, no
        // rectangle and length 5 give 12 - (4 + 3) = 5 spacing values.
        int remaining = this.getParamCount();
        remaining -= wordsRead;
        if (remaining > 0) {
            this.spacing = new short[remaining];
            for (int i = 0; i < remaining; ++i) {
                this.spacing[i] = convertedInputStream.readShort();
            }
        }
    }
    
    public void draw(final RecordVisitor recordVisitor) {
        recordVisitor.extTextOut(this.text, this.point, this.bbox, this.spacing);
    }
    
    public String toString() {
        final StringBuffer sb = new StringBuffer(new StringBuffer().append(super.toString()).append("\n").toString());
        sb.append(new StringBuffer().append("options : ").append(this.options).append("\n").toString());
        sb.append(new StringBuffer().append("BBox    : ").append(this.bbox).append("\n").toString());
        sb.append(new StringBuffer().append("Text    : ").append(this.text).append("\n").toString());
        if (this.spacing != null) {
            for (int i = 0; i < this.spacing.length; ++i) {
                sb.append(new StringBuffer().append("space[").append(i).append("] = ").append(this.spacing[i]).toString());
            }
        }
        return new String(sb);
    }
}
