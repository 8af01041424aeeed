package com.melsanor.core;

import java.io.Serializable;

/**
 * Description of an open document as the server reports it: type, hint bits, names, size, date,
 * pages and the page insertion parameters.
 */
public class PAN_CtlFileInfo implements Serializable {
    /**
     * Bump this when the serialized fields change, since instances are written with Java
     * serialization.
     */
    private static final long serialVersionUID = 1L;

    /** Page insertion parameters: page, scale and offset of the page in world units, resolution and units. */
    public static class Ins implements Serializable {
        private static final long serialVersionUID = 1L;
        public int page;
        public PAN_CtlPoint scale = new PAN_CtlPoint(1, 1);
        public PAN_CtlPoint offset = new PAN_CtlPoint();
        /** Resolution (0: none given, readers take their default); never null, callers read it directly. */
        public PAN_CtlPoint dpi = new PAN_CtlPoint();
        public int units;
    }

    /** Document kind: 1 raster image, 2 vector drawing or model (the hints tell which), 4 and 5 other paged formats. */
    public int type;
    /** Format hint bits of the document. */
    public int hints;
    public String fileName;
    public String docName;
    public String description;
    public long fileSize;
    /** Modification date in seconds since 1970. */
    public int date;
    public int pagesNumber;
    public int colorDepth;
    /**
     * pageSize and coordinates below stay null until they are set; only insertion starts with a
     * value.
     */
    public int numOverlays;
    public PAN_CtlRange pageSize;
    public PAN_CtlRange coordinates;
    public Ins insertion = new Ins();

    public int getType() {
        return type;
    }

    public int getHints() {
        return hints;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getDocName() {
        return docName;
    }

    public String getDescription() {
        return description;
    }

    public long getFileSize() {
        return fileSize;
    }

    public int getDate() {
        return date;
    }

    public int getPagesNumber() {
        return pagesNumber;
    }

    public int getColorDepth() {
        return colorDepth;
    }

    public int getNumOverlays() {
        return numOverlays;
    }

    public PAN_CtlRange getPageSize() {
        return pageSize;
    }

    public PAN_CtlRange getCoordinates() {
        return coordinates;
    }

    /**
     * Returns the live object, so changes through it alter this file info.
     */
    public Ins getInsertion() {
        return insertion;
    }
}
