package com.melsanor.markupbean.convert;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.io.ConvertedInputStream;
import com.melsanor.io.ConvertedOutputStream;
import com.melsanor.markupbean.NoteIoHelper;

import java.io.IOException;
import java.util.Vector;

/** Reads and writes the points, integers and string lists of the markup file header. */
public class FormatConverter {
	public PAN_CtlPoint readPoint(ConvertedInputStream in) throws IOException {
		return in.readPoint();
	}

	public int readInt(ConvertedInputStream in) throws IOException {
		return in.readInt();
	}

	/** n strings (null stored as ""). */
	public Vector readStrings(ConvertedInputStream in, int n, boolean unicode) throws IOException {
		Vector v = new Vector(n);
		for (int i = 0; i < n; i++)
			v.addElement(NoteIoHelper.readText(in, unicode, false));
		return v;
	}

	public void writePoint(ConvertedOutputStream out, PAN_CtlPoint p) throws IOException {
		// A null point is written as a default point, so the reader still finds a point there.
		out.writePoint(p == null ? new PAN_CtlPoint() : p);
	}

	public void writeInt(ConvertedOutputStream out, int i) throws IOException {
		out.writeInt(i);
	}

	/** Writes n strings from s starting at start; missing ones as "". */
	public void writeStrings(ConvertedOutputStream out, String[] s, int start, int n, boolean unicode)
			throws IOException {
		// Exactly n strings are always written, padded with "" when s is null or too short, so
		// readStrings with the same n stays in step.
		for (int i = 0; i < n; i++)
			NoteIoHelper.writeText(out, s != null && start + i < s.length ? s[start + i] : "", unicode, false);
	}
}
