package com.melsanor.smaction.profiles;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.util.Profile;

import java.awt.Color;
import java.awt.Point;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The lights of the 3D view kept in the profile (section "Lights"): the ambient intensity (0..1)
 * and up to max directional lights, each a direction with a diffuse and a specular RGB colour.
 * Slots past the stored lights have no position and a black colour. Also holds the camera of
 * the preview canvas (150 pixels, looking at the origin from z = 7).
 */
public class LightProfile extends SMProfile {
    public static final int LT_FRONT = 0;
    public static final int LT_LEFT = 1;
    public static final int LT_RIGHT = 2;
    public static final int LT_TOP = 3;
    public static final int LT_BOTTOM = 4;
    /**
     * These are indexed by the LT_ constants, so the order must match LT_FRONT through LT_BOTTOM.
     */
    private static final double[][] DIRECTIONS = { { 0, 0, 1 }, { -1, 0, 0 }, { 1, 0, 0 }, { 0, 1, 0 }, { 0, -1, 0 } };
    private static final String SECTION = "Lights";
    private static final int CANVAS = 150;
    /**
     * This is cot(10°), about 5.671, the scale for a 20 degree field of view.
     */
    private static final double F = 1 / Math.tan(Math.toRadians(10));
    /**
     * This is column-major with a translation of -7 on z, which puts the camera at z = 7 looking
     * at the origin.
     */
    private static final double[] MODEL = { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, -7, 1 };
    /**
     * This is a GL perspective with near 0.1, far 20 and aspect 1. (f+n)/(n-f) = 20.1/-19.9, and
     * 2fn/(n-f) = 4/-19.9.
     */
    private static final double[] PROJECTION = { F, 0, 0, 0, 0, F, 0, 0, 0, 0, -20.1 / 19.9, -1, 0, 0, -4 / 19.9, 0 };

    private final int m_max;
    private double m_ambient;
    private boolean m_initialized;
    /** double[] {x, y, z, colour, specular} per light. */
    private final Vector m_lights = new Vector();

    public LightProfile(int max) {
        m_max = max;
    }

    /** False until lights were read, captured or set. */
    public boolean isInitialized() {
        return m_initialized;
    }

    public boolean isValid() {
        return m_initialized && !m_lights.isEmpty();
    }

    /** Takes the settings of another light profile; false for another kind of profile. */
    public boolean copy(SMProfile profile) {
        if (!(profile instanceof LightProfile))
            return false;
        LightProfile p = (LightProfile) profile;
        m_ambient = p.m_ambient;
        m_initialized = p.m_initialized;
        m_lights.removeAllElements();
        for (int i = 0; i < p.m_lights.size(); i++)
            m_lights.addElement(((double[]) p.m_lights.elementAt(i)).clone());
        return true;
    }

    public void readProfile(Profile profile) {
        // A missing Count gives -1, which leaves the profile uninitialised with no lights. A
        // stored count above m_max is cut to m_max.
        int count = Math.min(profile.getInteger(SECTION, "Count", -1), m_max);
        m_initialized = count >= 0;
        // A missing Ambient key keeps the current ambient value.
        m_ambient = profile.getDouble(SECTION, "Ambient", m_ambient);
        m_lights.removeAllElements();
        for (int i = 0; i < count; i++) {
            StringTokenizer t = new StringTokenizer(profile.getString(SECTION, "Light" + i, ""));
            // Entries without exactly five tokens are skipped, so fewer lights than Count may be
            // loaded. A non-numeric token throws NumberFormatException.
            if (t.countTokens() == 5) {
                double[] light = new double[5];
                for (int j = 0; j < 5; j++)
                    light[j] = Double.parseDouble(t.nextToken());
                m_lights.addElement(light);
            }
        }
    }

    public void writeProfile(Profile profile) {
        profile.addDouble(SECTION, "Ambient", m_ambient);
        profile.addInteger(SECTION, "Count", m_lights.size());
        for (int i = 0; i < m_lights.size(); i++) {
            double[] l = light(i);
            // This writes the five space-separated tokens that readProfile expects, with the
            // colours as integers.
            profile.addString(SECTION, "Light" + i, l[0] + " " + l[1] + " " + l[2] + " " + (int) l[3] + " " + (int) l[4]);
        }
    }

    public double getAmbientLight() {
        return m_ambient;
    }

    public void setAmbientLight(double ambient) {
        m_ambient = ambient;
        m_initialized = true;
    }

    public double getIntensity() {
        return m_ambient;
    }

    public double getAmbientIntensity() {
        return m_ambient;
    }

