package com.melsanor.jvue3d;

/**
 * Attribute keys of the model entity (display options, lights, PMI filters, mass property
 * logics, compared document).
 */
public interface VueModelAttributes
{
    /**
     * The keys are strings, so each value must stay distinct: equal strings are equal keys.
     */
    public static final Object ATTRIB_LIGHT = "LIGHT";
    public static final Object ATTRIB_SECTION_PLANE = "SECTION_PLANE";
    public static final Object ATTRIB_SHOW_AXES = "SHOW_AXES";
    public static final Object ATTRIB_BACK_FACE_CULL = "BACK_FACE_CULL";
    public static final Object ATTRIB_LINE_STYLE = "LINE_STYLE";
    public static final Object ATTRIB_SMOOTH_SHADING = "SMOOTH_SHADING";
    public static final Object ATTRIB_DYNAMIC_DISPLAY_MODE = "DYNAMIC_DISPLAY_MODE";
    /**
     * VueSettings reads these display keys and falls back to the profile when the model has no
     * value.
     */
    public static final Object ATTRIB_BACKGROUND_COLOR = "BACKGROUND_COLOR";
    public static final Object ATTRIB_FOREGROUND_COLOR = "FOREGROUND_COLOR";
    public static final Object ATTRIB_SECTION_EDGE_COLOR = "SECTION_EDGE_COLOR";
    public static final Object ATTRIB_SECTION_FILL_HATCH_COLOR = "SECTION_FILL_HATCH_COLOR";
    public static final Object ATTRIB_SECTION_FILL_COLOR = "SECTION_FILL_COLOR";
    public static final Object ATTRIB_MOUSE_ACTION_ACTIVATED = "MOUSE_ACTION_ACTIVATED";
    public static final Object PMI_TEXT_RENDER_STYLE = "PMI_TEXT_RENDER_STYLE";
    /** int[] per PMI kind: 0 hidden, 1 shown, other: as loaded. */
    public static final Object ATTRIB_PMI_VIEW_VISIBILITY = "PMI_VIEW_VISIBILITY";
    /** boolean[] per PMI kind: listed in the model tree. */
    public static final Object ATTRIB_PMI_TREE_VISIBILITY = "PMI_TREE_VISIBILITY";
    /**
     * Values are VueMassProperties logics: 0 left out, 1 area only, 2 area and enclosed volume.
     */
    public static final Object ATTRIB_SHEET_LOGIC = "SHEET_LOGIC";
    public static final Object ATTRIB_MESH_LOGIC = "MESH_LOGIC";
    /** The PAN_CtlCompareFile of the model compared with this one. */
    public static final Object ATTRIB_COMPARE_MODEL = "COMPARE_MODEL";
}
