/*
 * Models the 40-byte bitmap info header that comes before DIB pixel data. read checks the leading
 * size field, then fills the public fields in a fixed order, and write emits the same layout, so
 * the two must change together. DibImageReader reads it and decodes pixels from its width, height,
 * bit count, compression, image size and colors used.
 */
package com.melsanor.wmf;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class BitmapInfoHeader
{
    public int width;
    public int height;
    public short planes;
    public short bitCount;
    public int compression;
    public int sizeImage;
    public int xPelsPerMeter;
    public int yPelsPerMeter;
    public int colorsUsed;
    public int colorsImportant;
    /**
     * The 4-byte size field, two int dimensions (8 bytes), two shorts (4) and six ints (24) add up
     * to 40.
     */
    public static final int HEADER_SIZE = 40;
    
    /**
     * Starts with every field zero; DibImageReader's width and height constructor sets those two
     * before any read.
     */
    public BitmapInfoHeader() {
        this.width = 0;
        this.height = 0;
        this.planes = 0;
        this.bitCount = 0;
        this.compression = 0;
        this.sizeImage = 0;
        this.xPelsPerMeter = 0;
        this.yPelsPerMeter = 0;
        this.colorsUsed = 0;
        this.colorsImportant = 0;
    }
    
    /**
     * The size is read before any field, so a header of any other size fails without changing the
     * fields.
     */
    public void read(final DataInput dataInput) throws IOException {
        final int headerSize = dataInput.readInt();
        if (headerSize != 40) {
            throw new IOException(new StringBuffer().append("Bad header size = ").append(headerSize).toString());
        }
        this.width = dataInput.readInt();
        this.height = dataInput.readInt();
        this.planes = dataInput.readShort();
        this.bitCount = dataInput.readShort();
        this.compression = dataInput.readInt();
        this.sizeImage = dataInput.readInt();
        this.xPelsPerMeter = dataInput.readInt();
        this.yPelsPerMeter = dataInput.readInt();
        this.colorsUsed = dataInput.readInt();
        this.colorsImportant = dataInput.readInt();
    }
    
    public void write(final DataOutput dataOutput) throws IOException {
        // The size is written as a literal, matching the only value read accepts.
        dataOutput.writeInt(40);
        dataOutput.writeInt(this.width);
        dataOutput.writeInt(this.height);
        dataOutput.writeShort(this.planes);
        dataOutput.writeShort(this.bitCount);
        dataOutput.writeInt(this.compression);
        dataOutput.writeInt(this.sizeImage);
        dataOutput.writeInt(this.xPelsPerMeter);
        dataOutput.writeInt(this.yPelsPerMeter);
        dataOutput.writeInt(this.colorsUsed);
        dataOutput.writeInt(this.colorsImportant);
    }
    
    /**
     * Builds a one-line dump for debugging; the size is fixed text because only 40 is ever
     * accepted.
     */
    public String toString() {
        final StringBuffer sb = new StringBuffer();
        sb.append("Header size = 40");
        sb.append(new StringBuffer().append(", Image width = ").append(this.width).toString());
        sb.append(new StringBuffer().append(", Image height = ").append(this.height).toString());
        sb.append(new StringBuffer().append(", Num planes  = ").append(this.planes).toString());
        sb.append(new StringBuffer().append(", bpp = ").append(this.bitCount).toString());
        sb.append(new StringBuffer().append(", comp = ").append(this.compression).toString());
        sb.append(new StringBuffer().append(", size = ").append(this.sizeImage).toString());
        sb.append(new StringBuffer().append(", hor res = ").append(this.xPelsPerMeter).toString());
        sb.append(new StringBuffer().append(", ver res = ").append(this.yPelsPerMeter).toString());
        sb.append(new StringBuffer().append(", col used = ").append(this.colorsUsed).toString());
        sb.append(new StringBuffer().append(", sig cols = ").append(this.colorsImportant).toString());
        return sb.toString();
    }
}