    /** Adds a light (when a slot is free) shining from the direction. */
    public void addLight(PAN_CtlPoint direction, int color, int specular) {
        // When all slots are full, the light is dropped, yet the profile is still marked
        // initialised.
        if (m_lights.size() < m_max)
            m_lights.addElement(new double[] { direction.x, direction.y, direction.z, color, specular });
        m_initialized = true;
    }

    /** Adds a white light shining from the point of the preview canvas (on the unit sphere). */
    public void addLight(Point p) {
        // The canvas pixel is mapped to -1..1 with y flipped. For example, (75, 75) gives (0, 0,
        // 1), a front light, and (150, 75) gives (1, 0, 0). Points outside the circle get z = 0
        // and are then normalised.
        double x = 2.0 * p.x / CANVAS - 1, y = 1 - 2.0 * p.y / CANVAS;
        addLight(new PAN_CtlPoint(x, y, Math.sqrt(Math.max(0, 1 - x * x - y * y))).normalize(), 0xffffff, 0xffffff);
    }

    /** Adds a white front light; returns its index, -1 when no slot is free. */
    public int addLight() {
        int count = m_lights.size();
        addLight(new PAN_CtlPoint(0, 0, 1), 0xffffff, 0xffffff);
        // Lights are appended, so a new light's index is the old count.
        return m_lights.size() > count ? count : -1;
    }

    /** Adds a white light from the side LT_FRONT...LT_BOTTOM unless one shines from there. */
    public void enableLight(int type) {
        // type must be 0 to 4.
        PAN_CtlPoint d = new PAN_CtlPoint(DIRECTIONS[type]);
        for (int i = 0; i < m_lights.size(); i++)
            if (getPosition(i).normalize().distanceFrom(d) < 1e-6)
                return;
        addLight(d, 0xffffff, 0xffffff);
    }

    public void removeLight(int index) {
        if (index >= 0 && index < m_lights.size())
            m_lights.removeElementAt(index);
    }

    /** The number of light slots. */
    public int getLightCount() {
        // This is the slot limit, not the number stored (see getActiveCount).
        return m_max;
    }

    public int getMaxLightCount() {
        return m_max;
    }

    /** The number of lights stored (the first slots). */
    public int getActiveCount() {
        return m_lights.size();
    }

    private double[] light(int i) {
        return i < m_lights.size() ? (double[]) m_lights.elementAt(i) : null;
    }

    /** The direction of light i, null for a free slot. */
    public PAN_CtlPoint getPosition(int i) {
        double[] l = light(i);
        return l == null ? null : new PAN_CtlPoint(l[0], l[1], l[2]);
    }

    /**
     * i must be below getActiveCount; a free slot has no array to write into.
     */
    public void setLightPosition(int i, PAN_CtlPoint p) {
        light(i)[0] = p.x;
        light(i)[1] = p.y;
        light(i)[2] = p.z;
    }

    public double getLightX(int i) {
        return light(i)[0];
    }

    public double getLightY(int i) {
        return light(i)[1];
    }

    public double getLightZ(int i) {
        return light(i)[2];
    }

    public void setLightX(int i, double x) {
        light(i)[0] = x;
    }

    public void setLightY(int i, double y) {
        light(i)[1] = y;
    }

    /** The w of the light's GL position: 0, the lights are directional. */
    public double getLightType(int i) {
        return 0;
    }

    /** Size of the marker drawn for a light of the GL position w (directional ones larger). */
    public static double getTypeSize(double w) {
        return w == 0 ? 10.0 : 5.0;
    }

    /** The diffuse RGB colour of light i (black for a free slot). */
    public int getColor(int i) {
        double[] l = light(i);
        return l == null ? 0 : (int) l[3];
    }

    /** Component k (0 red, 1 green, 2 blue) of the colour of light i, from 0 to 1. */
    public float getColor(int i, int k) {
        // For example, 0xff8000 gives red 1, green about 0.502 and blue 0.
        return new Color(getColor(i)).getRGBColorComponents(null)[k];
    }

    public void setColor(int i, int rgb) {
        // Bits above the 24 RGB bits, alpha included, are dropped.
        light(i)[3] = rgb & 0xffffff;
    }

    public int getSpecularColor(int i) {
        double[] l = light(i);
        return l == null ? 0 : (int) l[4];
    }

    /** The model-view matrix of the preview canvas (GL order). */
    public double[] getModel() {
        return MODEL;
    }

    /** The projection of the preview canvas: 20 degrees, near 0.1, far 20 (GL order). */
    public double[] getProjection() {
        return PROJECTION;
    }
}
