package com.melsanor.core;

import java.io.File;

/**
 * A file or folder on the server. The server sends a tree of them; the file tests answer from
 * what the server told, not from the local disk. Parent links are not sent: setupParents
 * restores them.
 */
public class RemoteFile extends File {
    private static final long serialVersionUID = 1L;

    private boolean directory;
    private long length;
    private long lastModified;
    /** Null while the folder's content has not been fetched. */
    private RemoteFile[] children;
    /**
     * Transient, so parent links are lost in serialization. Until setupParents runs on each
     * received root, getParentFile falls back to the path.
     */
    private transient RemoteFile parent;

    public RemoteFile(String path) {
        super(path);
    }

    public RemoteFile(String path, boolean directory, long length, long lastModified) {
        super(path);
        this.directory = directory;
        this.length = length;
        this.lastModified = lastModified;
    }

    /**
     * Always true: the file came from the server's listing, whatever the local disk holds.
     */
    public boolean exists() {
        return true;
    }

    public boolean isDirectory() {
        return directory;
    }

    public boolean isFile() {
        return !directory;
    }

    public long length() {
        return length;
    }

    public long lastModified() {
        return lastModified;
    }

    public RemoteFile[] getChildren() {
        return children;
    }

    public void setChildren(RemoteFile[] children) {
        this.children = children;
    }

    /**
     * Null for a folder whose content has not been fetched, just as File.listFiles gives null for
     * a non-folder.
     */
    public File[] listFiles() {
        return children;
    }

    /** The file itself: a server path has no other form on the local disk. */
    public File getCanonicalFile() {
        return this;
    }

    public File getParentFile() {
        return parent != null ? parent : super.getParentFile();
    }

    /** Links every file below this one to its parent. */
    public void setupParents() {
        for (int i = 0; children != null && i < children.length; i++) {
            children[i].parent = this;
            children[i].setupParents();
        }
    }
}
