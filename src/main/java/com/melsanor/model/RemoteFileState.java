/*
 * Caches the state of one remote file so repeated reads avoid server round trips: viewports with
 * their layers, cross-references, blocks, views, line styles, links, spreadsheet dimensions, image
 * modes and highlights. Each getter fetches only while its field is unset (null, or UNSET_BLOCK
 * for the block), turns a null reply into an empty array, and leaves the field unset after a
 * failure so the next call retries. init and initImageEx fill several fields with a single batch
 * call. Setters send the change first and update the cache only after the server call returns;
 * viewport and layer changes are also copied into a separate set of initial viewport layers.
 */
package com.melsanor.model;

import com.melsanor.core.PAN_BLOCK;
import com.melsanor.core.PAN_CtlLineStyle;
import com.melsanor.core.PAN_CtlShowEntity;
import com.melsanor.core.PAN_LAYER;
import com.melsanor.core.PAN_LINK;
import com.melsanor.core.PAN_VIEW;
import com.melsanor.core.PAN_VIEWPORT;
import com.melsanor.core.PAN_XREF;
import com.melsanor.core.RemoteMethod;
import com.melsanor.core.RemoteMethodConstants;
import com.melsanor.core.ViewState;
import com.melsanor.core.VueRemoteException;

import java.util.Hashtable;
import java.util.Vector;

public class RemoteFileState implements RemoteMethodConstants
{

    /**
     * Source of the server control for every remote call; dispose sets it to null.
     */
    private RemoteSession session;

    /**
     * Null means not fetched yet; an empty array means the server reported none.
     */
    private PAN_VIEWPORT[] viewports = null;

    /**
     * Layer-only copies of the viewports, built when viewports are fetched and refreshed after
     * layer or viewport changes.
     */
    private PAN_VIEWPORT[] initialViewports = null;

    private PAN_LINK[] links = null;

    private PAN_XREF[] xRefs = null;

    private PAN_BLOCK[] blocks = null;

    private PAN_VIEW[] views = null;

    private PAN_CtlLineStyle[] lineStyles = null;

    private int[][] spreadSheetDimensions = null;

    /**
     * Sentinel for an unfetched block, so a block number equal to it is never treated as cached.
     */
    public static final int UNSET_BLOCK = -100;

    private int block = UNSET_BLOCK;

    private ViewState viewState = null;

    private PAN_VIEW view = null;

    /**
     * Entities highlighted through this object, in the order they were last added.
     */
    private Vector highlightedEntities = new Vector();

    /**
     * Image-mode values keyed by Integer mode; getImageEx casts each value to Long.
     */
    private Hashtable imageExCache = new Hashtable(4, (float) 0.75);


    RemoteFileState(RemoteSession session)
    {
        this.session = session;
    }


    /**
     * Fetches the named no-argument getters in one batch and stores each result by name through
     * storeResult. Null or empty names return without any remote call. The batch carries one extra
     * call, so three names send four calls and expect four results.
     */
    public void init(String[] methods, boolean onlyVisible) throws VueRemoteException
    {
        if (methods == null || methods.length == 0)
        {
            return;
        }

        RemoteMethod[] calls = new RemoteMethod[methods.length + 1];
        for (int i = 0; i < methods.length; i++)
        {
            calls[i] = new RemoteMethod(methods[i], null);
        }

        // The batch always ends with a call that enables the file modes
        Object[] args = new Object[]
        {
            new Integer(16777216), new Boolean(onlyVisible)
        };
        calls[calls.length - 1] = new RemoteMethod("fileEnableModes", args);

        Object[] results = getRemote().batchExec(calls);
        // A count mismatch throws before anything is stored, so the cache stays as it was.
        if (results.length != calls.length)
        {
            throw new IllegalStateException("Remote methods and return values don't match");
        }

        // Only the first methods.length results are stored; the fileEnableModes result is
        // discarded.
        for (int i = 0; i < methods.length; i++)
        {
            storeResult(methods[i], results[i]);
        }
    }


