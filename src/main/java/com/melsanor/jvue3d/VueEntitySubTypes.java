/*
 * Integer codes for entity subtypes: PMI kinds 0 to 13 and body kinds 0 to 3. The two sets overlap
 * in value, so a code is read together with the entity's type.
 */
package com.melsanor.jvue3d;

public interface VueEntitySubTypes
{
    /*
     * PMI SubTypes
     */
    public static final int PMI_UNKNOWN = 0;

    public static final int PMI_COORDINATESYSTEM = 1;

    public static final int PMI_DATUMFEATURESYMBOL = 2;

    public static final int PMI_DATUMTARGET = 3;

    public static final int PMI_DIMENSION = 4;

    public static final int PMI_FEATURECONTROLFRAME = 5;

    public static final int PMI_GROUP = 6;

    public static final int PMI_LINEWELD = 7;

    public static final int PMI_LOCATOR = 8;

    public static final int PMI_NOTE = 9;

    public static final int PMI_REFERENCEGEOMETRY = 10;

    public static final int PMI_SPOTWELD = 11;

    public static final int PMI_SURFACEFINISH = 12;

    /**
     * Vue3DUtil also assigns this code to wire-type entities, mapping them to PMI filter slot 12.
     */
    public static final int PMI_WIRE = 13;

    /*
     * Body SubTypes
     */
    public static final int BODY_UNKNOWN = 0;
    public static final int BODY_WIRE = 1;
    public static final int BODY_SOLID = 2;
    public static final int BODY_SHEET = 3;

}
