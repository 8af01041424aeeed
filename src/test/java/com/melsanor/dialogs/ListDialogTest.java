/*
 * Each test starts a helper thread that polls until the modal dialog is showing, then makes the
 * pick and clicks the button in one event-thread task. Meanwhile the test thread blocks in show()
 * until that click closes the dialog. It then joins the helper and reads what the dialog reports,
 * and the timeout bounds a click that never comes.
 */
package com.melsanor.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melsanor.gui.CTableModel;

import java.awt.EventQueue;

import javax.swing.AbstractButton;

import org.junit.Test;

/**
 * Opens the modal list and table dialogs, picks a row and presses a button from the event thread,
 * the way a user does, and checks what the dialog hands back.
 */
public class ListDialogTest {

	/** Once the dialog shows: runs pick, then presses the numbered button, on the event thread. */
	private static Thread press(final VueBasicDialog dialog, final Runnable pick, final int button) {
		// Polling is needed because show() blocks the caller, so only a second thread can act
		// while the dialog is open.
		Thread user = new Thread(() -> {
			try {
				while (!dialog.isShowing())
					Thread.sleep(20);
				// The pick and the click run together on the event thread, so the selection is in
				// place when the button handler reads it.
				EventQueue.invokeAndWait(() -> {
					pick.run();
					((AbstractButton) dialog.getButtons()[button]).doClick();
				});
			} catch (Exception e) {
				// This ends only the helper thread. If the click never happens, show() does not
				// return and the test fails by its 20 second timeout.
				throw new IllegalStateException(e);
			}
		});
		user.start();
		return user;
	}

	private static ListDialog listDialog() {
		// The empty braces make an anonymous subclass. Button indexes follow this array: 0 is OK
		// and 1 is CANCEL.
		ListDialog dialog = new ListDialog(null, "MOVE_TO_LAYER", "LAYERS", new String[] { "OK", "CANCEL" }, null, true) {
		};
		dialog.setListItems(new String[] { "red", "green", "blue" });
		return dialog;
	}

	@Test(timeout = 20000)
	public void listDialogHandsBackThePickedItemOnOk() throws Exception {
		final ListDialog dialog = listDialog();
		Thread user = press(dialog, () -> dialog.selectItem("green"), 0);
		dialog.show();
		user.join();
		assertTrue(dialog.isAccepted());
		assertEquals("green", dialog.getSelectedItem());
		// Green is the second of red, green and blue, so its index is 1.
		assertEquals(1, dialog.getSelectedIndex());
	}

	@Test(timeout = 20000)
	public void cancelClosesWithoutAccepting() throws Exception {
		final ListDialog dialog = listDialog();
		// Blue is chosen but CANCEL is pressed, so the dialog must close without being accepted.
		Thread user = press(dialog, () -> dialog.selectItem("blue"), 1);
		dialog.show();
		user.join();
		assertFalse(dialog.isAccepted());
		assertFalse(dialog.isShowing());
	}

	@Test(timeout = 20000)
	public void tableDialogHandsBackThePickedRowOnOk() throws Exception {
		final TableDialog dialog = new TableDialog(null, "LIST_HYPERLINKS", "LIST_OF_HYPERLINKS", new String[0]) {
		};
		dialog.pack();
		// A fixed model with three read-only rows, "row 0" to "row 2", in one String column.
		dialog.table.setModel(new CTableModel() {
			public int getRowCount() {
				return 3;
			}

			public int getColumnCount() {
				return 1;
			}

			public String getColumnName(int column) {
				return "Name";
			}

			public Class getColumnClass(int column) {
				return String.class;
			}

			public Object getValueAt(int row, int column) {
				return "row " + row;
			}

			public void setValueAt(Object value, int row, int column) {
			}

			public boolean isCellEditable(int row, int column) {
				return false;
			}
		});
		// Row 2 is the third and last row, and button 0 is the first button of the dialog.
		Thread user = press(dialog, () -> dialog.table.select(2), 0);
		dialog.show();
		user.join();
		assertTrue(dialog.isAccepted());
		assertEquals(2, dialog.table.getSelectedRow());
	}
}
