package com.melsanor.core;

import java.io.Serializable;

/** An output format the server can convert the document to. */
public class PAN_Format implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * No equals is defined, so formats compare by identity even when their ids match.
     */
    public int id;
    public String description;
    public String extension;
    /** True for image formats, which take a 2D area and size (ConvertOptions2D). */
    public boolean raster;

    public PAN_Format(int id, String description, String extension, boolean raster) {
        this.id = id;
        this.description = description;
        this.extension = extension;
        this.raster = raster;
    }

    public int getID() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public String getExtension() {
        return extension;
    }

    public boolean isRaster() {
        return raster;
    }
}
