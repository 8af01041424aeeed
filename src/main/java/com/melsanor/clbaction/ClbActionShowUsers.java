package com.melsanor.clbaction;

import com.melsanor.clbaction.dialogs.UsersTableModel;
import com.melsanor.collaboration.event.CollaborationEvent;
import com.melsanor.core.User;
import com.melsanor.gui.CContainer;
import com.melsanor.gui.CMenuItem;
import com.melsanor.gui.CPanel;
import com.melsanor.gui.CPopupMenu;
import com.melsanor.gui.CScrollPane;
import com.melsanor.gui.CTabbedPane;
import com.melsanor.gui.CTable;
import com.melsanor.gui.CToolBar;
import com.melsanor.gui.GUIFactory;
import com.melsanor.util.Messages;
import com.melsanor.util.Resources;
import com.melsanor.vuebean.RMBTrigger;

import java.awt.Component;
import java.awt.Dimension;

/**
 * Class that listens for actions involving showing all users in the collaboration session.
 */
public class ClbActionShowUsers extends ClbActionBase implements RMBTrigger {

	/**
	 * Index order must match MENU_LABEL_KEYS: entry i names the menu item labelled by key i, and
	 * MenuItemActionListener maps index 0 to grant control and 1 to assign host.
	 */
	private static final String[] ACTION_NAMES = { "grant", "assign" };

	private static final String[] MENU_LABEL_KEYS = { "CLB_GRANTCONTROL", "CLB_ASSIGNHOST" };

	/**
	 * Stays null until a popup-menu view is added; updateMenuItemStates does nothing while it is
	 * null.
	 */
	private CMenuItem[] menuItems = null;

	// initial width of the containers
	private static final int DEFAULT_SCROLL_SIZE = 125;

	// internal name for this action
	private static final String TITLE_KEY = "CLB_USERS";

	// initial column widths
	private int[] columnWidths = { 100, 80, 80, 100 };

	// users shown in the table
	private User[] users = null;

	// actual listbox of objects
	private CTable table = null;

	private UsersTableModel userModel = null;

	// scroll pane holding the table
	private CScrollPane scrollPane = null;

	// tool bar used for the UI
	private CToolBar toolBar = null;

	// Flag indicating whether all users should be shown or only active ones
	private boolean showingOnlyActiveUsers = false;

	/**
	 * Constructor
	 */
	public ClbActionShowUsers() {
		super(TITLE_KEY);
	}

	/**
	 * Specifies whether or not only active users should be shown in the list
	 */
	public void showOnlyActiveUsers(boolean showActiveOnly) {
		this.showingOnlyActiveUsers = showActiveOnly;
	}

	/**
	 * Returns true if only active users are being shown in the list
	 */
	public boolean isShowingOnlyActiveUsers() {
		return this.showingOnlyActiveUsers;
	}

	public void addViewToContext(Object view, String contextName) {
		if (!isCollaborationActive()) {
			return;
		}
		if (view instanceof CPanel) {
			// Panel/Frame version
			if (initView()) {
				attachView(view);
			}
		} else if (view instanceof CToolBar) {
			// Toolbar version
			if (scrollPane != null) {
				// remove old object on toolbar reset
				try {
					if (toolBar != null) { // check here to avoid npe.
						if (toolBar.getComponentCount() > 0) {
							// Only removed when the old toolbar still holds components, so that
							// the shared scroll pane can be added to the new toolbar; any failure
							// is only logged.
							toolBar.remove((Component) scrollPane);
						}
					}
				} catch (Exception e) {
					Messages.debugMsg("Failed to remove the show user scroll from old context");
				}
			}
			// The toolbar is remembered so that the next toolbar reset can take the scroll pane
			// off it.
			toolBar = (CToolBar) view;
			if (initView()) {
				attachView(view);
			}
		} else if (view instanceof CPopupMenu) {
			// Popup-menu version: Add the popup menu items to the right-mouse menu.
			MenuItemActionListener listener = new MenuItemActionListener(this);
			// One item per label key; the listener finds the action by the item's name, so names
			// and labels stay paired by index.
			menuItems = new CMenuItem[MENU_LABEL_KEYS.length];
			for (int i = 0; i < MENU_LABEL_KEYS.length; ++i) {
				CMenuItem item = GUIFactory.createMenuItem();
				item.setName(ACTION_NAMES[i]);
				item.setText(Resources.getText(Resources.loadFrameString(MENU_LABEL_KEYS[i])));
				item.addActionListener(listener);
				menuItems[i] = ((CPopupMenu) view).add(item);
			}
			// Sets the initial enabled state at once, since later changes arrive only through
			// collaboration events.
			updateMenuItemStates();
		} else {
			super.addViewToContext(view, contextName);
		}
	}

