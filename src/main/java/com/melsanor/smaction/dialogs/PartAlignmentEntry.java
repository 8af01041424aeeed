/*
 * Represents one alignment constraint between two entities in the part alignment dialog: a type
 * code, the two entities and a selection flag that the table toggles. toString builds the row
 * label from a localized type name and the type names of both entities, both supplied by the
 * owning dialog.
 */
package com.melsanor.smaction.dialogs;

import com.melsanor.jvue3d.VueEntity;

class PartAlignmentEntry {
    private int type;
    private VueEntity firstEntity;
    private VueEntity secondEntity;
    private boolean selected;

    public PartAlignmentEntry(PartAlignmentDialog dialog, int type, VueEntity firstEntity,
            VueEntity secondEntity, boolean selected) {
        this.dialog = dialog;
        this.type = type;
        this.firstEntity = firstEntity;
        this.secondEntity = secondEntity;
        this.selected = selected;
    }

    public int getType() {
        return this.type;
    }

    public VueEntity getFirstEntity() {
        return this.firstEntity;
    }

    public VueEntity getSecondEntity() {
        return this.secondEntity;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
    
    /**
     * Codes 0 to 3 map to parallel, perpendicular, concentric and coincident, and each falls back
     * to an English word when the resource lookup gives null. Any other code gives an empty name,
     * so only the parenthesized part shows. Example: code 2 gives Concentric(X,Y), where X and Y
     * are the entity type names.
     */
    public String toString() {
        String str = "";
        int type = getType();
        String typeStr = null;
        switch (type) {
        case 0:
            typeStr = this.dialog.getResourceString("PARALLEL");
            if (typeStr == null) {
                typeStr = "Parallel";
            }
            break;
        case 1:
            typeStr = this.dialog.getResourceString("PERPENDICULAR");
            if (typeStr == null) {
                typeStr = "Perpendicular";
            }
            break;
        case 2:
            typeStr = this.dialog.getResourceString("CONCENTRIC");
            if (typeStr == null) {
                typeStr = "Concentric";
            }
            break;
        case 3:
            typeStr = this.dialog.getResourceString("COINCIDENT");
            if (typeStr == null) {
                typeStr = "Coincident";
            }
            break;
        default:
            typeStr = "";
        }
        str += typeStr;
        VueEntity firstEntity = getFirstEntity();
        // Both entities must be non-null here, since their types are read to name them.
        str += "(" + PartAlignmentDialog.getEntityTypeName(this.dialog, firstEntity.getType()) + ",";
        VueEntity secondEntity = getSecondEntity();
        str += PartAlignmentDialog.getEntityTypeName(this.dialog, secondEntity.getType()) + ")";

        return str;
    }

	/**
	 * The owning dialog supplies resource strings and entity type names.
	 */
	private final PartAlignmentDialog dialog;
}