    /**
     * Maps a getter name to its field. Names it does not know, including fileGetView, change
     * nothing, and the fileGetBlock result must be an Integer.
     */
    private void storeResult(String method, Object result)
    {
        if ("fileGetViewportsState".equals(method))
        {
            viewports = (PAN_VIEWPORT[]) result;
            if (viewports == null)
            {
                viewports = new PAN_VIEWPORT[0];
            }

            // Rebuilds the initial copies from the new viewports so the two sets match.
            rebuildInitialViewports();
        }
        else if ("fileGetXRefsState".equals(method))
        {
            xRefs = (PAN_XREF[]) result;
            if (xRefs == null)
            {
                xRefs = new PAN_XREF[0];
            }
        }
        else if ("fileGetBlocksNames".equals(method))
        {
            blocks = (PAN_BLOCK[]) result;
            if (blocks == null)
            {
                blocks = new PAN_BLOCK[0];
            }
        }
        else if ("fileGetBlock".equals(method))
        {
            block = ((Integer) result).intValue();
        }
        else if ("fileGetViewsNames".equals(method))
        {
            views = (PAN_VIEW[]) result;
            if (views == null)
            {
                views = new PAN_VIEW[0];
            }
        }
        else if ("fileGetLineStyleTable".equals(method))
        {
            lineStyles = (PAN_CtlLineStyle[]) result;
            if (lineStyles == null)
            {
                lineStyles = new PAN_CtlLineStyle[0];
            }
        }
        else if ("fileGetLinks".equals(method))
        {
            links = (PAN_LINK[]) result;
            if (links == null)
            {
                links = new PAN_LINK[0];
            }
        }
        else if ("fileGetSpreadSheetDimensions".equals(method))
        {
            spreadSheetDimensions = (int[][]) result;
            if (spreadSheetDimensions == null)
            {
                spreadSheetDimensions = new int[0][0];
            }
        }
    }


    /**
     * Prefetches modes 1, 2 and 0 in one batch. Results come back in call order and are cached as
     * returned, so later getImageEx calls for these modes need no server call.
     */
    public void initImageEx() throws com.melsanor.core.VueRemoteException
    {
        RemoteMethod[] methods = new RemoteMethod[]
        {
            new RemoteMethod("fileGetImageEx", new Object[]
            {
                new Integer(1)
            }), new RemoteMethod("fileGetImageEx", new Object[]
            {
                new Integer(2)
            }), new RemoteMethod("fileGetImageEx", new Object[]
            {
                new Integer(0)
            })
        };

        Object[] results = getRemote().batchExec(methods);
        if (results.length != methods.length)
        {
            throw new IllegalStateException("Remote methods and return values don't match");
        }

        imageExCache.put(new Integer(1), results[0]);
        imageExCache.put(new Integer(2), results[1]);
        imageExCache.put(new Integer(0), results[2]);
    }


    /**
     * Looked up through the session's document on every call rather than stored.
     */
    private final RemoteServerControl getRemote()
    {
        return session.getDocument().getRemoteControl();
    }


    /**
     * Makes the next read of viewports, initial viewports, cross-references, block names, views,
     * block and view go to the server. Line styles, links, spreadsheet dimensions, image modes,
     * highlights and view state stay cached.
     */
    void clearCache()
    {
        initialViewports = null;
        viewports = null;
        xRefs = null;
        blocks = null;
        views = null;
        block = UNSET_BLOCK;
        view = null;
    }


    void dispose()
    {
        clearCache();
        session = null;
    }


    /**
     * Lazy fetch pattern shared by the array getters below: call the server only while the field
     * is null, and store an empty array when the reply is null.
     */
    public PAN_BLOCK[] getBlocksNames() throws VueRemoteException
    {
        if (blocks == null)
        {
            try
            {
                blocks = getRemote().fileGetBlocksNames();
                if (blocks == null)
                {
                    blocks = new PAN_BLOCK[0];
                }
            }
            catch (VueRemoteException ex)
            {
                // The field stays null after a failure, so the next call retries instead of
                // caching the error.
                blocks = null;
                throw ex;
            }
        }

        return blocks;
    }


    public PAN_VIEW[] getViewNames() throws VueRemoteException
    {
        if (views == null)
        {
            try
            {
                views = getRemote().fileGetViewsNames();
                if (views == null)
                {
                    views = new PAN_VIEW[0];
                }
            }
            catch (VueRemoteException ex)
            {
                views = null;
                throw ex;
            }
        }

        return views;
    }


    /**
     * Fetching viewports builds the initial copies as a side effect. If viewports were set through
     * setViewportsState before any fetch, this returns null, because nothing has built the copies.
     */
    public PAN_VIEWPORT[] getInitialViewportsState() throws VueRemoteException
    {
        if (viewports == null)
        {
            getViewportsState();
        }
        return initialViewports;
    }


    public PAN_VIEWPORT[] getViewportsState() throws VueRemoteException
    {
        if (viewports == null)
        {
            try
            {
                viewports = getRemote().fileGetViewportsState();
                if (viewports == null)
                {
                    viewports = new PAN_VIEWPORT[0];
                }
                rebuildInitialViewports();
            }
            catch (VueRemoteException ex)
            {
                viewports = null;
                throw ex;
            }
        }

        return viewports;
    }


    /**
     * Reports the layers of the first viewport only; returns null when there are no viewports or
     * the first one is null.
     */
    public PAN_LAYER[] getLayersState() throws VueRemoteException
    {
        PAN_VIEWPORT[] viewportsState = getViewportsState();
        PAN_LAYER[] layers = null;

        if (viewportsState != null && viewportsState.length != 0)
        {
            if (viewportsState[0] != null)
            {
                layers = viewportsState[0].getLayers();
            }
        }
        return layers;
    }


