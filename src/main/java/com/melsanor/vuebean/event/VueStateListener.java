package com.melsanor.vuebean.event;

/** Receives the state (kind 4) events of a VueEventBroadcaster. */
public interface VueStateListener
{
    /**
     * Called only with events whose getKind() is 4.
     */
    void onStateEvent(VueEvent event);
}
