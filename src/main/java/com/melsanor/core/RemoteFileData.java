package com.melsanor.core;

import java.io.Serializable;

/**
 * Server file listing. The client sends the paths it wants opened; the server answers with its
 * roots, the folders along those paths filled in.
 */
public class RemoteFileData implements Serializable {
    private static final long serialVersionUID = 1L;

    private RemoteFile[] remoteFiles;

    public RemoteFile[] getRemoteFiles() {
        return remoteFiles;
    }

    public void setRemoteFiles(RemoteFile[] remoteFiles) {
        this.remoteFiles = remoteFiles;
    }

    /** The file of the tree with the given path, or null. */
    public RemoteFile getFile(String path) {
        return find(remoteFiles, path);
    }

    private static RemoteFile find(RemoteFile[] files, String path) {
        for (int i = 0; files != null && i < files.length; i++) {
            // Searches depth-first in array order, testing a folder's own path before its subtree
            // and returning the first match. Paths must be exactly equal strings.
            RemoteFile found = files[i].getPath().equals(path) ? files[i] : find(files[i].getChildren(), path);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
