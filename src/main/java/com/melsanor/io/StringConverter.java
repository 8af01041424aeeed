package com.melsanor.io;

import java.nio.charset.Charset;

/** Turns text bytes of Windows files (code page 1252) into strings. */
public final class StringConverter {
    private static final Charset CP1252 = Charset.forName("windows-1252");

    private StringConverter() {
    }

    /** The text of the first length bytes, ending early at a zero byte. */
    public static String bytesToString(byte[] bytes, int length) {
        // A zero byte ends the text. The length bound keeps arrays with no zero byte in range.
        int n = 0;
        while (n < length && bytes[n] != 0) n++;
        // windows-1252 maps every byte to exactly one char.
        return new String(bytes, 0, n, CP1252);
    }
}
