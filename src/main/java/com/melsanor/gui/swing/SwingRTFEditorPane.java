package com.melsanor.gui.swing;

import com.melsanor.gui.CMenuItem;
import com.melsanor.gui.CRTFEditorPane;
import com.melsanor.gui.border.CBorder;
import com.melsanor.util.Messages;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.swing.Action;
import javax.swing.JTextPane;
import javax.swing.border.Border;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.rtf.RTFEditorKit;

/**
 * Swing text pane that reads and writes its styled content as RTF; getText gives the plain text.
 */
public class SwingRTFEditorPane extends JTextPane implements CRTFEditorPane {

	public SwingRTFEditorPane() {
		// The RTF kit makes the editor kit calls below read and write RTF; its default documents
		// are styled ones that JTextPane accepts.
		setEditorKit(new RTFEditorKit());
	}

	public void setBorder(CBorder border) {
		setBorder((Border) border);
	}

	/**
	 * False: the pane does not scroll itself and belongs in a scroll pane.
	 */
	public boolean isScrolled() {
		return false;
	}

	/**
	 * Returns a menu item that runs the editor command named by key: CUT, COPY, PASTE, BOLD,
	 * ITALIC or UNDERLINE (the key is also the item's text until the caller sets another).
	 */
	public CMenuItem createMenuItem(final String key) {
		SwingMenuItem item = new SwingMenuItem();
		item.setText(key);
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				runCommand(key);
			}
		});
		return item;
	}

	private void runCommand(String key) {
		// Cut, copy and paste act at once; the style keys build an action run below. An unknown
		// key does nothing.
		Action action = null;
		if ("CUT".equals(key)) {
			cut();
		} else if ("COPY".equals(key)) {
			copy();
		} else if ("PASTE".equals(key)) {
			paste();
		} else if ("BOLD".equals(key)) {
			action = new StyledEditorKit.BoldAction();
		} else if ("ITALIC".equals(key)) {
			action = new StyledEditorKit.ItalicAction();
		} else if ("UNDERLINE".equals(key)) {
			action = new StyledEditorKit.UnderlineAction();
		}
		if (action != null) {
			// The styled actions find their pane through the event source, so this pane is passed
			// as the source. They toggle the style on the selection, or for text typed next.
			action.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, key));
		}
	}

	public void print_2() {
		try {
			// Printing errors are logged, not thrown, so a menu action cannot fail on them.
			print();
		} catch (Exception e) {
			Messages.debugMsg(50, "Printing the note failed", e);
		}
	}

	public byte[] getRTF() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Document doc = getDocument();
		try {
			// Writes the whole document. After a write error the bytes written so far are
			// returned, possibly none.
			getEditorKit().write(out, doc, 0, doc.getLength());
		} catch (Exception e) {
			Messages.debugMsg(50, "Cannot write RTF", e);
		}
		return out.toByteArray();
	}

	/**
	 * Replaces the content by the given RTF; empty data clears the pane.
	 */
	public void setRTF(byte[] data) {
		// The content is read into a new document that replaces the old one only afterwards. A
		// read error leaves whatever was read so far; data must not be null.
		Document doc = getEditorKit().createDefaultDocument();
		try {
			if (data.length > 0) {
				getEditorKit().read(new ByteArrayInputStream(data), doc, 0);
			}
		} catch (Exception e) {
			Messages.debugMsg(50, "Cannot read RTF", e);
		}
		setDocument(doc);
	}

	public String getText() {
		// JEditorPane.getText would return the RTF source; this returns the characters only.
		return getText(0, getDocument().getLength());
	}

	/**
	 * Returns the plain text from offset on, at most length characters.
	 */
	public String getText(int offset, int length) {
		Document doc = getDocument();
		try {
			// The length is cut at the document end: offset 3 and length 100 in a 10-character
			// text give 7 characters. An offset the document rejects gives an empty string.
			return doc.getText(offset, Math.min(length, doc.getLength() - offset));
		} catch (BadLocationException e) {
			return "";
		}
	}

	public void append(String string, Color foreground) {
		append(string, foreground, null);
	}

	/**
	 * Appends text in the given colour and, unless null, the given font.
	 */
	public void append(String string, Color foreground, Font font) {
		// Only colour and, with a font, family, size, bold and italic are set; other attributes of
		// the preceding text do not carry over.
		SimpleAttributeSet attributes = new SimpleAttributeSet();
		StyleConstants.setForeground(attributes, foreground);
		if (font != null) {
			StyleConstants.setFontFamily(attributes, font.getFamily());
			StyleConstants.setFontSize(attributes, font.getSize());
			StyleConstants.setBold(attributes, font.isBold());
			StyleConstants.setItalic(attributes, font.isItalic());
		}
		Document doc = getDocument();
		try {
			doc.insertString(doc.getLength(), string, attributes);
		} catch (BadLocationException e) {
			Messages.debugMsg(50, "Cannot append text", e);
		}
	}
}
