package com.melsanor.markupbean;

import com.melsanor.io.ConvertedInputStream;
import com.melsanor.io.ConvertedOutputStream;

import java.io.IOException;

/**
 * Strings of the markup file: an int count of characters (-1 for null) then the characters, two
 * bytes each when unicode, else one byte (ISO-8859-1) each.
 */
public class NoteIoHelper {
	/** keepNull: a stored null reads as null, else as "". */
	public static String readText(ConvertedInputStream in, boolean unicode, boolean keepNull) throws IOException {
		int n = in.readInt();
		// Any negative count reads as a stored null, not only -1.
		if (n < 0)
			return keepNull ? null : "";
		// Capacity capped at 1024, so a large count read from the file does not allocate it all at
		// once; the buffer grows as characters arrive.
		StringBuffer b = new StringBuffer(Math.min(n, 1024));
		for (int i = 0; i < n; i++)
			b.append(unicode ? in.readChar() : (char) in.readUnsignedByte());
		return b.toString();
	}

	/** keepNull: null is stored as null, else as "". */
	public static void writeText(ConvertedOutputStream out, String s, boolean unicode, boolean keepNull)
			throws IOException {
		if (s == null && keepNull) {
			out.writeInt(-1);
			return;
		}
		if (s == null)
			s = "";
		// The count is in chars, so a surrogate pair counts as two.
		out.writeInt(s.length());
		for (int i = 0; i < s.length(); i++) {
			// Without unicode only the low 8 bits of each char are written, so only chars up to
			// 255 read back unchanged.
			if (unicode)
				out.writeChar(s.charAt(i));
			else
				out.writeByte(s.charAt(i));
		}
	}
}
