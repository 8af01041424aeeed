/*
 * Serializes one optional font as a presence flag followed, when present, by name, style and two
 * size doubles. read replaces the held font and write emits whatever is held, so both sides must
 * keep the same field order.
 */
package com.melsanor.markupbean.convert;

import com.melsanor.graphics2d.CFont;
import com.melsanor.graphics2d.Graphics2DFactory;
import com.melsanor.io.ConvertedInputStream;
import com.melsanor.io.ConvertedOutputStream;
import com.melsanor.markupbean.NoteIoHelper;

import java.io.IOException;

/** Reads and writes a font: boolean present, name, int style (1 bold 2 italic 4 underline), double width, double height. */
public class FontStreamer {
	private CFont m_font;

	public CFont getFont() {
		return m_font;
	}

	public void setFont(CFont font) {
		m_font = font;
	}

	public void clear() {
		m_font = null;
	}

	public void read(ConvertedInputStream in) throws IOException {
		// Cleared first, so a false flag, or an exception part way through reading, leaves no
		// stale font behind.
		m_font = null;
		if (!in.readBoolean())
			return;
		String name = NoteIoHelper.readText(in, true, false);
		int style = in.readInt();
		double w = in.readDouble(), h = in.readDouble();
		m_font = Graphics2DFactory.createFont(name, style, w, h);
	}

	public void write(ConvertedOutputStream out) throws IOException {
		out.writeBoolean(m_font != null);
		if (m_font == null)
			return;
		NoteIoHelper.writeText(out, m_font.getName(), true, false);
		out.writeInt(m_font.getExtendedStyle());
		out.writeDouble(m_font.getWidth());
		out.writeDouble(m_font.getHeight());
	}
}