	/* Following is internal method initializing all views. */

	private boolean initView() {

		// initialize the users set and create
		// a non-editable list box
		updateUsers(getCollaborationSession().getUsersInSession());

		// The scroll pane and table are created once and reused across views; only the user list
		// is refreshed on each call.
		if (scrollPane == null) {
			scrollPane = GUIFactory.createScrollPane();
			table = GUIFactory.createTable();
			// multiple interval selection
			table.setSelectionMode(2);
		}

		return true;
	}

	/**
	 * With the active-only filter on, keeps users who are logged on, are not observers and are not
	 * the local user, in their original order. With the filter off, or with null input, the array
	 * is used as given. Example: 5 users with 2 observers and self gives 2 rows.
	 */
	private void updateUsers(User[] allUsers) {
		if (isShowingOnlyActiveUsers() && allUsers != null) {
			// Count only active users (excluding observers) to construct correct-sized array
			int activeUserCount = 0;
			for (int i = 0; i < allUsers.length; i++) {
				User next = allUsers[i];
				if (next.isLoggedOn() && !next.isObserver() && next.getID().getID() != getCollaborationSession().getUser().getID().getID()) {
					activeUserCount++;
				}
			}

			users = new User[activeUserCount];
			int nextActiveUserIndex = 0;
			for (int i = 0; i < allUsers.length; i++) {
				User next = allUsers[i];
				if (next.isLoggedOn() && !next.isObserver() && next.getID().getID() != getCollaborationSession().getUser().getID().getID()) {
					users[nextActiveUserIndex++] = next;
				}
			}
		} else {
			users = allUsers;
		}
	}

	/* Following is internal method installing the scrollbar view portion. */
	private void attachView(Object view) {

		// Construct here because in try block.
		Dimension theSize;

		// Any failure while attaching leaves the view without the table, and no error is reported.
		try {

			// create the table model for the four user columns
			userModel = new UsersTableModel(new int[] { 0, 1, 2, 3 });

			// Table rows index straight into users, so selection lookups depend on this same
			// array.
			userModel.setUsers(users);

			table.setModel(userModel);
			// automatic resizing off
			table.setAutoResizeMode(0);
			for (int i = 0; i < columnWidths.length; i++) {
				table.setPreferredColumnWidth(i, columnWidths[i]);
			}

			// store the initial size of the container
			theSize = new Dimension(DEFAULT_SCROLL_SIZE, DEFAULT_SCROLL_SIZE);
			scrollPane.setPreferredSize(theSize);

			((Component) scrollPane).setName(Resources.loadFrameString(TITLE_KEY));
			scrollPane.setViewportView((Component) table);

			// if it is a tabbed pane, then add named or unnamed, depending
			// on its local preference setting
			if (view instanceof CTabbedPane) {
				// A tabbed pane shows the tab name only when the ShowTree option is set, which
				// defaults to true.
				boolean hasName = getProfile().getBoolean("Options", "ShowTree", true);
				((CToolBar) view).add(scrollPane, hasName);
			} else {
				((CContainer) view).add((Component) scrollPane);
			}
		} catch (Exception e) {
			// failure to attach the view is ignored
		}
	}

	/**
	 * Method called by observed object when it expects this observer to react.
	 */
	public void onCollaborationEvent(CollaborationEvent event) {
		// Event codes 1, 2, 20 and 22 change only the user list, code 10 changes only the menu
		// states, and codes 11 and 15 change both.
		switch (event.getEvent()) {
			case 1:
			case 2:
			case 20:
			case 22:
				refreshTable();
				break;
			case 10:
				updateMenuItemStates();
				break;
			case 11:
			case 15:
				refreshTable();
				updateMenuItemStates();
				break;
		}
	}

