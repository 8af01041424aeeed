package com.melsanor.jvue3d;

/**
 * Attribute keys are compared as objects. The string values are the stored key names, so changing
 * one breaks lookups of stored attributes.
 */
public interface VueEntityAttributes
{
    // a list of predefined/input attributes, clients can define their own keys
    public static final Object ATTRIB_NAME = "NAME";

    public static final Object ATTRIB_DESCRIPTION = "ATTRIB_DESCRIPTION";

    public static final Object ATTRIB_VISIBILITY = "VISIBILITY";

    public static final Object ATTRIB_COLOR = "COLOUR";

    public static final Object ATTRIB_HIGHLIGHT_COLOR = "HIGHLIGHT_COLOUR";

    public static final Object ATTRIB_BBOX_COLOR = "BBOX_COLOUR";

    public static final Object ATTRIB_RENDERMODE = "DISPLAY_MODE";

    public static final Object ATTRIB_MESHRESOLUTION = "MESH_RESOLUTION";

    public static final Object ATTRIB_TRANSPARENCY = "TRANSLUCENCY";

    public static final Object ATTRIB_DENSITY_VALUE = "ATTRIB_DENSITY_VALUE";

    public static final Object ATTRIB_DENSITY_UNITS = "ATTRIB_DENSITY_UNITS";

    public static final Object ATTRIB_SECTION = "ATTRIB_SECTION";

    public static final Object ATTRIB_LAYERINDEX = "LAYER_ID";

    public static final Object ATTRIB_IMPORTED_MODELS = "IMPORTED_MODELS";
    
    public static final Object ATTRIB_CUSTOM_ATTRIBUTES = "CUSTOMATTRIB";
    public static final Object ATTRIB_COMPARE_STATE = "COMPARE_STATE";
    
    public static final Object ATTRIB_PMI_RENDERABOVEMODEL = "RenderAboveModel";
    

    /**
     * Render modes are distinct bit values, 1 through 128, so they can be combined as flags.
     */
    public static final int RENDER_MODE_SHADED = 1;

    public static final int RENDER_MODE_WIREPOLYGON = 2;

    public static final int RENDER_MODE_WIREFRAME = 4;

    public static final int RENDER_MODE_HIDDENLINES = 8;

    public static final int RENDER_MODE_SILHOUETTE = 16;

    public static final int RENDER_MODE_SHADEDWIRE = 32;

    public static final int RENDER_MODE_POINTS = 64;
    public static final int RENDER_MODE_BOUNDING_BOX = 128;

    /**
     * Storing null removes the user value, which applyPMIFilterVisibility relies on to reset
     * visibility.
     */
    public void setUserAttribute( Object key, Object attrib );

    /**
     * Return user attribute for this node for specified attribute.
     * Getting the null value indicates not applicable/implemented.
     * 
     * @param key
     *            The key determines the attribute to retrieve.
     * @return The value of the attribute of entity.
     */
    public Object getUserAttribute( Object key );

    /**
     * Return part attributes for part entities
     */
    public Object getPartAttribute( Object key );

    /**
     * Return value based on lookup inheritance and dependency
     */
    public Object getEffectiveAttribute( Object key );

}