    public PAN_XREF[] getXRefsState() throws VueRemoteException
    {
        if (this.xRefs == null)
        {
            try
            {
                this.xRefs = getRemote().fileGetXRefsState();
                if (this.xRefs == null)
                {
                    this.xRefs = new PAN_XREF[0];
                }
            }
            catch (VueRemoteException ex)
            {
                this.xRefs = null;
                throw ex;
            }
        }

        return this.xRefs;
    }


    /**
     * A null reply is not replaced, so the view is fetched again on the next call.
     */
    public PAN_VIEW getView() throws VueRemoteException
    {
        if (view == null)
        {
            try
            {
                view = getRemote().fileGetView();
            }
            catch (VueRemoteException ex)
            {
                view = null;
                throw ex;
            }
        }

        return view;
    }


    /**
     * Fetched once, then served from the field until clearCache or setBlock changes it.
     */
    public int getBlock() throws VueRemoteException
    {
        if (block == UNSET_BLOCK)
        {
            try
            {
                block = getRemote().fileGetBlock();
            }
            catch (VueRemoteException ex)
            {
                block = UNSET_BLOCK;
                throw ex;
            }
        }

        return block;
    }


    public Vector getHighlightedEntities()
    {
        return highlightedEntities;
    }


    /**
     * A cache hit skips the server; a miss fetches the value and caches it. After initImageEx,
     * modes 0, 1 and 2 are hits, while mode 3 goes to the server once.
     */
    public long getImageEx(int iMode) throws VueRemoteException
    {
        Long val = (Long) imageExCache.get(new Integer(iMode));
        if (val != null)
        {
            return val.longValue();
        }

        long result = getRemote().fileGetImageEx(iMode);

        imageExCache.put(new Integer(iMode), new Long(result));

        return result;
    }


    /**
     * If the server call throws, the cached viewports and initial copies stay unchanged.
     */
    public void setViewportsState(PAN_VIEWPORT[] viewports) throws VueRemoteException
    {
        getRemote().fileSetViewportsState(viewports);
        this.viewports = viewports;
        syncInitialLayers();
    }


    /**
     * Gives every cached viewport the same layers array, then refreshes the initial copies from
     * it.
     */
    public void setLayersState(PAN_LAYER[] layers) throws VueRemoteException
    {
        getRemote().fileSetLayersState(layers);
        if (viewports != null)
        {
            for (int i = 0; i < viewports.length; i++)
            {
                if (viewports[i] != null)
                {
                    viewports[i].setLayers(layers);
                }
            }
        }
        syncInitialLayers();
    }


    public void setXRefsState(PAN_XREF[] xrefs) throws VueRemoteException
    {
        getRemote().fileSetXRefsState(xrefs);
        this.xRefs = xrefs;
    }


    public void setBlock(int iBlock) throws VueRemoteException
    {
        getRemote().fileSetBlock(iBlock);
        this.block = iBlock;
    }


    /**
     * Removing before adding moves an already highlighted entity to the end instead of listing it
     * twice. The list changes only after the server call succeeds.
     */
    public void addEntityHighlight(PAN_CtlShowEntity[] entities) throws VueRemoteException
    {
        try
        {
            getRemote().fileAddEntityHighlight(entities);

            for (int i = 0; i < entities.length; i++)
            {
                PAN_CtlShowEntity entity = entities[i];
                highlightedEntities.removeElement(entity);
                highlightedEntities.addElement(entity);
            }
        }
        catch (VueRemoteException ex)
        {
            throw ex;
        }
    }


    /**
     * Entities that are not in the list are ignored locally.
     */
    public void removeEntityHighlight(PAN_CtlShowEntity[] highlights) throws VueRemoteException
    {
        try
        {
            getRemote().fileRemoveEntityHighlight(highlights);
            for (int i = 0; i < highlights.length; i++)
            {
                highlightedEntities.removeElement(highlights[i]);
            }
        }
        catch (VueRemoteException ex)
        {
            throw ex;
        }
    }


    public void clearEntityHighlight() throws VueRemoteException
    {
        getRemote().fileClearEntityHighlight();
        highlightedEntities.removeAllElements();
    }


    /**
     * Caches a single view, whatever viewport index is sent.
     */
    public void setView(PAN_VIEW view, int viewport) throws VueRemoteException
    {
        getRemote().fileSetView(view, viewport);
        this.view = view;
    }


    /**
     * Caches the value only after the server accepts it, so getImageEx then skips the server for
     * this mode.
     */
    public void setImageEx(int iMode, long value) throws VueRemoteException
    {
        getRemote().fileSetImageEx(iMode, value);
        imageExCache.put(new Integer(iMode), new Long(value));
    }


