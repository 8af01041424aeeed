/*
 * Describes one cached display list of a model part (model, index, render mode, resolution level,
 * transparency, hidden and reflection flags) and serves as the lookup key of DisplayListPool.
 * Resolution is added to the pool's total size but is left out of equals, so settings differing
 * only in resolution find the same entry. The copy constructor lets a caller change one field,
 * such as the resolution level, on a probe key without touching the original.
 */
package com.melsanor.jvue3d.gl;

import com.melsanor.geom3d.GeomEntity;

/**Display list settings, contains mode that part is rendered in and local resolution */
class DisplayListSettings
{
    private GeomEntity model;
    private int index;
    private short mode;
    private int resolution;
    private double transparency;
    private int resLevel;
    private boolean hidden;
    private boolean reflection;

    /**
     * Starts at resolution level 0, transparency 1.0, zero resolution and mode 0, which modeName
     * reports as polygon.
     */
    DisplayListSettings(GeomEntity model, int idx)
    {
        this.model = model;
        this.index = idx;
        resLevel = 0;
        hidden = false;
        reflection = false;
        transparency = 1.0;
        resolution = 0;
    }

    DisplayListSettings(DisplayListSettings set)
    {
        this.model = set.model;
        this.index = set.index;
        this.mode = set.mode;
        this.resLevel = set.resLevel;
        this.reflection = set.reflection;
        this.hidden = set.hidden;
        this.transparency = set.transparency;
        this.resolution = set.resolution;
    }

    DisplayListSettings copy()
    {
        return new DisplayListSettings(this);
    }
    
    short getMode()
    {
        return mode;
    }

    void setMode(short mode)
    {
        this.mode = mode;
    }

    int getResolution()
    {
        return resolution;
    }

    void setResolution(int resolution)
    {
        this.resolution = resolution;
    }

    double getTransparency()
    {
        return transparency;
    }

    void setTransparency(double transparency)
    {
        this.transparency = transparency;
    }

    boolean isReflection()
    {
        return reflection;
    }

    /**
     * Returns the flag as it was before this call.
     */
    boolean setReflection(boolean flag)
    {
        boolean ret = reflection;
        reflection = flag;
        return ret;
    }

    void setResLevel(int level)
    {
        resLevel = level;
    }

    int getResLevel()
    {
        return resLevel;
    }

    void setHidden(boolean flag)
    {
        this.hidden = flag;
    }

    boolean isHidden()
    {
        return this.hidden;
    }
    
    /**
     * The model is compared by reference, and resolution is not compared at all.
     */
    public boolean equals(Object obj)
    {
        if(!(obj instanceof DisplayListSettings)) return false;
        DisplayListSettings settings = (DisplayListSettings)obj;
        // transparency only matters in polygon mode (0)
        return this.model == settings.model &&
            this.index == settings.index &&
            this.mode == settings.mode &&
            this.resLevel == settings.resLevel &&
            this.reflection == settings.reflection &&
            this.hidden == settings.hidden &&
            (this.mode != 0 || this.transparency == settings.transparency);
    }
    
    /**
     * Hashes only the model, so every key for one model shares a hash code; this stays consistent
     * with equals, which requires the same model reference.
     */
    public int hashCode()
    {
        return model.hashCode();
    }
    
    private String modeName ()
    {
        String retStr = null;
        switch (mode) {
            case 0:
                retStr = "POLYGON";
                break;
            case 2:
                retStr = "SILHOUETTE";
                break;
            case 1:
                retStr = "WIREFRAME";
                break;
            default:
                retStr = "UNKNOWN RENDER MODE";
        }
        return retStr;
    }

    /**
     * Model, index and the hidden flag are not part of the text.
     */
    public String toString()
    {
        return "DisplayListSettings mode=" + modeName()
            + " resLevel=" + resLevel +
            " res=" + resolution +
            " transparent=" + transparency +
            " reflection=" + reflection;
    }

    public final GeomEntity getModel()
    {
        return model;
    }
}
