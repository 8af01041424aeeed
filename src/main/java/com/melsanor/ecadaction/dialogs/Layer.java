package com.melsanor.ecadaction.dialogs;

import java.awt.Color;

/**
 * This class represents a layer
 */
class Layer {
    
    /**
     * Id, name and index describe the layer, while visible, printable and colour are user-editable
     * state shown in the layer table.
     */
    private long id;
    private String name = null;
    private boolean visible;
    private boolean printable;
    private Color colour;
    private int index;
    
    private final LayerDialog dialog;
    
    /**
     * constructor
     *
     * @param id the layer id
     * @param name the layer name
     * @param visible the layer visibility
     * @param printable the layer printable flag
     * @param colour the layer colour
     * @param index the layer index
     */
    public Layer(LayerDialog dialog, long id, String name, boolean visible, boolean printable, final Color colour, int index) {
        this.dialog = dialog;
        this.id = id;
        this.name = name;
        this.visible = visible;
        this.printable = printable;
        this.colour = colour;
        // Index selects the matching entry in the entity array the table model reads attributes
        // from.
        this.index = index;
    }
    
    /**
     * copy constructor
     *
     * @param layer instance to copy from
     */
    public Layer(LayerDialog dialog, Layer layer) {
        this.dialog = dialog;
        this.id = layer.id;
        this.name = layer.name;
        this.visible = layer.visible;
        this.printable = layer.printable;
        // A fresh Color is built from the RGB value so later colour changes on the copy never
        // touch the source layer.
        this.colour = new Color(layer.getColour().getRGB());
        this.index = layer.index;
    }
    
    /**
     * returns layer id.
     */
    public long getId() {
        return id;
    }
    
    /**
     * returns the layer name
     */
    public String getName() {
        return name;
    }
    
    /**
     * returns the layer index
     */
    public int getIndex() {
        return index;
    }
    
    /**
     * set the layer index
     */
    public void setIndex(int index) {
        this.index = index;
    }
    
    /**
     * get the visibility flag
     */
    public boolean isVisible() {
        return visible;
    }
    
    /**
     * set the visibility flag
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }
    
    /**
     * get the printable flag
     */
    public boolean isPrintable() {
        return printable;
    }
    
    /**
     * set the printable flag
     */
    public void setPrintable(boolean printable) {
        this.printable = printable;
    }
    
    /**
     * get the layer colour
     */
    public Color getColour() {
        return colour;
    }
    
    /**
     * set the layer colour
     */
    public void setColour(final Color colour) {
        this.colour = colour;
    }
};
