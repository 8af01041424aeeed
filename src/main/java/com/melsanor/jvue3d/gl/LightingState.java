package com.melsanor.jvue3d.gl;

import com.melsanor.jvue3d.VueLighting;
import com.melsanor.util.Messages;

import java.util.Hashtable;

import javax.media.opengl.GL;

/** Lighting state info for OpenGL implementation.
 * Caches the lighting values and reports whether they changed.
 */
class LightingState {
  /**
   * Keys are compared by identity in the shared cache, so these private objects cannot collide
   * with other keys.
   */
  private final Object AMBIENT_KEY = new Object(),
                       SMOOTH_KEY = new Object();
  private Object[] lightKeys = null;

  // shared cache of lighting values
  private final static Hashtable cache = new Hashtable();

  /** Update the lighting state to match the given lighting and return true
   * if it changed.
   */
  boolean updateLighting(VueLighting viewLighting) {
    boolean changed = false;
    synchronized(viewLighting) {
      // One key per light for the life of this state, so each update is compared with the last.
      if (lightKeys == null)
        for (int i = (lightKeys = new Object[viewLighting.getMaxSources()]).length; i-- > 0;)
          lightKeys[i] = new Object();

      double ambientLight = viewLighting.getAmbientLight();
      Float ambient = (Float) putCached(AMBIENT_KEY, new Float(ambientLight));
      // Ambient counts as changed only past a 0.0001 difference, which absorbs the double-to-float
      // rounding.
      if (ambient==null || Math.abs(ambientLight-ambient.floatValue())>.0001)
        changed = true;

      for (int i=0; i < lightCount(); i++) {
        // A light that is off, or whose direction has zero length (logged), loses its entry, so
        // applyLighting disables it.
        if (viewLighting.isEnabled(i)) try {
          LightSource name = new LightSource(
                                  viewLighting.getPosition(i,null),
                                  viewLighting.getColor(i),
                                  viewLighting.getSpecularColor(i)
                             );
          LightSource prior = (LightSource) putCached(lightKeys[i], name);
          if (prior == null)
            changed = true;
          else {
            if (!sameVector(name.getPosition(), prior.getPosition())) changed = true;
            if (!sameVector(name.getDiffuseColor(), prior.getDiffuseColor())) changed = true;
            if (!sameVector(name.getSpecularColor(), prior.getSpecularColor())) changed = true;
          }
        } catch (IllegalArgumentException iae) {
          Messages.debugMsg("Can't set light source "+i, iae);
          putCached(lightKeys[i], null);
        }
        else if (putCached(lightKeys[i], null) != null)
          changed = true;
      }
    }
    return changed;
  }

  // comparators for possibly null vectors
  private boolean sameVector(float[] u, float[] v) {
    if (u==null)
      return v==null;
    else if (v==null)
      return u==null;
    else if (u.length != v.length)
      return false;
    else for (int i=0; i < u.length; i++)
      if (Math.abs(u[i]-v[i])>.001)
        return false;
    return true;
  }

  /** Update the lighting state of the current gl context to match the
   * state cached by this object.
   * Returns false if a light source could not be set.
   */
  boolean applyLighting(GL gl) {
    boolean retval = true;

    // apply lighting to the current context
    gl.glEnable(GL.GL_LIGHTING);

    // setup material
    setMaterial (gl);

    // indicate two-sided lighting
    gl.glLightModelf (GL.GL_LIGHT_MODEL_TWO_SIDE, GL.GL_TRUE);

    Float ambient = (Float) getCached(AMBIENT_KEY);
    float ambientValue = (ambient==null) ? 1f : ambient.floatValue();
    gl.glLightModelfv (GL.GL_LIGHT_MODEL_AMBIENT, new float[] {ambientValue, ambientValue, ambientValue, 1f}, 0);

    // updateShadeModel must have been called before this, or the cached value is null and unboxing
    // it throws.
    Boolean isSmooth = (Boolean) getCached(SMOOTH_KEY);
    if (isSmooth.booleanValue())
      gl.glShadeModel (GL.GL_SMOOTH); // color interpolation
    else
      gl.glShadeModel (GL.GL_FLAT); // one color per polygon

    // position the light sources, relative to view, not model 
    gl.glMatrixMode (GL.GL_MODELVIEW);
    // Loading the identity matrix places the lights in eye space, so they move with the view; the
    // pushed matrix is restored in finally.
    gl.glPushMatrix ();
    try {
      gl.glLoadIdentity ();
      for (int i=0; i < lightCount(); i++) {
        LightSource src = (LightSource) getCached(lightKeys[i]);
        try {
          // An index with no matching GL light throws IllegalArgumentException, which makes the
          // result false while the remaining lights are still set.
          int glName = GLConversions.lightIndexToGl(i);
          if (src != null) {
            gl.glEnable(glName);

            // apply light state saved above for this source
            gl.glLightfv (glName, GL.GL_AMBIENT, src.getAmbientColor (), 0);
            gl.glLightfv (glName, GL.GL_DIFFUSE, src.getDiffuseColor (), 0);
            gl.glLightfv (glName, GL.GL_SPECULAR, src.getSpecularColor (), 0);
            gl.glLightfv (glName, GL.GL_POSITION, src.getPosition (), 0);
          } else
            gl.glDisable(glName);
        } catch (IllegalArgumentException iae) {
          retval = false;
        }
      }
    } finally {
      gl.glPopMatrix ();
    }
    return retval;
  }

  private int lightCount() {
    return (lightKeys == null) ? 0 : lightKeys.length;
  }
  private void clearLights() {
    for (int i=0; i < lightCount(); i++) {
      putCached(lightKeys[i], null);
    }
    lightKeys = null;
  }
  private Object getCached(Object key) {
    return (key==null) ? null : cache.get(key);
  }
  private Object putCached(Object key, Object value) {
    if (key == null)
      return null;
    else if (value == null)
      return cache.remove(key);
    else
      return cache.put(key, value);
  }

  private void setMaterial (GL gl) {
    float []mat;
    mat = new float[] {0f, 1f, 0f, 1f};
    // The ambient and diffuse set here are replaced by glColor while GL_COLOR_MATERIAL is enabled.
    gl.glMaterialfv (GL.GL_FRONT_AND_BACK,
                     GL.GL_AMBIENT,
                     mat, 0);
    mat = new float[] {0f, 1f, 0f, 1f};
    gl.glMaterialfv (GL.GL_FRONT_AND_BACK,
                     GL.GL_DIFFUSE,
                     mat, 0);
    mat = new float[] {.6f, .6f, .6f, 1f};
    gl.glMaterialfv (GL.GL_FRONT_AND_BACK,
                     GL.GL_SPECULAR,
                     mat, 0);
    mat = new float[] {20f};
    gl.glMaterialfv (GL.GL_FRONT_AND_BACK,
                     GL.GL_SHININESS,
                     mat, 0);
    gl.glEnable(GL.GL_COLOR_MATERIAL);
  }

  /** Update the shading model state and return true if it changed.
   */
  boolean updateShadeModel(boolean inSmooth)
  {
    boolean changed = false;
    Boolean retrieved = (Boolean) putCached(SMOOTH_KEY, new Boolean(inSmooth));
    if (retrieved == null || inSmooth!=retrieved.booleanValue())
      changed = true;
    return changed;
  }
}
