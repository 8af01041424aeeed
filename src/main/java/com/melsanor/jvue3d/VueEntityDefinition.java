package com.melsanor.jvue3d;

import java.util.Enumeration;

/**
 * A kind of entity of the model and the attributes (VueEntityDefinitionAttribute) it has.
 */
public interface VueEntityDefinition
{
    /** The name of the kind. */
    public String getType();

    /**
     * One VueEntityDefinitionAttribute per attribute the kind has.
     */
    public Enumeration getAttributes();
}
