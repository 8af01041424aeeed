package com.melsanor.core;

/**
 * A conversion to an image: the area captured (0 page or model, 1 input range, 3 selection), the
 * input range, the output size in pixels, the markups and overlays drawn over it, and the 3D view
 * state of a model.
 */
public class ConvertOptions2D extends ConvertOptions {
    private static final long serialVersionUID = 1L;

    private int area;
    /**
     * The range captured when area is 1.
     */
    private PAN_CtlRange inputRange;
    private int width;
    private int height;
    /**
     * properties, overlays and treeModifier are not set by the constructor and stay null until
     * their setters are called.
     */
    private Property[] properties;
    private OverlayInfo[] overlays;
    private TreeModifier treeModifier;

    /**
     * width and height are in pixels and fixed at construction; area and inputRange can be changed
     * later.
     */
    public ConvertOptions2D(String fileName, PAN_Format format, int page, boolean rendition, int area,
            PAN_CtlRange inputRange, int width, int height) {
        super(fileName, format, page, rendition);
        this.area = area;
        this.inputRange = inputRange;
        this.width = width;
        this.height = height;
    }

    public int getArea() {
        return area;
    }

    public void setArea(int area) {
        this.area = area;
    }

    public PAN_CtlRange getInputRange() {
        return inputRange;
    }

    public void setInputRange(PAN_CtlRange inputRange) {
        this.inputRange = inputRange;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** Markups to draw over the image. */
    public Property[] getProperties() {
        return properties;
    }

    public void setProperties(Property[] properties) {
        this.properties = properties;
    }

    public OverlayInfo[] getOverlays() {
        return overlays;
    }

    public void setOverlays(OverlayInfo[] overlays) {
        this.overlays = overlays;
    }

    public TreeModifier getTreeModifier() {
        return treeModifier;
    }

    public void setTreeModifier(TreeModifier treeModifier) {
        this.treeModifier = treeModifier;
    }
}
