package com.melsanor.core;

import java.io.Serializable;

/**
 * A conversion of the document: output file, format, page, whether the output is a server
 * rendition, and the dialog that can cancel it (kept on the client).
 */
public class ConvertOptions implements Serializable {
    private static final long serialVersionUID = 1L;

    private String fileName;
    private PAN_Format format;
    private int page;
    private boolean rendition;
    /**
     * Transient because the dialog lives on the client; it is dropped when the options are
     * serialized and is null after deserialization.
     */
    private transient Cancelable cancelable;

    public ConvertOptions(String fileName, PAN_Format format, int page, boolean rendition) {
        this.fileName = fileName;
        this.format = format;
        this.page = page;
        this.rendition = rendition;
    }

    public String getFileName() {
        return fileName;
    }

    public PAN_Format getFormat() {
        return format;
    }

    public int getPage() {
        return page;
    }

    public boolean isRendition() {
        return rendition;
    }

    public Cancelable getCancelable() {
        return cancelable;
    }

    public void setCancelable(Cancelable cancelable) {
        this.cancelable = cancelable;
    }
}
