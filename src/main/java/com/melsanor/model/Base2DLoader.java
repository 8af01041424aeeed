package com.melsanor.model;

import com.melsanor.core.RenderOptions;
import com.melsanor.core.VueRemoteException;
import com.melsanor.util.Messages;

import java.io.IOException;

/**
 * Loads a 2D page: its display data comes from the server in ranges of the traffic buffer size,
 * each handed to the model as a raw-data EntityListPacket, until all of it is in. Subclasses add
 * their own requests (processRequests, isBusy) under the request lock.
 */
public abstract class Base2DLoader extends ModelLoader
{

    /**
     * Only reported through getModelOptions.
     */
    private final boolean fast2D;

    private final boolean display2D;

    private final Object requestLock = new Object();

    /**
     * At most 65536 bytes (64 KiB) per server call by default.
     */
    private long trafficBufferSize = 65536L;

    /** Size of the page's display data, -1 until the server told it. */
    private int length = -1;

    /** Bytes of the display data fetched so far. */
    private int position = 0;

    /** The model is a copy of the original's, so no display data is fetched. */
    private boolean copied = false;


    /**
     * @param fast2D the model is drawn in the fast mode
     * @param display2D the page's display data is loaded (else only what subclasses request)
     */
    protected Base2DLoader(RemoteSession session, boolean fast2D, boolean display2D)
    {
        super(session);
        this.fast2D = fast2D;
        this.display2D = display2D;
    }


    /** A clone starts from a copy of the model of the original's page, loading that page first. */
    public ColumnOwner init() throws VueRemoteException, InterruptedException
    {
        checkInterrupted();
        ColumnOwner current = null;
        // Only a clone tries to reuse a model; other documents always start empty.
        if (getDocument().isClone())
        {
            PageCache cache = getDocument().getPageCache();
            try
            {
                // The original's page is loaded on demand so its model can be copied.
                if (cache.getPage(getPageNumber()) == null)
                {
                    cache.loadPage(getPageNumber());
                }
                current = cache.getPage(getPageNumber()).getModel();
            }
            catch (IOException e)
            {
                // On failure current stays null, so the clone gets a fresh model and fetches its
                // own display data.
                Messages.error("Failed to load the page of the original", e);
            }
        }
        // Only a copied model skips fetching; see isBusy.
        copied = current != null;
        return createModel(current);
    }


    /** A new model for the page, a copy of current if it is one of the subclass's models. */
    protected abstract ColumnOwner createModel(ColumnOwner current);


    /** Guards the requests; notified when a request is added or done. */
    final Object getRequestLock()
    {
        return requestLock;
    }


    /** Bit 1: fast2D, bit 2: display2D. */
    protected int getModelOptions()
    {
        // Both set gives 3; neither gives 0.
        return (fast2D ? 1 : 0) | (display2D ? 2 : 0);
    }


    /** The most bytes of display data asked for at once. */
    void setTrafficBufferSize(long size)
    {
        trafficBufferSize = size;
    }


    /** True while display data remains to be fetched. */
    protected boolean isBusy()
    {
        // While length is -1 the loader counts as busy, so the first request asks the size. A size
        // of 0 yields one empty packet, then the loader is idle.
        return display2D && !copied && (length < 0 || position < length);
    }


    /** The next range of display data, or null when there is none to fetch. */
    protected Object processRequests() throws VueRemoteException, InterruptedException
    {
        if (!isBusy())
        {
            return null;
        }
        checkInterrupted();
        getClient().setState("STATE_STREAMING", null);
        try
        {
            // The size is asked once, on the first request.
            if (length < 0)
            {
                length = getServer().fileGet2DModelSize(getPageNumber());
            }
            int start = position;
            // At most trafficBufferSize bytes per call. E.g. length 150000 and buffer 65536 give
            // ranges 0-65536, 65536-131072 and 131072-150000.
            byte[] data = getServer().fileGet2DModelData(getPageNumber(), start,
                (int) Math.min(trafficBufferSize, length - start));
            // Advances by what the server sent, which may be less than asked.
            position = start + data.length;
            return new EntityListPacket(EntityListPacket.TYPE_RAW_DATA, start, position, length, data);
        }
        finally
        {
            // Back to idle even when a server call throws.
            getClient().setState("CLIENT_IDLE", "STATE_STREAMING");
        }
    }


    /** Waits until there is a request, then runs it. */
    public Object load(RenderOptions options, Object loaderJob) throws VueRemoteException,
        InterruptedException
    {
        // Waits under the lock but runs the request after leaving it, so other threads can add
        // requests meanwhile.
        synchronized (requestLock)
        {
            while (!isBusy())
            {
                // Checked before each wait, so a stop that wakes the thread ends in an
                // InterruptedException.
                checkInterrupted();
                requestLock.wait();
            }
        }
        return processRequests();
    }


    public void interrupt()
    {
        synchronized (requestLock)
        {
            // Wakes the threads waiting in load; if the loader was stopped they then throw from
            // checkInterrupted.
            requestLock.notifyAll();
        }
    }
}
