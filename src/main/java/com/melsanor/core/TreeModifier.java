package com.melsanor.core;

import java.io.Serializable;

/**
 * The 3D view state sent with a 2D capture of a model: model transform, camera, node modifiers
 * and the enabled light sources.
 */
public class TreeModifier implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Fields are public and can be set directly, which skips the copies the camera setters make.
     */
    public HMatrix modelTransform;
    public PAN_CtlPoint cameraPosition;
    public PAN_CtlPoint cameraTargetPosition;
    public PAN_CtlPoint cameraUpDirection;
    public NodeModifier[] nodeModifiers;
    public boolean lightSet;
    public double ambientLight;
    public int numLightSources;
    /** Light colours as Windows RGB. */
    public int[] lightColors;
    public PAN_CtlPoint[] lightPositions;

    public void setModelTransform(HMatrix m) {
        modelTransform = m;
    }

    /** The camera setters keep copies, so one point object can be reused to fill all three. */
    public void setCameraPosition(PAN_CtlPoint p) {
        cameraPosition = new PAN_CtlPoint(p);
    }

    public void setCameraTargetPosition(PAN_CtlPoint p) {
        cameraTargetPosition = new PAN_CtlPoint(p);
    }

    public void setCameraUpDirection(PAN_CtlPoint p) {
        cameraUpDirection = new PAN_CtlPoint(p);
    }

    public void setNodeModifiers(NodeModifier[] mods) {
        // Unlike the camera setters, setModelTransform and the array setters keep the objects
        // given.
        nodeModifiers = mods;
    }

    public void setIsLightSet(boolean b) {
        lightSet = b;
    }

    public void setAmbientLight(double d) {
        ambientLight = d;
    }

    public void setNumLightSources(int n) {
        // Stored apart from the light arrays; nothing here checks it against their lengths.
        numLightSources = n;
    }

    public void setLightColors(int[] colors) {
        lightColors = colors;
    }

    public void setLightPositions(PAN_CtlPoint[] positions) {
        lightPositions = positions;
    }
}
