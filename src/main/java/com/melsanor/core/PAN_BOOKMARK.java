package com.melsanor.core;

import java.io.Serializable;

/**
 * A bookmark of a document, listed in tree order: the level gives the depth, the target holds the
 * navigation commands, one per line.
 */
public class PAN_BOOKMARK implements Serializable {
    private static final long serialVersionUID = 1L;

    public long id;
    /**
     * Depth in the tree; with tree order, a bookmark's parent is the nearest earlier one of
     * smaller level.
     */
    public int level;
    public int style;
    public String name;
    public String target;

    public PAN_BOOKMARK(long id, int level, int style, String name, String target) {
        this.id = id;
        this.level = level;
        this.style = style;
        this.name = name;
        this.target = target;
    }

    public int getLevel() {
        return level;
    }

    public String getName() {
        return name;
    }

    public String getTarget() {
        return target;
    }

    /** The name, as lists and trees show the bookmark. */
    public String toString() {
        // A null name gives null here.
        return name;
    }
}
