package com.melsanor.core;

import java.io.Serializable;

/**
 * A resource a document needs (type 0 font, 1 line style, 2 shape, 3 xref, 4 image): its name, the
 * path the document gives, the search paths, and where it was found, if it was.
 */
public class PAN_RESOURCEINFO implements Serializable {
    private static final long serialVersionUID = 1L;

    public int type;
    public String name;
    public String path;
    public boolean missing;
    public String searchPaths;
    public String resolvedPath;

    /**
     * searchPaths and resolvedPath start null. The constructor sets neither of them, and
     * resolvedPath has no setter, so it changes only through the public field.
     */
    public PAN_RESOURCEINFO(int type, String name, String path, boolean missing) {
        this.type = type;
        this.name = name;
        this.path = path;
        this.missing = missing;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public boolean isMissing() {
        return missing;
    }

    public String getSearchPaths() {
        return searchPaths;
    }

    /** Semicolon-separated search path macros, e.g. "$(Direct);$(BaseFile)". */
    public void setSearchPaths(String searchPaths) {
        this.searchPaths = searchPaths;
    }

    public String getResolvedPath() {
        return resolvedPath;
    }
}
