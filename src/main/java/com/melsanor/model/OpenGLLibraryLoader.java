/*
 * Fetches the bytes of a JOGL native library from the server when load is called, asking through
 * the loader's context for the stored library name and variant.
 */
package com.melsanor.model;

import com.melsanor.util.DataLoader;
import com.melsanor.util.Messages;

class OpenGLLibraryLoader implements DataLoader
{

    private final Streaming3DLoader loader;

    private final String libraryName;

    private final String libraryVariant;


    OpenGLLibraryLoader(Streaming3DLoader loader, String libName, String libVer)
    {
        this.loader = loader;
        this.libraryName = libName;
        this.libraryVariant = libVer;
    }


    public byte[] load()
    {
        try
        {
            // Any failure is logged and returns null, so callers must handle a null result.
            return loader.getContext().getServerControl().fileGetOpenGLLibrary(libraryName, "", libraryVariant, "");
        }
        catch (Exception e)
        {
            Messages.error("Unable to doanload JOGL library", e);
            return null;
        }
    }
}
