package com.melsanor.model;

class LoaderRunnable implements Runnable
{

    private final Streaming3DLoader loader;


    LoaderRunnable(Streaming3DLoader loader)
    {
        super();
        this.loader = loader;
    }


    /**
     * Disables JOGL's native loading for the loader passed at construction on whatever thread runs
     * this (the event thread).
     */
    public void run()
    {
        Streaming3DLoader.disableNativeLoadingFor(loader);
    }
}
