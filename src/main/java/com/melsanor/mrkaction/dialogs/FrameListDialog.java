package com.melsanor.mrkaction.dialogs;

import com.melsanor.dialogs.ListDialog;
import com.melsanor.vueframe.VueFrame;

import java.util.Vector;

/** Lists the documents of the hyperlink history (parent frames, then earlier documents) to go back to. */
public class FrameListDialog extends ListDialog {
	public FrameListDialog(VueFrame frame) {
		super(frame, "HYPERLINK_HISTORY", "HYPERLINK_HISTORY", new String[] { "OK", "CANCEL" }, null, true);
	}

	public void setFrameNames(Vector names) {
		setListItems(names);
		// The first entry is preselected, so OK works at once.
		if (names.size() > 0)
			list.setSelectedIndex(0);
	}

	protected void buttonPressed(int button) {
		// Only button 0, "OK", with a selected entry accepts. The dialog closes either way.
		setAccepted(button == 0 && getSelectedIndex() >= 0);
		close();
	}
}
