package com.melsanor.core;

import java.io.Serializable;

/**
 * A change made by one collaborator, passed through the server to the others: the bean it
 * belongs to, the user who made it, an event code and its parameter.
 */
public abstract class RemoteEvent implements Serializable {
    private static final long serialVersionUID = 1L;

    private final ClbBeanID clbBeanID;
    private final long sourceID;
    private final int event;
    /**
     * Must itself be serializable for the event to be written. Object accepts any type, so a
     * non-serializable parameter fails only when the event is serialized.
     */
    private final Object parameter;

    protected RemoteEvent(ClbBeanID clbBeanID, long sourceID, int event, Object parameter) {
        this.clbBeanID = clbBeanID;
        this.sourceID = sourceID;
        this.event = event;
        this.parameter = parameter;
    }

    public ClbBeanID getClbBeanID() {
        return clbBeanID;
    }

    /** Id of the user who made the change. */
    public long getSourceID() {
        return sourceID;
    }

    public int getEvent() {
        return event;
    }

    public Object getParameter() {
        return parameter;
    }

    public String toString() {
        return getClass().getName() + "[event=" + event + ", bean=" + clbBeanID + ", source=" + sourceID + "]";
    }
}
