package com.melsanor.vuebean.event;

/** Receives the file (kind 1) events of a VueEventBroadcaster. */
public interface VueFileListener
{
    /**
     * Called only with events whose getKind() is 1.
     */
    void onFileEvent(VueEvent event);
}
