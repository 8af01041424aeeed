package com.melsanor.util;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/** Base64 encoding (RFC 4648), by java.util.Base64. */
public class Base64
{
    /** The first length bytes of data, encoded. */
    public static String encode(byte[] data, int length)
    {
        // Arrays.copyOf pads with zero bytes when length exceeds data, and truncates when it is
        // shorter.
        return java.util.Base64.getEncoder().encodeToString(Arrays.copyOf(data, length));
    }

    /** Writes data, encoded, to out. */
    public static void encode(byte[] data, OutputStream out) throws IOException
    {
        // The whole array is written in one call; out is neither flushed nor closed.
        out.write(java.util.Base64.getEncoder().encode(data));
    }
}
