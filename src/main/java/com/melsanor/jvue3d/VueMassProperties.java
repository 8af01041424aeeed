package com.melsanor.jvue3d;

/**
 * Area and volume of entities from their triangle meshes. The logics say how sheet bodies and
 * the other (mesh) bodies count: 0 left out, 1 area only, 2 area and enclosed volume.
 */
public interface VueMassProperties
{
    public void setSheetLogic( int logic );

    public void setMeshLogic( int logic );

    public double getArea();

    /**
     * Only bodies whose logic is 2 add volume; logic 1 adds area only.
     */
    public double getVolume();
}
