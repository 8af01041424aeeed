package com.melsanor.mrkaction;

import com.melsanor.util.Messages;

public class MrkActionFileListNotes extends MrkActionMultiMenu {
		
	private static final String fileListNotesKey = "FILE_LIST_NOTES";

	/**
	 * Constructor. Set some options on the parent multi-menu dropdown.
	 */
	public MrkActionFileListNotes() {
		super(fileListNotesKey, fileListNotesKey, null);
	}

	/** Not implemented; only logs a debug message. */
	public void choiceAction() {
		// Without a markup bean this returns before logging anything.
		if (getMarkupBean() == null) {
			return;
		}
		Messages.debugMsg("Not implemented");
	}
}
