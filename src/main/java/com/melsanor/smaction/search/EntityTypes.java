package com.melsanor.smaction.search;

/**
 * Names of the entity definitions of a model by entity type (VueEntity.TYPE_*): "PART",
 * "WIRE"...; a PMI entity's by its subtype (VueEntitySubTypes.PMI_*): "PMI_DIMENSION",
 * "PMI_PMIGROUP"...
 */
public class EntityTypes {
    /**
     * The index is the VueEntity type value. Index 5 is PMI, which getTypeName checks directly.
     */
    private static final String[] TYPES = {"UNKNOWN", "SHEET", "ASSEMBLY", "PART", "BODY", "PMI", "WIRE", "FACE",
        "EDGE", "VERTEX"};
    private static final String[] PMI = {"UNKNOWN", "COORDINATESYSTEM", "DATUMFEATURESYMBOL", "DATUMTARGET",
        "DIMENSION", "FEATURECONTROLFRAME", "PMIGROUP", "LINEWELD", "LOCATOR", "NOTE", "REFERENCEGEOMETRY",
        "SPOTWELD", "SURFACEFINISH", "WIRE"};

    /** Unknown types and subtypes give the UNKNOWN names. */
    public static String getTypeName(int type, int subType) {
        // A PMI entity is named by its subtype instead. For example, subtype 4 gives
        // "PMI_DIMENSION".
        if (type == 5)
            return "PMI_" + PMI[subType > 0 && subType < PMI.length ? subType : 0];
        // Zero, negative and too-large values give UNKNOWN, so no int throws. For example, type 3
        // gives "PART" whatever the subtype.
        return TYPES[type > 0 && type < TYPES.length ? type : 0];
    }
}
