package com.melsanor.model;

import com.melsanor.core.PAN_CtlFileInfo;
import com.melsanor.core.RenderOptions;
import com.melsanor.core.VueRemoteException;
import com.melsanor.vuebean.VueBean;

import java.io.IOException;

/**
 * Loads the model of one page of a session's document: init builds the model, then the session's
 * job calls load over and over and hands each result to the model, until the loader is stopped.
 * The loader is also its own page context (page number, file properties, prefetcher).
 */
public abstract class ModelLoader
{

    private final RemoteSession session;

    private int page;

    private ColumnOwner model = null;

    /** Set by the session when it stops the loader; checkInterrupted then throws. */
    volatile boolean stopped = false;


    protected ModelLoader(RemoteSession session)
    {
        this.session = session;
        // The page is taken from the session when the loader is made; setPageNumber can change it
        // later.
        this.page = session.getPageNumber();
    }


    /** Builds the page's model, which the session then keeps (getModel). */
    public abstract ColumnOwner init() throws IOException, VueRemoteException, InterruptedException;


    /**
     * Fetches the next piece of the page from the server, waiting until there is something to
     * fetch; null when there is nothing more to load.
     *
     * @param options the view being drawn, or null
     * @param loaderJob the job running the loader
     */
    public abstract Object load(RenderOptions options, Object loaderJob) throws VueRemoteException,
        InterruptedException;


    /** Wakes the threads waiting in load so they see that the loader was stopped. */
    public abstract void interrupt();


    public RemoteSession getDocument()
    {
        // The same session as getContext.
        return session;
    }


    public RemoteSession getContext()
    {
        return session;
    }


    public ModelLoader getPageContext()
    {
        return this;
    }


    /** The bean showing the document. */
    public VueBean getClient()
    {
        return session.getClient();
    }


    public RemoteServerControl getServer()
    {
        // Each call asks the session, so it follows any change there.
        return session.getRemoteControl();
    }


    public RemoteFileState getPrefetcher()
    {
        return session.getFileState();
    }


    public int getPageNumber()
    {
        return page;
    }


    void setPageNumber(int page)
    {
        this.page = page;
    }


    /** The properties of the document's file (type, hints...). */
    public PAN_CtlFileInfo getProperties()
    {
        // The file properties come from the bean, not from the server.
        return getClient().getFileInfo();
    }


    /** Throws once the loader was stopped or its thread interrupted. */
    public void checkInterrupted() throws InterruptedException
    {
        // Thread.interrupted clears the thread's interrupt flag; the thrown exception then carries
        // the stop.
        if (stopped || Thread.interrupted())
        {
            throw new InterruptedException("Loading of page " + page + " stopped");
        }
    }


    /** The model init built, null before. */
    public ColumnOwner getModel()
    {
        // PageCache.loadPage sets it after init.
        return model;
    }


    void setModel(ColumnOwner model)
    {
        this.model = model;
    }
}