    public PAN_CtlLineStyle[] getLineStyleTable() throws VueRemoteException
    {
        if (lineStyles == null)
        {
            try
            {
                lineStyles = getRemote().fileGetLineStyleTable();
                if (lineStyles == null)
                {
                    lineStyles = new PAN_CtlLineStyle[0];
                }
            }
            catch (VueRemoteException ex)
            {
                lineStyles = null;
                throw ex;
            }
        }

        return lineStyles;
    }


    public PAN_LINK[] getLinks() throws VueRemoteException
    {
        if (links == null)
        {
            try
            {
                links = getRemote().fileGetLinks();
                if (links == null)
                {
                    links = new PAN_LINK[0];
                }
            }
            catch (VueRemoteException ex)
            {
                links = null;
                throw ex;
            }
        }
        return links;
    }


    /**
     * A null reply becomes an int[0][0] array.
     */
    public int[][] getSpreadSheetDimensions() throws VueRemoteException
    {
        if (spreadSheetDimensions == null)
        {
            try
            {
                spreadSheetDimensions = getRemote().fileGetSpreadSheetDimensions();
                if (spreadSheetDimensions == null)
                {
                    spreadSheetDimensions = new int[0][0];
                }
            }
            catch (VueRemoteException ex)
            {
                spreadSheetDimensions = null;
                throw ex;
            }
        }

        return spreadSheetDimensions;
    }


    // Keeps copies of the layers of every viewport as they were first received
    private void rebuildInitialViewports()
    {
        // Cleared first so that null viewports leave no stale copies.
        initialViewports = null;

        if (viewports != null)
        {
            initialViewports = new PAN_VIEWPORT[viewports.length];
            for (int i = 0; i < viewports.length; i++)
            {
                PAN_LAYER[] layers = viewports[i].getLayers();
                PAN_LAYER[] layers_clone = null;
                if (layers != null)
                {
                    layers_clone = new PAN_LAYER[layers.length];
                    for (int j = 0; j < layers.length; j++)
                    {
                        // Each layer is rebuilt with the PAN_LAYER constructor that takes a layer,
                        // so the baseline is a separate object from the live layer. Other viewport
                        // fields keep their no-argument constructor values.
                        layers_clone[j] = layers[j] == null ? null : new PAN_LAYER(layers[j]);
                    }
                }
                initialViewports[i] = new PAN_VIEWPORT();
                initialViewports[i].setLayers(layers_clone);
            }
        }
    }


    // Copies the current layer states into the initial viewports, matching layers by name
    private void syncInitialLayers()
    {
        // Reads both fields once, then requires equal viewport counts. A viewport whose layer
        // counts differ keeps its earlier initial copy.
        PAN_VIEWPORT[] local_initialViewports = initialViewports;
        PAN_VIEWPORT[] local_viewports = viewports;
        if (local_initialViewports != null && local_viewports != null
                && local_initialViewports.length == local_viewports.length)
        {
            for (int i = 0; i < local_initialViewports.length; i++)
            {
                PAN_LAYER[] initialLayers = local_initialViewports[i].getLayers();
                PAN_LAYER[] newLayers = local_viewports[i].getLayers();
                if (initialLayers != null && newLayers != null && initialLayers.length == newLayers.length)
                {
                    PAN_LAYER[] layers_clone = new PAN_LAYER[initialLayers.length];
                    for (int j = 0; j < initialLayers.length; j++)
                    {
                        // The search starts at the same position and then wraps to earlier ones,
                        // and a name found at an earlier position overwrites a later match.
                        // Example: initial [A, B, C] and new [B, A, C] give A matched at 1, B at 0
                        // after the wrap and C at 2, so the copies stay in initial order.
                        for (int k = j; k < newLayers.length; k++)
                        {
                            if (initialLayers[j].getName().equals(newLayers[k].getName()))
                            {
                                layers_clone[j] = new PAN_LAYER(newLayers[k]);
                                break;
                            }
                        }
                        for (int k = 0; k < j; k++)
                        {
                            if (initialLayers[j].getName().equals(newLayers[k].getName()))
                            {
                                layers_clone[j] = new PAN_LAYER(newLayers[k]);
                                break;
                            }
                        }
                    }
                    // Slots whose name found no match stay null in the new copy.
                    initialViewports[i] = new PAN_VIEWPORT();
                    initialViewports[i].setLayers(layers_clone);
                }
            }
        }
    }


    /**
     * The view state is held locally only and never sent to the server.
     */
    public ViewState getViewState()
    {
        return viewState;
    }


    public void setViewState(ViewState viewState)
    {
        this.viewState = viewState;
    }
}
