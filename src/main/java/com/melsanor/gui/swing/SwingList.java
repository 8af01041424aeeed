/*
 * Wraps JList as the toolkit's CList, adapting toolkit selection listeners and cell renderers to
 * their Swing counterparts through anonymous wrappers.
 */
package com.melsanor.gui.swing;

import com.melsanor.gui.CList;
import com.melsanor.gui.CListCellRenderer;
import com.melsanor.gui.border.CBorder;
import com.melsanor.gui.event.CListSelectionListener;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Swing list.
 */
public class SwingList extends JList implements CList {

	public SwingList() {
	}

	/**
	 * True allows several items to be selected, false one at a time.
	 */
	public SwingList(boolean multipleSelection) {
		// Multiple selection allows any set of intervals; otherwise only one item can be selected
		// at a time.
		setSelectionMode(multipleSelection ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION
				: ListSelectionModel.SINGLE_SELECTION);
	}

	public void setBorder(CBorder border) {
		// The cast selects JComponent's setBorder(Border), so border must be a Swing Border.
		setBorder((Border) border);
	}

	public void addListSelectionListener(final CListSelectionListener l) {
		// Each call adds a new wrapper, so adding the same listener twice notifies it twice.
		addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Events fired while a change is still in progress, such as during a mouse drag,
				// are dropped, so l hears once when the selection settles.
				if (!e.getValueIsAdjusting()) {
					l.valueChanged(e);
				}
			}
		});
	}

	public void setCellRenderer(final CListCellRenderer renderer) {
		// Replaces any previous renderer with an adapter around the toolkit renderer.
		setCellRenderer(new ListCellRenderer() {
			public Component getListCellRendererComponent(JList list, Object value, int index,
					boolean isSelected, boolean cellHasFocus) {
				// Passes this SwingList rather than the JList argument, and the renderer's result
				// must be an AWT Component.
				return (Component) renderer.getListCellRendererComponent(SwingList.this, value,
						index, isSelected, cellHasFocus);
			}
		});
	}
}
