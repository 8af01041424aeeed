package com.melsanor.vuebean.event;

/**
 * Hands the events of beans and frames to their listeners: a VueEvent to the listeners of its
 * kind (VueEvent.getKind), a VueModelEvent to the model listeners; nothing while broadcasting is off.
 */
public interface VueEventBroadcaster
{
    void setBroadcast(boolean on);

    /**
     * The event is delivered only to the listeners of event.getKind(). Listeners of other kinds
     * never see it.
     */
    void notifyListeners(VueEvent event);

    /**
     * Model events have no kind and reach only the model listeners.
     */
    void notifyListeners(VueModelEvent event);

    void addFileListener(VueFileListener listener);

    void removeFileListener(VueFileListener listener);

    void addViewListener(VueViewListener listener);

    void removeViewListener(VueViewListener listener);

    void addMarkupListener(VueMarkupListener listener);

    void removeMarkupListener(VueMarkupListener listener);

    void addStateListener(VueStateListener listener);

    void removeStateListener(VueStateListener listener);

    void addModelListener(VueModelListener listener);

    void removeModelListener(VueModelListener listener);

    /** Drops all listeners. */
    void destroy();
}
