/*
 * Holds a model's camera, light sources and display options behind one lock, and maps between
 * world and client coordinates. Camera setters change state, then call changed, which drops the
 * cached world-to-view and view-to-world matrices and fires the camera event only when asked.
 * getWorldToView rebuilds its matrix lazily from the model-view transform, the clip volume and the
 * client rectangle, and getViewToWorld caches its inverse; projectPoint and unprojectPoint go
 * through these two. Light setters change one array slot and then report the change. Each display
 * option reads the model's effective attribute first and falls back to the profile.
 */
package com.melsanor.jvue3d.common;

import com.melsanor.common.SMColorsConfiguration;
import com.melsanor.common.SMConfiguration;
import com.melsanor.core.HMatrix;
import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.jvue3d.VueCamera;
import com.melsanor.jvue3d.VueLighting;
import com.melsanor.jvue3d.VueModelAttributes;
import com.melsanor.jvue3d.VueSettings;
import com.melsanor.util.Profile;

import java.awt.Color;
import java.awt.Rectangle;

/**
 * Camera, lights and display options of a model. World to client maps through the model
 * transform, the view transform (look-at of the camera, at the origin looking down -z by
 * default), the projection of the clip volume (as glOrtho / glFrustum) and the client rectangle
 * (y down, depth 0..1); for a perspective view getWorldToView stops at the clip coordinates.
 * Camera changes are reported as event 8, light changes as event 5 with ATTRIB_LIGHT.
 */
class ViewCamera implements VueCamera, VueLighting, VueSettings
{
    /**
     * Sizes every per-light array, so a light index outside 0..7 throws
     * ArrayIndexOutOfBoundsException in the light accessors.
     */
    private static final int MAX_LIGHTS = 8;

    private final AbstractVueModel model;
    private PAN_CtlRange clip;
    private boolean perspective;
    private final HMatrix modelTransform = new HMatrix();
    private final PAN_CtlPoint position = new PAN_CtlPoint();
    /**
     * With the position at the origin, this target makes the camera look down -z, with +y as up.
     */
    private final PAN_CtlPoint target = new PAN_CtlPoint(0, 0, -1);
    private final PAN_CtlPoint up = new PAN_CtlPoint(0, 1, 0);
    private double viewScale;
    /**
     * Null means the mapping must be rebuilt; viewToWorld is derived from it, so invalidate clears
     * both together.
     */
    private HMatrix worldToView;
    private HMatrix viewToWorld;

    private double ambient;
    private final boolean[] enabled = new boolean[MAX_LIGHTS];
    /**
     * setPosition changes these points in place rather than replacing them.
     */
    private final PAN_CtlPoint[] directions = new PAN_CtlPoint[MAX_LIGHTS];
    private final int[] colors = new int[MAX_LIGHTS];
    private final int[] speculars = new int[MAX_LIGHTS];

    ViewCamera(AbstractVueModel model)
    {
        this.model = model;
        setLights();
    }

    // ---------------------------------------------------------------- camera

    public synchronized PAN_CtlRange getClipVolume(PAN_CtlRange range)
    {
        if (clip == null)
            return null;
        // A non-null range is filled and returned, so callers can reuse one object; the same
        // pattern is used by the other getters that take a result argument.
        return range == null ? new PAN_CtlRange(clip) : range.setRange(clip);
    }

    public void setClipVolume(PAN_CtlRange range)
    {
        setClipVolume(range, false);
    }

    /** Sets the clip volume (null: none), widened to the shape of the client rectangle. */
    synchronized void setClipVolume(PAN_CtlRange range, boolean update)
    {
        clip = range == null ? null : new PAN_CtlRange(range);
        Rectangle rect = model.getClientRect(null);
        // The ratio is width over height, e.g. 2.0 for an 800 x 400 rectangle; a height of 0 makes
        // it Infinity, or NaN when the width is 0 too.
        if (clip != null && rect != null)
            clip.setRatio((double) rect.width / rect.height);
        // The cached mappings are dropped even when update is false; only the event depends on it.
        changed(update);
    }

    public synchronized boolean isPerspectiveView()
    {
        return perspective;
    }

    public synchronized void setPerspectiveView(boolean perspective)
    {
        this.perspective = perspective;
        // Unlike the other camera setters, this one always fires the camera event.
        changed(true);
    }

    public synchronized HMatrix getModelTransform(HMatrix m)
    {
        return m == null ? new HMatrix(modelTransform) : m.setMatrix(modelTransform);
    }

