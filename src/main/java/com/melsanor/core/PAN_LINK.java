package com.melsanor.core;

import java.io.Serializable;

/** A hyperlink of a document: id, page, area, navigation target and description. */
public class PAN_LINK implements Serializable {
    private static final long serialVersionUID = 1L;

    public int id;
    public int page;
    public PAN_CtlRange range;
    /** Navigation commands, one per line (DOC=, PAGE=, ...). */
    public String target;
    public String description;

    /**
     * range is stored, not copied, so later changes to that range object show up in this link.
     */
    public PAN_LINK(int id, int page, PAN_CtlRange range, String target, String description) {
        this.id = id;
        this.page = page;
        this.range = range;
        this.target = target;
        this.description = description;
    }

    public int getPage() {
        return page;
    }

    public PAN_CtlRange getRange() {
        return range;
    }

    public String getTarget() {
        return target;
    }

    public String getDescription() {
        return description;
    }
}