	/**
	 * Needs attachView to have run first, since userModel is created there.
	 */
	private void refreshTable() {
		updateUsers(getCollaborationSession().getUsersInSession());
		userModel.setUsers(users);
		table.setModel(userModel);
		table.invalidate(); // need to invalidate to ensure correct refresh
		table.updateLayout();
	}

	/**
	 * Returns the selected User object.
	 */
	public User getSelectedUser() {
		User theUser = null;
		try {
			int index = table.getSelectedRow();
			// A selected row of -1 means there is no selection; any lookup failure also yields
			// null.
			if (index > -1) {
				theUser = users[index];
			}
		} catch (Exception e) {
			theUser = null;
		}
		return theUser;
	}

	/**
	 * Returns the selected User objects.
	 */
	public User[] getSelectedUsers() {
		User[] theUsers = null;
		try {
			int[] indexes = table.getSelectedRows();
			// When there is no selection, returns null rather than an empty array.
			if (indexes == null || indexes.length == 0) {
				// No selection array: return null
			} else {
				theUsers = new User[indexes.length];
				for (int i = 0; i < indexes.length; ++i) {
					theUsers[i] = users[indexes[i]];
				}
			}
		} catch (Exception e) {
		}
		return theUsers;
	}

	/*
	 * Following are needed for Right-mouse menu support.
	 */
	public String getContextName(Component comp) {

		// get the selected user
		User selectedUser = this.getSelectedUser();

		// Returns CLBUSERS (the right-mouse menu context) only when another logged-on,
		// non-observer user is selected and the local user is host or controller; otherwise null
		// means no menu.
		if (selectedUser != null) {

			// user that is executing this command
			User thisUser = getCollaborationSession().getUser();

			// get the updated copy from the session object
			User tuser = getCollaborationSession().getSessionInfo().getUser(thisUser.getID());

			// can't do actions to yourself
			if (!tuser.equals(selectedUser)) {

				// need to be controller or host
				if (tuser.isHost() || tuser.isController()) {

					// make sure not an observer and is logged on
					if (selectedUser.isLoggedOn() && !selectedUser.isObserver()) {
						return "CLBUSERS";
					} else {
						return null;
					}
				} else {
					return null;
				}

			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	public Component getPopupComponent(int index) {
		return (Component) table;
	}

	public int getNumContexts() {
		return 1;
	}

	private void grantControlToSelectedUser() {

		// confirm that the user still has access
		User selectedUser = getSelectedUser();

		if (selectedUser != null) {

			// grant control to the selected user
			getCollaborationSession().grantControl(selectedUser);
		}
	}

	/**
	 * Assigns host status to the selected user.
	 */
	private void assignHostToSelectedUser() {

		// confirm that the user still has access
		User selectedUser = getSelectedUser();

		if (selectedUser != null) {

			// assign host to the selected user
			getCollaborationSession().assignHost(selectedUser);
		}
	}

	/**
	 * Updates enabled state of menu items related to controller and host status.
	 */
	private void updateMenuItemStates() {
		// Needs at least two items, because index 0 (grant control) and index 1 (assign host) are
		// enabled separately from controller and host status.
		if (menuItems != null && menuItems.length > 1) {
			menuItems[0].setEnabled(getCollaborationSession().isController());
			menuItems[1].setEnabled(getCollaborationSession().isHost());
		}
	}

	/**
	 * Invoked by the helper class MenuItemActionListener to grant control to the selected user.
	 *
	 * @param action the action to grant control for
	 */
	static void grantControlFor(ClbActionShowUsers action) {
		action.grantControlToSelectedUser();
	}

	/**
	 * Invoked by the helper class MenuItemActionListener to assign host to the selected user.
	 *
	 * @param action the action to assign host for
	 */
	static void assignHostFor(ClbActionShowUsers action) {
		action.assignHostToSelectedUser();
	}

	/**
	 * Helper method for class MenuItemActionListener.
	 *
	 * @return the names of the menu actions of this class
	 */
	static String[] getActionNames() {
		return ACTION_NAMES;
	}

}
