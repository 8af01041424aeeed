// Stand-in for the document server's archive reader: a ZIP file opened as one document whose contents are its member files.
package com.melsanor.stub;

import com.melsanor.core.VueRemoteException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** The contents of a ZIP file: its member files (folders left out) in the order the file holds them, from 1. */
public class Archive {
    private Archive() {
    }

    static boolean isArchive(File file) {
        return file.isFile() && file.getName().toLowerCase().endsWith(".zip");
    }

    /** The member files of the ZIP file. */
    private static Vector members(ZipFile zip) {
        Vector members = new Vector();
        for (Enumeration e = zip.entries(); e.hasMoreElements();) {
            ZipEntry entry = (ZipEntry) e.nextElement();
            if (!entry.isDirectory()) {
                members.addElement(entry);
            }
        }
        return members;
    }

    /** The number of contents of the ZIP file. */
    static int size(File file) throws IOException {
        ZipFile zip = new ZipFile(file);
        try {
            return members(zip).size();
        }
        finally {
            zip.close();
        }
    }

    /** The content (from 1) written to a new temporary folder under its own file name, which tells its format. */
    static File extract(File file, int content) throws Exception {
        ZipFile zip = new ZipFile(file);
        try {
            Vector members = members(zip);
            if (content < 1 || content > members.size()) {
                throw new VueRemoteException("No content " + content + " in " + file.getName());
            }
            ZipEntry entry = (ZipEntry) members.elementAt(content - 1);
            File folder = Files.createTempDirectory("content").toFile();
            folder.deleteOnExit();
            File extracted = new File(folder, new File(entry.getName()).getName());
            InputStream in = zip.getInputStream(entry);
            try {
                Files.copy(in, extracted.toPath());
            }
            finally {
                in.close();
            }
            extracted.deleteOnExit();
            return extracted;
        }
        finally {
            zip.close();
        }
    }
}