    public synchronized void setModelTransform(HMatrix m, boolean update)
    {
        modelTransform.setMatrix(m);
        changed(update);
    }

    /** The look-at transform of the camera position, target and up direction. */
    public synchronized HMatrix getViewTransform(HMatrix m)
    {
        // The camera's z axis points from the target back to the position. By default z = (0,0,1),
        // x = up × z = (1,0,0) and y = z × x = (0,1,0), so the result is the identity.
        PAN_CtlPoint z = new PAN_CtlPoint(position).subtract(target).normalize();
        PAN_CtlPoint x = up.cross(z).normalize();
        // The camera position equals the target or the up direction is parallel to the line of
        // sight, so no axes can be built and the identity is returned.
        if (z.norm() == 0 || x.norm() == 0)
            return m == null ? new HMatrix() : m.loadIdentity();
        PAN_CtlPoint y = z.cross(x);
        // The rows are the camera axes, and the last column, -axis · position, moves the camera to
        // the origin. Values are in row-major order, like the projection matrices in
        // getWorldToView.
        HMatrix v = new HMatrix(new double[] { x.x, x.y, x.z, -x.dot(position), y.x, y.y, y.z, -y.dot(position),
                z.x, z.y, z.z, -z.dot(position), 0, 0, 0, 1 });
        return m == null ? v : m.setMatrix(v);
    }

    public synchronized HMatrix getModelViewTransform(HMatrix m)
    {
        // View times model: a point gets the model transform first, then the view.
        return getViewTransform(null).mult(modelTransform, m == null ? new HMatrix() : m);
    }

    public synchronized PAN_CtlPoint getCameraPosition(PAN_CtlPoint p)
    {
        return p == null ? new PAN_CtlPoint(position) : p.setPoint(position);
    }

    public synchronized void setCameraPosition(PAN_CtlPoint p, boolean update)
    {
        position.setPoint(p);
        changed(update);
    }

    public synchronized PAN_CtlPoint getCameraTargetPosition(PAN_CtlPoint p)
    {
        return p == null ? new PAN_CtlPoint(target) : p.setPoint(target);
    }

    public synchronized void setCameraTargetPosition(PAN_CtlPoint p, boolean update)
    {
        target.setPoint(p);
        changed(update);
    }

    public synchronized PAN_CtlPoint getCameraUpDirection(PAN_CtlPoint p)
    {
        return p == null ? new PAN_CtlPoint(up) : p.setPoint(up);
    }

    public synchronized void setCameraUpDirection(PAN_CtlPoint p, boolean update)
    {
        up.setPoint(p);
        changed(update);
    }

    public synchronized void translate(PAN_CtlPoint offset, boolean update)
    {
        HMatrix t = new HMatrix().translate(offset, true);
        // Multiplying on the left applies the offset after the existing model transform.
        t.mult(modelTransform, modelTransform);
        changed(update);
    }

    public synchronized void rotate(PAN_CtlPoint center, PAN_CtlPoint axis, double degrees, boolean update)
    {
        HMatrix r = new HMatrix().setMatrix(axis, Math.toRadians(degrees));
        // The added offset, center - R·center, keeps the center fixed. For 180 degrees about z
        // with center (1,0,0), R·center = (-1,0,0), the offset is (2,0,0), and the center maps
        // back to (1,0,0).
        r.translate(new PAN_CtlPoint(center).subtract(r.transform(center, null)), true);
        r.mult(modelTransform, modelTransform);
        changed(update);
    }

    /**
     * World to client: projection of the clip volume times model-view, with the client mapping
     * for a parallel view; the model-view alone while there is no clip volume or client rectangle.
     */
    synchronized HMatrix getWorldToView()
    {
        if (worldToView != null)
            return worldToView;
        HMatrix m = getModelViewTransform(null);
        Rectangle r = model.getClientRect(null);
        // With no clip volume or no client rectangle, the cached mapping is the model-view
        // transform alone.
        if (clip != null && r != null)
        {
            double l = clip.min.x, rt = clip.max.x, b = clip.min.y, t = clip.max.y, n = clip.min.z, f = clip.max.z;
            HMatrix p;
            // glFrustum form with near n and far f taken from the clip z range; the result is in
            // clip coordinates and is not divided by w.
            if (perspective)
                p = new HMatrix(new double[] { 2 * n / (rt - l), 0, (rt + l) / (rt - l), 0, 0, 2 * n / (t - b), (t + b) / (t - b), 0,
                        0, 0, -(f + n) / (f - n), -2 * f * n / (f - n), 0, 0, -1, 0 });
            else
                p = new HMatrix(new double[] { r.width / (rt - l), 0, 0, r.x + r.width * -l / (rt - l),
                        0, -r.height / (t - b), 0, r.y + r.height - r.height * -b / (t - b),
                        0, 0, -1 / (f - n), -n / (f - n), 0, 0, 0, 1 });
            // The projection is applied after the model-view, and the product is written back into
            // m.
            m = p.mult(m, m);
        }
        // The cached matrix itself is returned, so every caller shares the same object until
        // invalidate.
        return worldToView = m;
    }

