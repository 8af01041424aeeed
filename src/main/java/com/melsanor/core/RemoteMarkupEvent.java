package com.melsanor.core;

/**
 * A change of a markup or of one of its entities.
 */
public class RemoteMarkupEvent extends RemoteEvent {
    private static final long serialVersionUID = 1L;

    /**
     * Adds nothing to RemoteEvent; the class itself marks the event as a markup change.
     */
    public RemoteMarkupEvent(ClbBeanID clbBeanID, long sourceID, int event, Object parameter) {
        super(clbBeanID, sourceID, event, parameter);
    }
}
