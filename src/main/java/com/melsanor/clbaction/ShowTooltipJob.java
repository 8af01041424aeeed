package com.melsanor.clbaction;

import com.melsanor.gui.SMessageWindow;
import com.melsanor.job.Job;
import com.melsanor.util.Messages;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;

class ShowTooltipJob extends Job {

	private final String message;

	private final int displayMillis;

	private final ClbActionJoinSession owner;

	/**
	 * Constructor.
	 *
	 * @param jobName the internal name of this job
	 * @param message the message to show inside the tooltip
	 * @param displayMillis how long the tool tip should be shown in millisec
	 */
	ShowTooltipJob(ClbActionJoinSession owner,
			String jobName,
			String message,
			int displayMillis) {
		super(jobName);
		this.owner = owner;
		this.message = message;
		this.displayMillis = displayMillis;
	}

	/**
	 * Shows the message inside a tool tip and sleeps for the displayMillis.
	 */
	@Override
	public void doWork() {
		Component comp = owner.getPerformer();

		// create the window
		try {
			// The window is stored on the owner so that other code can see the tooltip that is
			// shown; if creation fails, nothing is displayed.
			owner.messageWindow = new SMessageWindow(comp);
		} catch (Exception e) {
			Messages.debugMsg(20, "Unable to create tool tip window");
		}

		Point loc = null;
		if (owner.messageWindow != null) {

			// set the text to show inside the window
			owner.messageWindow.setText(message);

			// set the background color
			owner.messageWindow.setBackground(new Color(254, 255, 204));

			// get the location of the mouse
			try {
				// Prefers the source component's position; if that lookup fails, the performer's
				// position is used instead.
				loc = ((Component) ClbActionJoinSession.getSourceComponent(owner)).getLocationOnScreen();
			} catch (Exception e) {
			}

			if (loc == null) {
				// no mouse location, position relative to the performer
				loc = comp.getLocationOnScreen();
				// Places the tooltip 15 pixels to the right and aligns its bottom edge 7 pixels
				// below the performer's bottom edge.
				loc.x += 15;
				loc.y += comp.getSize().height - owner.messageWindow.getSize().height + 7;
			} else {
				// tooltip should be offset from mouse location
				loc.x += 12;
				loc.y += 6;
			}

			// set the location
			owner.messageWindow.setLocation(loc);

			// set visible and wait a few seconds
			try {
				owner.messageWindow.setVisible(true);
				// Blocks the job's thread for the whole display time.
				Thread.sleep(displayMillis);
			} catch (Exception e) {
				// The finally block still hides and disposes the window before this return
				// completes.
				return;
			} finally {

				// make invisible and dispose
				owner.messageWindow.setVisible(false);
				owner.messageWindow.dispose();
				// Clearing the field lets a later job create a fresh window.
				owner.messageWindow = null;
			}
		}
	}
}
