package com.melsanor.collaboration;

import com.melsanor.collaboration.event.CollaborationEvent;
import com.melsanor.collaboration.event.RemoteEventListener;
import com.melsanor.core.CheckPoint;
import com.melsanor.core.CollaborationSessionInfo;
import com.melsanor.core.RemoteEvent;
import com.melsanor.core.RemoteStateEvent;

/**
 * Tells the frame what the server reports about the session (users joined or left, controller
 * or host changed, end, invitation): collaboration event of the same code, with the remote event.
 */
class StateEventListener implements RemoteEventListener
{
    private final CollaborationBean m_clb;

    StateEventListener(CollaborationBean clb)
    {
        m_clb = clb;
    }

    public void onRemoteEvent(RemoteEvent event)
    {
        if (event instanceof RemoteStateEvent) {
            // The remote event's code is passed on unchanged, so state codes must match the
            // collaboration codes; the source is this listener.
            m_clb.getClbEventBroadcaster().notifyListeners(new CollaborationEvent(event.getEvent(), this, event));
        }
    }

    public void onSessionUpdate(CollaborationSessionInfo info)
    {
    }

    public void processCheckPoint(CheckPoint checkPoint)
    {
    }

    public void processPendingEvents()
    {
    }
}
