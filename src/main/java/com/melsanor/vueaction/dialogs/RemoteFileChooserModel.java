/*
 * Adapts the server's file tree to the chooser's controller interface. Roots come from the
 * RemoteFileData the server already sent. Listing a directory whose children were never loaded
 * sends one synchronous request for that path, and the result is grafted into the local tree so
 * that later calls reuse it. A failed request is reported, and the folder is then listed as empty.
 */
package com.melsanor.vueaction.dialogs;

import com.melsanor.core.RemoteFile;
import com.melsanor.core.RemoteFileData;
import com.melsanor.core.VueRemoteException;
import com.melsanor.gui.filechooser.FileChooserController;
import com.melsanor.util.Messages;
import com.melsanor.vueconnection.ServerControl;

import java.io.File;

/**
 * Lets a file chooser browse the server's files: the tree the server sent, a folder whose content
 * is not there yet being asked for (sessionGetServerFiles).
 */
public class RemoteFileChooserModel implements FileChooserController {

    private final ServerControl m_control;
    private final RemoteFileData m_data;

    public RemoteFileChooserModel(ServerControl control, RemoteFileData data) {
        m_control = control;
        m_data = data;
    }

    public File[] getRoots() {
        return m_data.getRemoteFiles();
    }

    public File[] getFiles(File dir, boolean useFileHiding) {
        // The cast requires every directory passed in to be a RemoteFile from this tree.
        RemoteFile folder = (RemoteFile) dir;
        // Only null children trigger a request, so a folder already loaded, even one with zero
        // children, is not asked for again.
        if (folder.getChildren() == null && folder.isDirectory()) {
            RemoteFileData request = new RemoteFileData();
            request.setRemoteFiles(new RemoteFile[] { new RemoteFile(folder.getPath()) });
            try {
                RemoteFile fetched = m_control.getServerFiles(request).getFile(folder.getPath());
                if (fetched != null) {
                    folder.setChildren(fetched.getChildren());
                    folder.setupParents();
                }
            } catch (VueRemoteException e) {
                Messages.error("Failed to get server files", e);
            }
        }
        File[] files = folder.getChildren();
        // Callers always get an array, empty for an unloaded or failed folder.
        return (files != null) ? files : new File[0];
    }

    public File getParentDirectory(File dir) {
        return (dir == null) ? null : dir.getParentFile();
    }

    public boolean isTraversable(File f) {
        return f != null && f.isDirectory();
    }

    public File getChild(File parent, String name) {
        File[] files = getFiles(parent, false);
        for (int i = 0; i < files.length; i++)
            if (files[i].getName().equals(name))
                return files[i];
        // A name not in the listing, such as one the user typed, yields a new RemoteFile for
        // parent/name rather than null.
        return new RemoteFile(new File(parent, name).getPath());
    }
}
