/*
 * Writes the same int, short, double and point through ConvertedOutputStream, in converted and
 * unconverted mode. It compares the bytes with the expected order and reads them back with the
 * matching ConvertedInputStream constructor. It also checks that the file pointer follows skip and
 * reset.
 */
package com.melsanor.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.melsanor.core.PAN_CtlPoint;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;

public class ConvertedStreamTest {

    private static byte[] write(boolean converted) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ConvertedOutputStream out = new ConvertedOutputStream(bytes, converted);
        out.writeInt(0x01020304);
        out.writeShort(0x0506);
        out.writeDouble(1.5);
        out.writePoint(new PAN_CtlPoint(1, -2, 3));
        out.flush();
        return bytes.toByteArray();
    }

    private static void checkRead(ConvertedInputStream in) throws IOException {
        assertEquals(0x01020304, in.readInt());
        assertEquals(0x0506, in.readShort());
        assertEquals(1.5, in.readDouble(), 0.0);
        assertEquals(new PAN_CtlPoint(1, -2, 3), in.readPoint());
    }

    /** Converted streams (the server's data) are little-endian both ways. */
    @Test
    public void convertedIsLittleEndian() throws IOException {
        byte[] raw = write(true);
        // The int 0x01020304 comes out low byte first as 4, 3, 2, 1, and the short 0x0506 comes
        // out as 6, 5.
        assertArrayEquals(new byte[] { 4, 3, 2, 1, 6, 5 }, Arrays.copyOf(raw, 6));
        // The double fills offsets 6 to 13. The IEEE form of 1.5 is 0x3FF8000000000000, so its
        // high byte 0x3f comes last in little-endian order.
        assertEquals(0x3f, raw[13]);
        checkRead(new ConvertedInputStream(new ByteArrayInputStream(raw), true, true));
    }

    /** Unconverted streams (markup user data) use Java's order, and the plain reader reads them. */
    @Test
    public void unconvertedIsJavaOrder() throws IOException {
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(expected);
        data.writeInt(0x01020304);
        data.writeShort(0x0506);
        data.writeDouble(1.5);
        byte[] raw = write(false);
        // Only the first 14 bytes (4 + 2 + 8) are compared with the big-endian DataOutputStream
        // output; the point is checked by reading it back.
        assertArrayEquals(expected.toByteArray(), Arrays.copyOf(raw, 14));
        checkRead(new ConvertedInputStream(new ByteArrayInputStream(raw)));
    }

    /** getFilePointer counts reads and skips, and reset goes back to the start of a byte array. */
    @Test
    public void filePointerFollowsSkipAndReset() throws IOException {
        // The double at offset 6 is read back as 1.5, so this two-argument form reads the
        // little-endian bytes just as the three-argument form does.
        ConvertedInputStream in = new ConvertedInputStream(new ByteArrayInputStream(write(true)), true);
        in.readInt();
        in.skip(2);
        // 4 bytes read plus 2 skipped leaves the pointer at 6, the double's offset.
        assertEquals(6, in.getFilePointer());
        assertEquals(1.5, in.readDouble(), 0.0);
        in.reset();
        assertEquals(0, in.getFilePointer());
        assertEquals(0x01020304, in.readInt());
    }
}
