/*
 * Holds the user changes to one 3D model node as separate fields, with the type bits recording
 * which of them count as set. None of the setters touches the type, so after setting a part a
 * caller must also call addType with its bit, or merge will not copy that part. merge combines two
 * modifiers part by part according to their bits.
 */
package com.melsanor.core;

import java.io.Serializable;

/**
 * User changes to one 3D model node. The type bits tell which parts are set: 1 transform,
 * 2 translucency, 4 render mode, 8 visibility, 0x10 colour, 0x20 section.
 */
public class NodeModifier implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    /**
     * Stays -1 until setPersistentID is called.
     */
    private int persistentID = -1;
    private int type;
    private HMatrix transform;
    /**
     * Translucency, render mode and colour start at -1, which the colour getter's comment gives as
     * unset. Visibility and enabled start true.
     */
    private double translucency = -1;
    private int renderMode = -1;
    private boolean visibility = true;
    private int color = -1;
    private PAN_CtlPoint sectionPoint;
    private PAN_CtlPoint sectionNormal;
    private boolean optionShowFront;
    private boolean optionShowBack;
    private boolean optionShowEdges;
    private boolean optionCreateSection;
    private boolean sectionShaded;
    private boolean enabled = true;

    /**
     * The type starts at 0, so no part is set and merging this modifier into another copies
     * nothing.
     */
    public NodeModifier(int id) {
        this.id = id;
    }

    public NodeModifier(int id, int type) {
        this.id = id;
        this.type = type;
    }

    public int getID() {
        return id;
    }

    public int getPersistentID() {
        return persistentID;
    }

    public void setPersistentID(int persistentID) {
        this.persistentID = persistentID;
    }

    public int getType() {
        return type;
    }

    /**
     * Only ORs bits in and never clears them. Once set, a part stays flagged.
     */
    public void addType(int bits) {
        type |= bits;
    }

    /**
     * Takes over the parts set in m; a part this modifier already sets is replaced only when
     * overwrite is true.
     */
    public void merge(NodeModifier m, boolean overwrite) {
        // Example: this.type 0x3 and m.type 0x6. Without overwrite, bits = 0x6 & ~0x3 = 0x4, so
        // only the render mode is copied. With overwrite, bits = 0x6, so translucency and render
        // mode are both copied.
        int bits = overwrite ? m.type : m.type & ~type;
        // The matrix is assigned by reference, as the section points below are, so both modifiers
        // then share the same HMatrix object.
        if ((bits & 1) != 0)
            transform = m.transform;
        if ((bits & 2) != 0)
            translucency = m.translucency;
        if ((bits & 4) != 0)
            renderMode = m.renderMode;
        if ((bits & 8) != 0)
            visibility = m.visibility;
        if ((bits & 0x10) != 0)
            color = m.color;
        // Bit 0x20 carries the whole section state as one unit: the point, the normal, all the
        // options, the shading and the enabled flag.
        if ((bits & 0x20) != 0) {
            sectionPoint = m.sectionPoint;
            sectionNormal = m.sectionNormal;
            optionShowFront = m.optionShowFront;
            optionShowBack = m.optionShowBack;
            optionShowEdges = m.optionShowEdges;
            optionCreateSection = m.optionCreateSection;
            sectionShaded = m.sectionShaded;
            enabled = m.enabled;
        }
        // Records the copied parts, so a later merge without overwrite will not replace them.
        type |= bits;
    }

    public HMatrix getTransform() {
        return transform;
    }

    public void setTransform(HMatrix transform) {
        this.transform = transform;
    }

    public double getTranslucency() {
        return translucency;
    }

    public void setTranslucency(double translucency) {
        this.translucency = translucency;
    }

    public int getRenderMode() {
        return renderMode;
    }

    public void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
    }

    public boolean getVisibility() {
        return visibility;
    }

    public void setVisibility(boolean visibility) {
        this.visibility = visibility;
    }

    /** Colour as Windows RGB, -1 when unset. */
    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public PAN_CtlPoint getSectionPoint() {
        return sectionPoint;
    }

    public void setSectionPoint(PAN_CtlPoint sectionPoint) {
        this.sectionPoint = sectionPoint;
    }

    public PAN_CtlPoint getSectionNormal() {
        return sectionNormal;
    }

    public void setSectionNormal(PAN_CtlPoint sectionNormal) {
        this.sectionNormal = sectionNormal;
    }

    public boolean getOptionShowFront() {
        return optionShowFront;
    }

    public void setOptionShowFront(boolean b) {
        optionShowFront = b;
    }

    public boolean getOptionShowBack() {
        return optionShowBack;
    }

    public void setOptionShowBack(boolean b) {
        optionShowBack = b;
    }

    public boolean getOptionShowEdges() {
        return optionShowEdges;
    }

    public void setOptionShowEdges(boolean b) {
        optionShowEdges = b;
    }

    /**
     * Has no setter here, so the value changes only when merge copies a section part.
     */
    public boolean getOptionCreateSection() {
        return optionCreateSection;
    }

    public boolean isSectionShaded() {
        return sectionShaded;
    }

    public void setSectionShaded(boolean b) {
        sectionShaded = b;
    }

    /**
     * merge copies this flag only together with the section (bit 0x20).
     */
    public boolean isEnabled() {
        return enabled;
    }

    public void enable(boolean b) {
        enabled = b;
    }
}
