package com.melsanor.vuebean.event;

/** Receives the model events of a VueEventBroadcaster. */
public interface VueModelListener
{
    /**
     * Receives only VueModelEvents, never a VueEvent of any kind.
     */
    void onModelEvent(VueModelEvent event);
}
