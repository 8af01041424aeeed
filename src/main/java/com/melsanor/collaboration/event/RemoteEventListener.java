package com.melsanor.collaboration.event;

import com.melsanor.core.CheckPoint;
import com.melsanor.core.CollaborationSessionInfo;
import com.melsanor.core.RemoteEvent;

/** Receives the remote events a collaboration bean fetched, and the session state it joined. */
public interface RemoteEventListener
{
    /**
     * Every event is offered to each listener; each ignores the event types it does not handle.
     */
    void onRemoteEvent(RemoteEvent event);

    /** The session was joined (or re-synchronised): its state is in the info's checkpoint. */
    void onSessionUpdate(CollaborationSessionInfo info);

    /**
     * The listeners in this package leave it empty.
     */
    void processCheckPoint(CheckPoint checkPoint);

    /** Applies the events held back until the bean could take them. */
    void processPendingEvents();
}
