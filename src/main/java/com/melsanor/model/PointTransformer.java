package com.melsanor.model;

import com.melsanor.core.ModelDataRequest;
import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_LAYER;
import com.melsanor.core.ViewState;
import com.melsanor.core.VueRemoteException;
import com.melsanor.geom3d.GeomEntity;
import com.melsanor.gui.GUIFactory;
import com.melsanor.job.JobGroup;
import com.melsanor.job.RequestHandlerJob;
import com.melsanor.jvue3d.VueEntity;
import com.melsanor.jvue3d.common.AbstractVueModel;
import com.melsanor.jvue3d.strategy.LoadStrategy;
import com.melsanor.util.Messages;
import com.melsanor.util.Profile;
import com.melsanor.vuebean.VueBean;
import com.melsanor.vuebean.event.VueEventBroadcaster;
import com.melsanor.vuebean.event.VueModelEvent;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The client's 3D model of a page: its strategies ask for geometry, which its Streaming3DLoader
 * fetches; its events go to the listeners of the bean showing it. It also maps points between
 * the model (world) and the client area.
 */
public class PointTransformer extends AbstractVueModel implements ColumnOwner
{

    private final Streaming3DLoader loader;

    private byte[] treeData = null;

    private Hashtable treeOptions = null;

    private JobGroup jobGroup = null;


    PointTransformer(Streaming3DLoader loader)
    {
        this.loader = loader;
    }


    /** A model sharing the tree of original (the model of a clone). */
    PointTransformer(Streaming3DLoader loader, PointTransformer original)
    {
        // The tree comes from original through the superclass.
        super(original);
        this.loader = loader;
    }


    /** The server's tree and the document's shared model data, loaded by initialize. */
    void setTreeData(byte[] data, Hashtable options)
    {
        treeData = data;
        treeOptions = options;
    }


    void initialize() throws IOException, InterruptedException
    {
        loadModel(treeData, treeOptions);
        // The tree bytes are dropped once loaded, so they can be freed; the options are kept.
        treeData = null;
    }



    /** The bean showing the model. */
    public VueBean getOwner()
    {
        return loader.getClient();
    }


    public ViewState getViewState()
    {
        // The current page number of the loader, with the view extents.
        return new ViewState(loader.getPageNumber(), getViewExtents(null));
    }




    public Profile getProfile()
    {
        return loader.getClient().getProfile();
    }


    /** A file of the server (a background image...), null when it cannot be had. */
    public byte[] getResourceData(String name)
    {
        try
        {
            // Errors are logged and give null, not an exception.
            return loader.getContext().getServerControl().sessionDownloadServerFile(name, null);
        }
        catch (VueRemoteException e)
        {
            Messages.error("Cannot download " + name, e);
            return null;
        }
    }


    /** Threaded events reach the listeners later, on the event thread. */
    protected void fireEvent(int type, Object info1, Object info2, boolean threaded)
    {
        // Final so the Runnable can use them; the broadcaster is taken now, not when the Runnable
        // runs.
        final VueModelEvent event = new VueModelEvent(type, this, info1, info2);
        final VueEventBroadcaster broadcaster = loader.getClient().getVueEventBroadcaster();
        // Unthreaded events reach the listeners before fireEvent returns.
        if (!threaded)
        {
            broadcaster.notifyListeners(event);
            return;
        }
        GUIFactory.getUtilities().invokeLater(new Runnable()
        {
            public void run()
            {
                broadcaster.notifyListeners(event);
            }
        });
    }


    protected void setOption(String key, String value)
    {
        // Stored in the bean's profile, section "Options".
        getProfile().addString("Options", key, value);
    }


    /** The layers of the page, null when the server cannot tell them. */
    protected PAN_LAYER[] getLayers()
    {
        try
        {
            // Errors are logged and give null, not an exception.
            return loader.getPrefetcher().getLayersState();
        }
        catch (VueRemoteException e)
        {
            Messages.error("Cannot get the layers", e);
            return null;
        }
    }


    /**
     * Synchronized so that concurrent callers share one group, made on first use.
     */
    protected synchronized JobGroup getJobGroup()
    {
        if (jobGroup == null)
        {
            jobGroup = new JobGroup(loader.getClient().getRootJobGroup(), "3D model");
        }
        return jobGroup;
    }


    /** None: requests are processed on the thread that submits them. */
    protected RequestHandlerJob getRequestHandlerJob()
    {
        return null;
    }


    /** Key 0 sets the detail the geometry is wanted at, other keys its priority; then it is queued. */
    protected void setGeometryValue(GeomEntity geometry, int key, double value)
    {
        // The item is changed and queued under the loader's lock, so the queue only ever gets it
        // with its new value.
        synchronized (loader.getLock())
        {
            QueueItem item = loader.getGeometryState(geometry);
            if (key == 0)
            {
                item.setDistance(value);
            }
            else
            {
                item.setPriority(value);
            }
            loader.getLock().insert(item);
        }
    }


    /** Adds request flags (2 properties, 4 geometry) and queues the geometry. */
    protected void setGeometryFlag(GeomEntity geometry, byte flags)
    {
        synchronized (loader.getLock())
        {
            QueueItem item = loader.getGeometryState(geometry);
            // Flags are added, not replaced, so earlier requests of the geometry stay.
            item.addFlags(flags);
            loader.getLock().insert(item);
        }
    }


    protected void prepareEntities(VueEntity[] entities)
    {
        // Only queued here; the loader fetches the properties later.
        loader.addPropertiesRequest(entities);
    }


    protected byte[] get3DEntityAttributes(int[] ids) throws VueRemoteException
    {
        return loader.get3DEntityAttributes(ids);
    }


    protected byte[] getEntityDefinitionsData() throws VueRemoteException
    {
        return loader.getEntityDefinitionsData();
    }


    /** Releases the requests; the geometries whose data was rejected are not asked for again. */
    protected void onModelDataLoaded(ModelDataRequest[] requests, Vector rejected)
    {
        loader.updateRequestStates(requests, rejected);
    }
}
