package com.melsanor.markupbean;

/** The ray trace helper of the 3D measures, kept as bean property "RayTrace". */
public interface MarkupRayTrace {
}