    synchronized HMatrix getViewToWorld()
    {
        // Rebuilt only after invalidate; it inverts a copy, so the cached worldToView stays
        // unchanged.
        if (viewToWorld == null)
            viewToWorld = new HMatrix(getWorldToView()).invert();
        return viewToWorld;
    }

    PAN_CtlPoint projectPoint(PAN_CtlPoint p, PAN_CtlPoint result)
    {
        return getWorldToView().transform(p, result);
    }

    PAN_CtlPoint unprojectPoint(PAN_CtlPoint p, PAN_CtlPoint result)
    {
        return getViewToWorld().transform(p, result);
    }

    /** The smallest scale PMI text is drawn at. */
    synchronized double getViewScale()
    {
        return viewScale;
    }

    synchronized void setViewScale(double scale)
    {
        viewScale = scale;
    }

    /** Drops the cached mappings (the client rectangle or the clip volume changed). */
    synchronized void invalidate()
    {
        worldToView = null;
        viewToWorld = null;
    }

    private void changed(boolean update)
    {
        // The mappings are dropped before the event, so listeners that project points get the new
        // camera.
        invalidate();
        if (update)
            model.fireEvent(8, model, null);
    }

    // ---------------------------------------------------------------- lights

    /** The default lights: a white light from the viewer and a grey one from above left. */
    private synchronized void setLights()
    {
        // Only lights 0 and 1 are enabled. Lights 2..7 get the same direction and colour as light
        // 1, and each specular colour equals its light's colour.
        ambient = 0.2;
        for (int i = 0; i < MAX_LIGHTS; i++)
        {
            enabled[i] = i < 2;
            directions[i] = i == 0 ? new PAN_CtlPoint(0, 0, 1) : new PAN_CtlPoint(-1, 1, 1).normalize();
            colors[i] = i == 0 ? 0xcccccc : 0x666666;
            speculars[i] = colors[i];
        }
    }

    public int getMaxSources()
    {
        return MAX_LIGHTS;
    }

    public synchronized double getAmbientLight()
    {
        return ambient;
    }

    public void setAmbientLight(double ambient)
    {
        // The value is assigned under the lock, but the event is fired after the lock is released,
        // so listeners run without holding this object's lock.
        synchronized (this)
        {
            this.ambient = ambient;
        }
        lightChanged();
    }

    public synchronized boolean isEnabled(int i)
    {
        return enabled[i];
    }

    public void enable(int i, boolean on)
    {
        synchronized (this)
        {
            enabled[i] = on;
        }
        lightChanged();
    }

    public synchronized PAN_CtlPoint getPosition(int i, PAN_CtlPoint p)
    {
        return p == null ? new PAN_CtlPoint(directions[i]) : p.setPoint(directions[i]);
    }

    public void setPosition(int i, PAN_CtlPoint p)
    {
        synchronized (this)
        {
            directions[i].setPoint(p);
        }
        lightChanged();
    }

    public synchronized int getColor(int i)
    {
        return colors[i];
    }

    public void setColor(int i, int rgb)
    {
        synchronized (this)
        {
            // Only the low 24 bits are kept, e.g. 0xff123456 is stored as 0x123456, so any alpha
            // is dropped.
            colors[i] = rgb & 0xffffff;
        }
        lightChanged();
    }

    public synchronized int getSpecularColor(int i)
    {
        return speculars[i];
    }

    public void setSpecularColor(int i, int rgb)
    {
        synchronized (this)
        {
            speculars[i] = rgb & 0xffffff;
        }
        lightChanged();
    }

    public void restoreDefaults()
    {
        // Resets only the lights; camera and clip state are left as they are.
        setLights();
        lightChanged();
    }

