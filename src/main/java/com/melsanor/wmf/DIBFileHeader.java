package com.melsanor.wmf;

import java.io.DataInput;
import java.io.IOException;

/**
 * The 14-byte bitmap file header: "BM", file size, two reserved words and the offset of the pixels.
 */
public class DIBFileHeader
{
    public short type;
    public int size;
    public int offset;

    /** Reads from a little-endian stream; anything but "BM" is rejected. */
    public void read(final DataInput dataInput) throws IOException {
        this.type = dataInput.readShort();
        // Read little-endian, "BM" arrives as 0x4D42: 'B' in the low byte, 'M' in the high byte.
        if (this.type != 0x4D42) {
            throw new IOException(new StringBuffer().append("Bad bitmap type = 0x").append(Integer.toHexString(this.type)).toString());
        }
        this.size = dataInput.readInt();
        // The two reserved words are skipped.
        dataInput.readShort();
        dataInput.readShort();
        this.offset = dataInput.readInt();
    }
}
