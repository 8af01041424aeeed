package com.melsanor.collaboration.event;

import java.util.Vector;

/** Delivers collaboration events to its listeners (one broadcaster per frame). */
public class CollaborationEventBroadcaster
{
    private final Vector m_listeners = new Vector();

    public void addCollaborationEventListener(CollaborationEventListener listener)
    {
        // contains uses equals, so a listener is held once and one remove takes it off.
        if (!m_listeners.contains(listener))
            m_listeners.addElement(listener);
    }

    public void removeCollaborationEventListener(CollaborationEventListener listener)
    {
        m_listeners.removeElement(listener);
    }

    /** Notifies the listeners at once, on the calling thread. */
    public void notifyListeners(CollaborationEvent event)
    {
        new CollaborationEventNotifier(this, event).run();
    }

    /** A copy of the listeners of b, so listeners may unregister while notified. */
    static Vector getListeners(CollaborationEventBroadcaster b)
    {
        // The clone is shallow: only the list is copied, the listeners are shared.
        return (Vector) b.m_listeners.clone();
    }
}
