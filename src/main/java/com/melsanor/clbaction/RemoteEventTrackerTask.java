package com.melsanor.clbaction;

class RemoteEventTrackerTask implements Runnable {

	private final ClbActionRemoteEventTracker tracker;

	RemoteEventTrackerTask(ClbActionRemoteEventTracker tracker) {
		this.tracker = tracker;
	}

	/**
	 * Checks for remote events and schedules the next check.
	 */
	@Override
	public void run() {
		// A null poller means tracking has stopped; then the check is skipped and nothing is
		// rescheduled, so the chain of checks ends.
		if (ClbActionRemoteEventTracker.getPoller(tracker) != null) {
			// Check for remote events of interest:
			ClbActionRemoteEventTracker.getPoller(tracker).checkEvents();

			// Start next check:
			ClbActionRemoteEventTracker.getPoller(tracker).scheduleCheck(true);
		}
	}
}
