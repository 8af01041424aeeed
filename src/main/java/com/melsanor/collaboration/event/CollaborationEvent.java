package com.melsanor.collaboration.event;

/**
 * What happened in the collaboration session of a frame's bean: a code, its source and a
 * parameter. Codes: 1 a user joined, 2 a user left, 6 this user entered a session, 7 it left
 * it, 8 a remote view event (the RemoteViewEvent), 9 a remote model event
 * (the RemoteModelEvent), 11 the controller changed, 13 the view was locked or unlocked, 15 the
 * host changed, 21 an invitation (the RemoteStateEvent). Codes 1, 2, 11, 15 and 21 carry the
 * RemoteStateEvent that told them.
 */
public class CollaborationEvent
{
    /**
     * One of the codes in the class comment; StateEventListener passes remote codes unchanged.
     */
    private final int m_event;
    private final Object m_source;
    private final Object m_parameter;

    /**
     * Stores the arguments as given, without checks.
     */
    public CollaborationEvent(int event, Object source, Object parameter)
    {
        m_event = event;
        m_source = source;
        m_parameter = parameter;
    }

    public int getEvent()
    {
        return m_event;
    }

    public Object getSource()
    {
        return m_source;
    }

    public Object getParameter()
    {
        return m_parameter;
    }
}
