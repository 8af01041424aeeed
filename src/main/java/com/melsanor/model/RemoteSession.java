package com.melsanor.model;

import com.melsanor.core.DocID;
import com.melsanor.core.VueRemoteException;
import com.melsanor.gui.GUIFactory;
import com.melsanor.job.JobGroup;
import com.melsanor.util.Messages;
import com.melsanor.vueconnection.ServerControl;
import com.melsanor.vuebean.VueBean;
import com.melsanor.vuebean.VueErrorState;

import java.util.Hashtable;

/**
 * The model side of one document open on the server, shown by one bean. setPage starts a job that
 * builds the page's model (handed to the bean with setModel) and then streams the rest of the page
 * into it until another page is set or the session is disposed. A clone of a document (same file,
 * its own server document) builds its models from those of the original.
 */
public class RemoteSession
{

    private final VueBean client;

    private final RemoteServerControl remote;

    private final RemoteSession original;

    private final RemoteFileState fileState;

    private final PageCache pages;

    private final Hashtable treeOptions = new Hashtable();

    /** Runs one ModelWorkJob at a time, each until it is cancelled. */
    private final JobGroup jobs;

    private int listOptions = 0;

    private int page = 0;

    private ModelWorkJob job = null;

    private ModelLoader loader = null;


    /**
     * @param doc the document as the server opened it
     * @param original the session of the document this one is a clone of, or null
     */
    public RemoteSession(VueBean client, ServerControl control, DocID doc, RemoteSession original)
    {
        this.client = client;
        this.remote = new RemoteServerControl(control, doc);
        this.original = original;
        this.fileState = new RemoteFileState(this);
        this.pages = new PageCache(this);
        this.jobs = new JobGroup(client.getRootJobGroup(), "RemoteSession");
    }


    public RemoteSession getDocument()
    {
        return this;
    }


    public VueBean getClient()
    {
        return client;
    }


    public ServerControl getServerControl()
    {
        return remote.getServerControl();
    }


    public RemoteServerControl getRemoteControl()
    {
        return remote;
    }


    /** The cached per-file state (views, layers, blocks...). */
    public RemoteFileState getFileState()
    {
        return fileState;
    }


    public boolean isClone()
    {
        return original != null;
    }


    /** The loaded pages; for a clone, those of the original. */
    public PageCache getPageCache()
    {
        return original != null ? original.getPageCache() : pages;
    }


    /** Model data shared by the 3D models of the document's pages (geometry tables). */
    public Hashtable getTreeOptions()
    {
        return treeOptions;
    }


    /** Sent with each entity list request. */
    public int getListOptions()
    {
        return listOptions;
    }


    public void setListOptions(int options)
    {
        listOptions = options;
    }


    public int getPageNumber()
    {
        return page;
    }


    /**
     * Stops the loading of the current page and starts that of the given page, reusing a loaded
     * page unless forceReload.
     */
    public synchronized void setPage(int page, boolean forceReload)
    {
        stop();
        this.page = page;
        fileState.clearCache();
        job = new ModelWorkJob(this, "Load page " + page, forceReload);
        jobs.add(job);
    }


    public synchronized void dispose()
    {
        stop();
        fileState.dispose();
        pages.clear();
    }


    private void stop()
    {
        if (job != null)
        {
            job.cancel();
        }
        if (loader != null)
        {
            loader.stopped = true;
            loader.interrupt();
        }
    }


    /** A loader for the page: 3D pages stream a model tree, others 2D display data and lists. */
    ModelLoader createLoader(int page)
    {
        ModelLoader pageLoader = client.is3dPage() ? (ModelLoader) new Streaming3DLoader(this)
            : new Vec2DLoader(this, false, true);
        pageLoader.setPageNumber(page);
        return pageLoader;
    }


    static void runJob(RemoteSession session, ModelWorkJob self, boolean forceReload)
    {
        session.run(self, forceReload);
    }


    /** Loads the page as the given job, which setPage cancels when it asks for another page. */
    private void run(ModelWorkJob self, boolean forceReload)
    {
        int number;
        ModelLoader current;
        synchronized (this)
        {
            number = page;
            current = forceReload ? null : pages.getPage(number);
        }
        try
        {
            if (current == null)
            {
                current = pages.loadPage(number);
            }
            synchronized (this)
            {
                if (self.isCanceled())
                {
                    return;
                }
                loader = current;
                current.stopped = false;
            }
            final ColumnOwner model = current.getModel();
            Runnable handOver = new Runnable()
            {
                public void run()
                {
                    client.setModel(model);
                }
            };
            if (client.is3dPage())
            {
                GUIFactory.getUtilities().invokeAndWait(handOver);
            }
            else
            {
                handOver.run();
            }
            for (Object data = current.load(null, self); data != null; data = current.load(null, self))
            {
                model.submitRequest(data);
            }
        }
        catch (InterruptedException e)
        {
            Messages.debugMsg("Stopped loading page " + number);
        }
        catch (VueRemoteException e)
        {
            client.getController().notifyAndRestoreDoc(e);
        }
        catch (IllegalStateException e)
        {
            Messages.error("Failed to load page " + number, e);
            client.notifyVueEvent(4, 9002, new VueErrorState(new String[] {"FILE_NOTSUPPORTED", e.getMessage()}, e));
        }
        catch (Exception e)
        {
            Messages.error("Failed to load page " + number, e);
        }
    }
}
