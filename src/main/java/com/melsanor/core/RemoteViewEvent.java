package com.melsanor.core;

/**
 * A change of the view (page, zoom, modes, child frames).
 */
public class RemoteViewEvent extends RemoteEvent {
    private static final long serialVersionUID = 1L;

    /**
     * The type alone marks a view change; all values go unchanged to RemoteEvent.
     */
    public RemoteViewEvent(ClbBeanID clbBeanID, long sourceID, int event, Object parameter) {
        super(clbBeanID, sourceID, event, parameter);
    }
}
