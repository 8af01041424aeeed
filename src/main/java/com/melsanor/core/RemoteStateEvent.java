package com.melsanor.core;

/**
 * A change of the session state; it goes to every bean of the session.
 */
public class RemoteStateEvent extends RemoteEvent {
    private static final long serialVersionUID = 1L;

    /**
     * The type alone marks a state change; all values go unchanged to RemoteEvent.
     */
    public RemoteStateEvent(ClbBeanID clbBeanID, long sourceID, int event, Object parameter) {
        super(clbBeanID, sourceID, event, parameter);
    }
}
