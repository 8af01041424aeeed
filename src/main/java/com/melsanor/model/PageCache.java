package com.melsanor.model;

import com.melsanor.core.VueRemoteException;

import java.io.IOException;
import java.util.Hashtable;

/**
 * The loaders of a session's pages by page number, each with the model it built, so that going
 * back to a page, or a clone of the document, reuses what was already loaded.
 */
public class PageCache
{

    private final RemoteSession session;

    private final Hashtable pages = new Hashtable();


    PageCache(RemoteSession session)
    {
        this.session = session;
    }


    /** The loader of the page, null if the page was not loaded. */
    public ModelLoader getPage(int page)
    {
        // Pages are keyed by Integer; equal page numbers find the same entry.
        return (ModelLoader) pages.get(new Integer(page));
    }


    /** Makes a loader for the page, builds its model and keeps both, replacing any earlier ones. */
    public ModelLoader loadPage(int page) throws IOException, VueRemoteException,
        InterruptedException
    {
        ModelLoader loader = session.createLoader(page);
        // The model is set before the loader is cached, so a cached loader always has its model;
        // if init throws, nothing is cached.
        loader.setModel(loader.init());
        // Replaces any earlier loader of the page.
        pages.put(new Integer(page), loader);
        return loader;
    }


    void clear()
    {
        pages.clear();
    }
}
