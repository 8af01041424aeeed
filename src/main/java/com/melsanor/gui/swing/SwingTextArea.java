/*
 * Adapts a Swing text area to CTextArea: the CBorder overload casts the border to a Swing Border,
 * which throws ClassCastException for any other kind, alignment maps to component orientation, and
 * each text listener is wrapped in a document listener so that insertions and removals send it AWT
 * text events.
 */
package com.melsanor.gui.swing;

import com.melsanor.gui.CTextArea;
import com.melsanor.gui.border.CBorder;

import java.awt.ComponentOrientation;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

import javax.swing.JTextArea;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Swing text area.
 */
public class SwingTextArea extends JTextArea implements CTextArea {

	public void setBorder(CBorder border) {
		setBorder((Border) border);
	}

	public void setAlignment(int alignment) {
		// Any alignment other than 0 gives right-to-left orientation.
		setComponentOrientation(alignment == 0 ? ComponentOrientation.LEFT_TO_RIGHT
				: ComponentOrientation.RIGHT_TO_LEFT);
	}

	public void addTextListener(final TextListener listener) {
		getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				changed();
			}

			public void removeUpdate(DocumentEvent e) {
				changed();
			}

			// Left empty, so attribute-only document changes send no text event.
			public void changedUpdate(DocumentEvent e) {
			}

			private void changed() {
				listener.textValueChanged(new TextEvent(SwingTextArea.this, TextEvent.TEXT_VALUE_CHANGED));
			}
		});
	}
}
