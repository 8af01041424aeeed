package com.melsanor.dialogs;

import com.melsanor.gui.SDialog;
import com.melsanor.vueframe.VueFrame;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.WindowConstants;

/**
 * Modal dialog of a viewer frame that records whether the user accepted it. Closing its window
 * calls close(), which hides the dialog (and disposes it unless the close operation is
 * HIDE_ON_CLOSE) and tells the registered closing callbacks.
 */
public class VueDialog extends SDialog implements WindowConstants {

	protected VueFrame m_frame;
	private boolean m_accepted = false;
	/**
	 * Kept here so that close() can honour the setting made through setDefaultCloseOperation.
	 */
	private int m_closeOperation = HIDE_ON_CLOSE;
	private Vector m_callbacks = new Vector();

	protected VueDialog(VueFrame frame, Frame owner, String title) {
		super(owner, title);
		m_frame = frame;
		// Modal, so show() returns only after the dialog is closed and the caller can then read
		// isAccepted().
		setModal(true);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// Dynamic dispatch, so subclass overrides of close() also run when the window is
				// closed.
				close();
			}
		});
	}

	public VueFrame getFrame() {
		return m_frame;
	}

	public void setAccepted(boolean accepted) {
		m_accepted = accepted;
	}

	public boolean isAccepted() {
		return m_accepted;
	}

	public boolean isApproved() {
		return m_accepted;
	}

	public boolean isConfirmed() {
		return m_accepted;
	}

	public boolean isOkPressed() {
		return m_accepted;
	}

	/** Calls the callback each time the dialog closes. */
	public void addClosingCallback(DialogClosingCallback callback) {
		m_callbacks.addElement(callback);
	}

	/** Button handler of last resort: the first button accepts, any other cancels; both close. */
	protected void buttonPressed(int index) {
		setAccepted(index == 0);
		close();
	}

	public void setDefaultCloseOperation(int operation) {
		super.setDefaultCloseOperation(operation);
		m_closeOperation = operation;
	}

	public void close() {
		// Hides before disposing, and the callbacks run last, so they see a hidden dialog and the
		// final accepted state.
		setVisible(false);
		if (m_closeOperation != HIDE_ON_CLOSE)
			dispose();
		// Callbacks run on every close, also repeated ones, and are never removed.
		for (int i = 0; i < m_callbacks.size(); i++)
			((DialogClosingCallback) m_callbacks.elementAt(i)).dialogClosing();
	}

	/** Packs the dialog if it has no size yet and centres it over its owner (or the screen). */
	public void center() {
		if (getWidth() == 0)
			pack();
		setLocationRelativeTo(getOwner());
	}
}
