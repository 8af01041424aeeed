package com.melsanor.model;

import com.melsanor.util.DataLoader;

/**
 * Tells util.OpenGLLibraryLoader where the JOGL native libraries of this platform come from: the
 * server, asked for the platform's variant (e.g. "linux-amd64", "windows-i586", "macosx-universal").
 */
public class OpenGLLoaderInfo
{

    private final Streaming3DLoader loader;

    private final String variant;


    public OpenGLLoaderInfo(Streaming3DLoader loader, String os, String arch)
    {
        this.loader = loader;
        // Lower-cased so the tests below ignore case.
        String name = os.toLowerCase();
        String cpu = arch.toLowerCase();
        // Both 64-bit x86 names map to amd64, and i386 to i686 or x86 to i586.
        if (cpu.equals("x86_64") || cpu.equals("amd64"))
        {
            cpu = "amd64";
        }
        else if (cpu.equals("x86") || cpu.matches("i[3-6]86"))
        {
            cpu = "i586";
        }
        if (name.startsWith("mac"))
        {
            // Macs use one universal build whatever the CPU.
            variant = "macosx-universal";
        }
        else if (name.startsWith("windows"))
        {
            variant = "windows-" + cpu;
        }
        else if (name.startsWith("sunos") || name.startsWith("solaris"))
        {
            variant = "solaris-" + cpu;
        }
        else
        {
            // Other systems: spaces in the name become underscores. E.g. "Linux" and "x86_64" give
            // "linux-amd64".
            variant = name.replace(' ', '_') + "-" + cpu;
        }
    }


    /** Fetches the named library (e.g. "jogl") for this platform from the server. */
    public DataLoader getDataLoader(String libName)
    {
        return new OpenGLLibraryLoader(loader, libName, variant);
    }
}
