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
     * Runs the streaming for the loader passed at construction on whatever thread runs this.
     */
    public void run()
    {
        Streaming3DLoader.runStreaming(loader);
    }
}
