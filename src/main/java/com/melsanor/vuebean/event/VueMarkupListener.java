package com.melsanor.vuebean.event;

/** Receives the markup (kind 3) events of a VueEventBroadcaster. */
public interface VueMarkupListener
{
    /**
     * Called only with events whose getKind() is 3.
     */
    void onMarkupEvent(VueEvent event);
}
