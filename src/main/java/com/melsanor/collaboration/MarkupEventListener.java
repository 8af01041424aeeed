/*
 * Passes remote markup events from the collaboration session to the CollaborationBean: code 22
 * hands the entity ID and byte payload to applyRemoteMarkup, code 5 hands the ID to
 * removeRemoteMarkup, and other codes do nothing. A session update replays the checkpoint's markup
 * events for this bean's ID through the same path.
 */
package com.melsanor.collaboration;

import com.melsanor.collaboration.event.RemoteEventListener;
import com.melsanor.core.CheckPoint;
import com.melsanor.core.CollaborationSessionInfo;
import com.melsanor.core.RemoteEvent;
import com.melsanor.core.RemoteMarkupEntitySpec;
import com.melsanor.core.RemoteMarkupEvent;

import java.io.IOException;

/** Shows the markups the others share (22, their file bytes) and closes those they close (5). */
class MarkupEventListener implements RemoteEventListener
{
    private final CollaborationBean m_clb;

    MarkupEventListener(CollaborationBean clb)
    {
        m_clb = clb;
    }

    public void onRemoteEvent(RemoteEvent event)
    {
        if (!(event instanceof RemoteMarkupEvent)) {
            return;
        }
        // Every RemoteMarkupEvent must carry a RemoteMarkupEntitySpec, whatever its code, because
        // this cast runs before the code is checked.
        RemoteMarkupEntitySpec spec = (RemoteMarkupEntitySpec) event.getParameter();
        if (event.getEvent() == 22) {
            try {
                m_clb.applyRemoteMarkup(spec.getEntityID(), (byte[]) spec.getSpec());
            } catch (IOException e) {
                // onRemoteEvent cannot throw IOException, so the failure becomes unchecked; only
                // the message is kept.
                throw new IllegalStateException("Bad markup from a collaborator: " + e.getMessage());
            }
        } else if (event.getEvent() == 5) {
            m_clb.removeRemoteMarkup(spec.getEntityID());
        }
    }

    /** Takes up the markups of the session's checkpoint. */
    public void onSessionUpdate(CollaborationSessionInfo info)
    {
        RemoteEvent[] events = info.getCheckPoint().getRemoteMarkupEvents(m_clb.getClbBeanID());
        // A null array from the checkpoint counts as no events.
        for (int i = 0; events != null && i < events.length; i++) {
            onRemoteEvent(events[i]);
        }
    }

    public void processCheckPoint(CheckPoint checkPoint)
    {
    }

    public void processPendingEvents()
    {
    }
}
