package com.melsanor.gui.swing;

import com.melsanor.gui.CTextPane;
import com.melsanor.gui.border.CBorder;

import javax.swing.JTextPane;
import javax.swing.border.Border;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * Swing text pane whose paragraphs all take one alignment, kept when the text is replaced.
 */
public class SwingTextPane extends JTextPane implements CTextPane {

	private int m_alignment = ALIGN_LEFT;

	public void setBorder(CBorder border) {
		setBorder((Border) border);
	}

	/**
	 * The ALIGN_* values equal StyleConstants.ALIGN_LEFT, ALIGN_CENTER and ALIGN_RIGHT.
	 */
	public void setAlignment(int alignment) {
		m_alignment = alignment;
		SimpleAttributeSet attributes = new SimpleAttributeSet();
		StyleConstants.setAlignment(attributes, alignment);
		// Covers the whole current text. Passing false merges the alignment into the existing
		// paragraph attributes instead of replacing them.
		getStyledDocument().setParagraphAttributes(0, getDocument().getLength(), attributes, false);
	}

	public void setText(String text) {
		super.setText(text);
		// Replacing the text drops the paragraph attributes, so the alignment is applied again.
		setAlignment(m_alignment);
	}
}
