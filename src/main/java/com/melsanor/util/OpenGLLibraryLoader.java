package com.melsanor.util;

import com.melsanor.model.OpenGLLoaderInfo;

/**
 * Loads the JOGL native libraries (gluegen-rt, jogl, and with JAWT also jawt and jogl_awt) from the
 * data loaders of an OpenGLLoaderInfo, after JOGL's own loading has been disabled.
 */
public class OpenGLLibraryLoader
{
    /** False, after reporting it, when one library is missing or fails to load. */
    public static synchronized boolean load(OpenGLLoaderInfo info, boolean loadJawt)
    {
        // Each step returns at once on failure. jogl_awt is loaded only after jawt, which it
        // needs.
        if (!load(info, "gluegen-rt") || !load(info, "jogl"))
            return false;
        if (!loadJawt)
            return true;
        try {
            // jawt is loaded from the library path, not from the data loaders.
            System.loadLibrary("jawt");
        } catch (UnsatisfiedLinkError e) {
            Messages.error("Cannot load the JAWT library", e);
            return false;
        }
        return load(info, "jogl_awt");
    }

    private static boolean load(OpenGLLoaderInfo info, String libName)
    {
        // LibraryLoader is set up through static state, so each call replaces the previous
        // library's settings; the synchronized public load keeps two loads from mixing them.
        LibraryLoader.setDataLoader(info.getDataLoader(libName));
        LibraryLoader.setName(System.mapLibraryName(libName));
        LibraryLoader.setExtension("");
        return LibraryLoader.init();
    }
}
