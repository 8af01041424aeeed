package com.melsanor.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

/**
 * Loads one native library, set up by the setters: its bytes come from the data loader, or without
 * one from the class path resource package + name + extension; they are written to the temp
 * directory and loaded from there. With neither, System.loadLibrary(name) is tried.
 */
public class LibraryLoader
{
    /** Asks for a temp directory when none can be created. */
    public interface TempDirSource
    {
        String getTempDir();
    }

    /**
     * Shared state, read and written only inside the synchronized methods, under the class lock.
     */
    private static DataLoader s_dataLoader = null;
    private static String s_name = null;
    private static String s_extension = "";
    private static String s_package = "/";
    private static TempDirSource s_tempDirInput = null;
    private static String s_tempDir = null;

    public static synchronized void setDataLoader(DataLoader loader) { s_dataLoader = loader; }

    public static synchronized void setName(String name) { s_name = name; }

    public static synchronized void setExtension(String extension) { s_extension = extension; }

    public static synchronized void setPackage(String pkg) { s_package = pkg; }

    public static synchronized void setTempDirInput(TempDirSource input) { s_tempDirInput = input; }

    /** Loads the library as set up; false after reporting a failure. */
    public static synchronized boolean init()
    {
        String fileName = s_name + s_extension;
        try {
            // When a data loader is set, the class path resource is not tried.
            byte[] data = (s_dataLoader != null) ? s_dataLoader.load() : readResource(s_package + fileName);
            // A data loader that yields nothing fails here, without falling back to
            // System.loadLibrary.
            if (data == null && s_dataLoader != null) {
                Messages.error("Native library " + fileName + " is not available");
                return false;
            }
            if (data == null) {
                try {
                    // Searches java.library.path by the bare name; the extension is not used.
                    System.loadLibrary(s_name);
                } catch (UnsatisfiedLinkError e) {
                    Messages.msg("Native library " + fileName + " is not available: " + e.getMessage());
                    return false;
                }
            } else {
                String dir = setupTempDir();
                if (dir == null) {
                    Messages.error("No temp directory to store native library " + fileName);
                    return false;
                }
                // dir always ends with a separator, so concatenation gives a path inside it.
                File file = new File(dir + fileName);
                // deleteOnExit deletes in the reverse order of registration. The file, registered
                // after its directory, is therefore removed first, and the directory is then empty
                // when its turn comes.
                file.deleteOnExit();
                FileOutputStream out = new FileOutputStream(file);
                try {
                    out.write(data);
                } finally {
                    // Closed before System.load, so the file is complete on disk when it is
                    // loaded.
                    out.close();
                }
                System.load(file.getAbsolutePath());
            }
            Messages.debugMsg("Loaded native library " + fileName);
            return true;
        } catch (Throwable t) {
            Messages.error("Cannot load native library " + fileName, t);
            return false;
        }
    }

    private static byte[] readResource(String path) throws IOException
    {
        InputStream in = LibraryLoader.class.getResourceAsStream(path);
        if (in == null)
            return null;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // Stops at end of stream, where read returns -1.
            for (int n; (n = in.read(buf)) > 0;)
                out.write(buf, 0, n);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * The temp directory of this run, ending with a separator and removed at exit; made on first use
     * under java.io.tmpdir, else asked from the TempDirSource. Null when there is none.
     */
    public static synchronized String setupTempDir()
    {
        if (s_tempDir == null) {
            String dir = null;
            try {
                // Each run gets a new directory, named "jvue" plus a random suffix.
                File f = Files.createTempDirectory("jvue").toFile();
                f.deleteOnExit();
                dir = f.getPath();
            } catch (IOException e) {
                Messages.debugMsg("Cannot create temp directory: " + e);
                if (s_tempDirInput != null)
                    dir = s_tempDirInput.getTempDir();
            }
            // An empty or null answer leaves s_tempDir null, so the next call tries again.
            if (dir != null && dir.length() > 0)
                s_tempDir = dir.endsWith(File.separator) ? dir : dir + File.separator;
        }
        return s_tempDir;
    }
}
