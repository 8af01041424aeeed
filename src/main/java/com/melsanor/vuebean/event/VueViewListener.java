package com.melsanor.vuebean.event;

/** Receives the view (kind 2) events of a VueEventBroadcaster. */
public interface VueViewListener
{
    /**
     * Called only with events whose getKind() is 2.
     */
    void onViewEvent(VueEvent event);
}
