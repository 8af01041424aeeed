package com.melsanor.gui.event;

import java.awt.event.ActionEvent;

/**
 * Action event of a list, table or table tree that tells the column the action happened in.
 */
public class CListActionEvent extends ActionEvent {

	private final int column;

	/**
	 * The event id is always ACTION_PERFORMED; column is kept as given, without checks.
	 */
	public CListActionEvent(Object source, String command, int column) {
		super(source, ACTION_PERFORMED, command);
		this.column = column;
	}

	public int getColumn() {
		return column;
	}
}