    private void lightChanged()
    {
        model.fireEvent(5, model, VueModelAttributes.ATTRIB_LIGHT);
    }

    // ---------------------------------------------------------------- display options

    /** The model's attribute of the key, else the profile's value, else the default. */
    private Object option(Object key, String entry, Object def)
    {
        // Any non-null attribute wins. A null entry means there is no profile lookup, so def is
        // returned.
        Object value = model.getEntityAttributes().getEffectiveAttribute(key);
        if (value != null || entry == null)
            return value != null ? value : def;
        Profile profile = model.getProfile();
        // The type of def chooses the profile reader; a def that is not a Boolean must be an
        // Integer, or the cast fails.
        if (def instanceof Boolean)
            return Boolean.valueOf(profile.getBoolean(SMConfiguration.SECTION_SM_OPTIONS, entry, ((Boolean) def).booleanValue()));
        return new Integer(profile.getInteger(SMConfiguration.SECTION_SM_OPTIONS, entry, ((Integer) def).intValue()));
    }

    private boolean flag(Object key, String entry, boolean def)
    {
        return ((Boolean) option(key, entry, Boolean.valueOf(def))).booleanValue();
    }

    private Color color(Object key, int index)
    {
        Object value = model.getEntityAttributes().getEffectiveAttribute(key);
        // An attribute that is not a Color is ignored in favour of the profile's colour at the
        // index.
        return value instanceof Color ? (Color) value : SMColorsConfiguration.getColor(model.getProfile(), index);
    }

    public boolean getOptionShowAxes()
    {
        return flag(VueModelAttributes.ATTRIB_SHOW_AXES, SMConfiguration.ENTRY_SHOW_AXES, SMConfiguration.DEF_SHOWAXES);
    }

    public boolean getOptionBackFaceCulling()
    {
        return flag(VueModelAttributes.ATTRIB_BACK_FACE_CULL, SMConfiguration.ENTRY_BF_REMOVAL, SMConfiguration.DEF_BACKFACE);
    }

    public boolean getOptionLineStyle()
    {
        return flag(VueModelAttributes.ATTRIB_LINE_STYLE, SMConfiguration.ENTRY_LINE_STYLE, SMConfiguration.DEF_LINESTYLE);
    }

    public boolean getOptionSmoothShading()
    {
        return flag(VueModelAttributes.ATTRIB_SMOOTH_SHADING, SMConfiguration.ENTRY_SHADING, SMConfiguration.DEF_SHADING);
    }

    public int getOptionDynamicDisplayMode()
    {
        return ((Integer) option(VueModelAttributes.ATTRIB_DYNAMIC_DISPLAY_MODE, SMConfiguration.ENTRY_DYN_RENDER,
                new Integer(SMConfiguration.DEF_RENDERING))).intValue();
    }

    public Color getOptionBackgroundColor()
    {
        return color(VueModelAttributes.ATTRIB_BACKGROUND_COLOR, SMColorsConfiguration.BACKGROUND);
    }

    public Color getOptionDefaultForegroundColor()
    {
        return color(VueModelAttributes.ATTRIB_FOREGROUND_COLOR, SMColorsConfiguration.ENTITY_DEFAULT);
    }

    public Color getOptionSectionEdgeColor()
    {
        return color(VueModelAttributes.ATTRIB_SECTION_EDGE_COLOR, SMColorsConfiguration.SECTION_EDGES);
    }

    public Color getOptionSectionFillHatchColor()
    {
        return color(VueModelAttributes.ATTRIB_SECTION_FILL_HATCH_COLOR, SMColorsConfiguration.SECTION_EDGES);
    }

    public Color getOptionSectionFillColor()
    {
        return color(VueModelAttributes.ATTRIB_SECTION_FILL_COLOR, SMColorsConfiguration.SECTION_FILL);
    }

    public boolean getOptionMouseActionActivated()
    {
        // With no profile entry, this is the model's attribute or false.
        return flag(VueModelAttributes.ATTRIB_MOUSE_ACTION_ACTIVATED, null, false);
    }

    public int getPmiTextRenderingStyle()
    {
        return ((Integer) option(VueModelAttributes.PMI_TEXT_RENDER_STYLE, SMConfiguration.ENTRY_PMI_RENDERING,
                new Integer(SMConfiguration.PMIRENDERMODE_NATIVE))).intValue();
    }
}
