package com.melsanor.collaboration.event;

/** Receives the collaboration events of a frame. */
public interface CollaborationEventListener
{
    /**
     * Runs on the notifying thread, before notifyListeners returns.
     */
    void onCollaborationEvent(CollaborationEvent event);
}
