package com.melsanor.clbaction;

import com.melsanor.gui.CMenuItem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Helper class for getting action events and calling back on the owner for handling the
 * event.
 *
 */
class MenuItemActionListener implements ActionListener {

	private final ClbActionShowUsers owner;

	/**
	 * Constructor taking the owner action instance that the events will be handled for.
	 *
	 * @param owner the owner instance that will handle events
	 */
	MenuItemActionListener(ClbActionShowUsers owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		if (event.getSource() instanceof CMenuItem) {
			// The item name is matched against ClbActionShowUsers action names; an unknown name
			// gives -1 and no action runs.
			int actionIndex = indexOfActionName(((CMenuItem) event.getSource()).getName());
			switch (actionIndex) {
				case 0:
					// Grant control
					ClbActionShowUsers.grantControlFor(this.owner);
					break;
				case 1:
					// Assign host
					ClbActionShowUsers.assignHostFor(this.owner);
					break;
			}
		}
	}

	private int indexOfActionName(String name) {
		int result = -1;
		// The position found must agree with the switch cases in actionPerformed, 0 for grant and
		// 1 for assign.
		for (int i = 0; i < ClbActionShowUsers.getActionNames().length; i++) {
			if (ClbActionShowUsers.getActionNames()[i].equals(name)) {
				result = i;
				break;
			}
		}

		return result;
	}

}
