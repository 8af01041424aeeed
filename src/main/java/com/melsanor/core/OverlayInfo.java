package com.melsanor.core;

import java.io.Serializable;

/** A document laid over the current page: its location, and its offset and scale on the page. */
public class OverlayInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String url;
    public DocID docID;
    public double xOffset;
    public double yOffset;
    /**
     * Scale 1 and zero offsets leave the overlay at its own size and position.
     */
    public double xScale = 1;
    public double yScale = 1;

    public OverlayInfo(String url, DocID docID) {
        this.url = url;
        this.docID = docID;
    }
}
