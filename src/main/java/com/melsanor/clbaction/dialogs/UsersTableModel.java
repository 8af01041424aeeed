/*
 * Shows an array of session users as a read-only table whose columns are picked by code: each
 * shown column maps through the columns array to one user property, and setUsers swaps the whole
 * row set.
 */
package com.melsanor.clbaction.dialogs;

import com.melsanor.core.User;
import com.melsanor.gui.CTableModel;
import com.melsanor.util.Resources;

/**
 * The users of a collaboration session, one row each, in the columns asked for: 0 name,
 * 1 role (host, controller, observer), 2 logged on, 3 address. Read only.
 */
public class UsersTableModel implements CTableModel {

	private static final String[] TITLE_KEYS = { "NAME", "CLB_ROLE", "STATUS", "CLB_ADDRESS" };

	private final int[] columns;

	private User[] users = new User[0];

	public UsersTableModel(int[] columns) {
		this.columns = columns;
	}

	/** Shows the users (none for null). */
	public void setUsers(User[] users) {
		this.users = users == null ? new User[0] : users;
	}

	public int getRowCount() {
		return users.length;
	}

	public int getColumnCount() {
		return columns.length;
	}

	public String getColumnName(int column) {
		// Each entry of columns must lie in 0-3, since it indexes TITLE_KEYS.
		return Resources.loadDialogString(TITLE_KEYS[columns[column]]);
	}

	public Class getColumnClass(int column) {
		return columns[column] == 2 ? Boolean.class : String.class;
	}

	public Object getValueAt(int row, int column) {
		User user = users[row];
		switch (columns[column]) {
		case 0:
			return user.getName();
		case 1:
			// A user who is both host and controller shows as the host text, a comma, then the
			// controller text; being an observer replaces either.
			String role = user.isHost() ? Resources.loadFrameString("CLB_HOST") : "";
			if (user.isController())
				role += (role.length() > 0 ? ", " : "") + Resources.loadFrameString("CLB_CONTROLLER");
			return user.isObserver() ? Resources.loadFrameString("CLB_OBSERVER") : role;
		case 2:
			return Boolean.valueOf(user.isLoggedOn());
		// Code 3, and any code other than 0-2, reads the address.
		default:
			return user.getInetAddress();
		}
	}

	public void setValueAt(Object value, int row, int column) {
	}

	public boolean isCellEditable(int row, int column) {
		return false;
	}
}
