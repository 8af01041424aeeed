/*
 * Draws PMI entities, entity types 5 and 6 whose geometry is a MeshSurface, with OpenGL, either by
 * compiling a display list in compileList or by drawing directly in render. Both paths end in
 * drawPmi. It picks a color, applies it with a scale, chooses a draw mode and passes the surface's
 * primitives to the render state's PMIRenderVisitor through drawPmiItems. Drawing holds the
 * surface's lock, and the constructor fixes geometry, valid and visibleOnly for the renderer's
 * life.
 */
package com.melsanor.jvue3d.gl;

import com.melsanor.core.HMatrix;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.geom3d.GeomEntity;
import com.melsanor.geom3d.MeshSurface;
import com.melsanor.geom3d.ElementContext;
import com.melsanor.geom3d.pmi.Primitive;
import com.melsanor.jvue3d.VueEntity;
import com.melsanor.util.Messages;
import com.melsanor.util.Util;

import java.awt.Color;
import java.awt.Rectangle;
import java.util.Enumeration;

import javax.media.opengl.GL;
import javax.media.opengl.glu.GLU;

/** Renders PMI entities */
class PmiRenderer extends EntityRenderer {
  /**
   * The entity's mesh, taken from the entity at construction; isEmpty treats a null mesh as empty,
   * and buildDisplayList returns 0 for it.
   */
  private MeshSurface geometry;
  private boolean valid, visibleOnly;

  protected boolean isValid() {
    return valid;
  }

  protected boolean isEmpty() {
    return geometry == null ? true : geometry.isEmpty();
  }

  /**
   * Only entity types 5 and 6 are accepted; any other type throws IllegalArgumentException, so
   * valid is true on every renderer that gets built.
   */
  PmiRenderer(VueEntity entity, DisplayListPool pool, boolean visibleOnly) {
    super(entity, pool);
    if (entity.getType() != 5 &&
        entity.getType() != 6) {
      geometry = null;
      throw new IllegalArgumentException("Error, "+this+" being called for entity "+entity);
    } else {
      geometry = (MeshSurface)entity.getGeometry();
      valid = true;
      this.visibleOnly = visibleOnly;
    }
  }

  protected int compileList(GL gl, VueEntity entity, boolean highlighted,
                            ViewSettings settings, boolean forceRedraw) {
    // Since valid is set by the constructor and never cleared here, this returns 0 (no list)
    // unless visibleOnly is true.
    if (valid && !visibleOnly)
      return 0;
    else
      return buildDisplayList(gl, settings);
  }

  private int buildDisplayList(GL gl, ViewSettings settings) {
    MeshSurface surface = geometry;
    if (surface == null)
      return 0;
    // A display list is built only when the surface is read, contains the context and is
    // closed; otherwise 0 is returned and no list id is used.
    ElementContext context = ElementContext.createIndexed (settings.getDisplayMode());
    if (!surface.isUnread() && surface.contains (context)) {
      int list = gl.glGenLists (1);
      if (gl.glIsList (list) && surface.isClosed()) {
        gl.glNewList (list, GL.GL_COMPILE);
        // The list is compiled with onList true, so when visibleOnly holds, drawPmi takes its
        // mode-1 branch with no highlight color; the list id is returned whatever drawPmi reports,
        // and drawing errors are only logged.
        RenderState state = new RenderState(null, settings, null, null);
        Color color = settings.getHighlightColor();
        try {
          synchronized (surface) {
            drawPmi(gl, surface, state, null, true, createTransform(settings), color);
          }
        } catch (Exception e1) {
          Messages.error ("Error when rendering PMI", e1);
        } finally {
          gl.glEndList();
        }
        return list;
      }
    }
    return 0;
  }

  protected boolean render (RenderState state) {
    // A deferred renderer does nothing unless a redraw is forced, and reports success.
    if (state.isForceRedraw() || !isDeferred ()) {
      boolean retval;
      // An invalid, missing or open surface falls back to the base class rendering.
      if (!valid || geometry == null || !geometry.isClosed())
        retval = super.render (state);
      else {
        synchronized (geometry) {
          Object prop = getProperty (colorProperty);
          Color color = prop != null ? (Color)prop : null;
          ViewSettings viewSettings = state.getSettings ();
          ElementContext context = createTransform (viewSettings);
          Color hcolor = viewSettings.getHighlightColor ();
          boolean render = true;
          // With visibleOnly, no color property and the surface containing the context, the base
          // render runs and prepare is skipped; drawPmi still runs afterwards and its result
          // replaces the base result.
          if (visibleOnly && color == null && geometry.contains (context)) {
            retval = super.render (state);
            render = false;
          }
          if (render)
            prepare (state);
          retval = drawPmi(state.getGL(), geometry, state, color, false, context, hcolor);
        }
      }
      return retval;
    }
    else return true;
  }

  private boolean drawPmi
    (GL gl, MeshSurface surface, RenderState state, Color color, boolean onList,
     ElementContext context, Color defaultColor) {
    boolean retval = false;
    if (!surface.isClosed())
      return false;
    // The degenerate test is the method's result, except on the list branch, which returns false;
    // an exception is logged and leaves this value as it is.
    retval = surface.isDegenerate (context);
    try {
      // Color priority is the override, then the surface's color attribute, then defaultColor; for
      // example, with no override and no attribute, the highlight color passed in is used.
      Color overrideColor = getOverrideColor ();
      Color pmiColor = overrideColor;
      if (pmiColor == null) {
        pmiColor = getPmiColor (surface);
        if (pmiColor == null)
          pmiColor = defaultColor;
      }
      if (pmiColor != null)
        applyColor(gl, pmiColor, getScale (surface));
      gl.glPointSize (3f);
      int mode;
      boolean draw = false;
      // Off-list, or on a list without visibleOnly: visibleOnly with no color uses mode 2 and
      // draws only on a boundary; otherwise mode 3 draws on a boundary or when the surface
      // contains the context.
      if (!onList || !visibleOnly) {
        if (color == null) {
          if (visibleOnly) {
            mode = 2;
            draw = surface.isBoundary (context);
          }
          else {
          mode = 3;
          draw = surface.isBoundary (context) || surface.contains (context);
          }
        }
        else {
          mode = 3;
          draw = surface.isBoundary (context) || surface.contains (context);
        }
        // The main pass runs when no redraw is forced or the renderer is deferred; a forced redraw
        // of a degenerate surface adds a mode-4 pass below.
        if (draw && (!state.isForceRedraw() || isDeferred()))
          drawPmiItems
            (gl, surface, context, state, mode, pmiColor, color, overrideColor);
        if (surface.isDegenerate (context) && state.isForceRedraw())
          drawPmiItems
            (gl, surface, context, state, 4, pmiColor, color, overrideColor);
      } else {
        drawPmiItems (gl, surface, context, state, 1, pmiColor, null, overrideColor);
        retval = false;
      }
    } catch (Exception e) {
      Messages.error ("Error when rendering PMI", e);
    }
    return retval;
  }

  private void drawPmiItems (GL gl, MeshSurface surface, ElementContext
                             context, RenderState state, int mode, Color defaultColor,
                             Color highlightColor, Color colorOverride) {
    Enumeration primitives = surface.getEdgesOf (state.getPmiData());
    PMIRenderVisitor helper = state.getHelper();
    helper.begin (primitives, surface, state, context, defaultColor, gl,
                  new GLU(), false, highlightColor, colorOverride, mode,
                  state.getSettings());
    // Lighting is off while primitives draw, and popping the attribute restores it even if a
    // visitor throws.
    gl.glPushAttrib (GL.GL_LIGHTING_BIT);
    gl.glDisable (GL.GL_LIGHTING);
    try {
      while (primitives.hasMoreElements())
        ((Primitive)primitives.nextElement()).accept (helper);
    }finally {
      gl.glPopAttrib();
    }
  }

  protected Color getPmiColor (MeshSurface surface) {
    // An index of 0 means the attribute is absent; the stored int is turned into a Color only if
    // Util.isRGB accepts it.
    int key = surface.indexOf (GeomEntity.ATTRIB_COLOR_KEY, 0);
    Integer c = key == 0
      ? null : (Integer)surface.getAttribute (key);
    int rgb = c != null ? c.intValue() : 0;
    return Util.isRGB (rgb) ? new Color (rgb) : null;
  }

  /**
   * Unlike getPmiColor, this falls back to the color attribute of the first primitive that has
   * one.
   */
  protected Color findPmiColor (RenderState state) {
    Color retval = null;
    MeshSurface surface = geometry;
    if (surface != null) {
      retval = getPmiColor(surface);
      if (retval == null) {
        synchronized (surface) {
          Enumeration primitives = surface.getEdgesOf (state.getPmiData());
          while (primitives.hasMoreElements()) {
            Primitive primitive = (Primitive)primitives.nextElement();
            Object prop =
              surface.lookup (GeomEntity.ATTRIB_COLOR_KEY, primitive.getId());
            if (prop != null) {
              int icolor = ((Integer)prop).intValue();
              retval = new Color (icolor);
              break;
            }
          }
        }
      }
    }
    return retval;
  }

  protected boolean hasScale(MeshSurface surface) {
    return surface.indexOf (GeomEntity.ATTRIB_TRANSPARENCY_KEY, 0) != 0;
  }

  /**
   * A scale property set on the renderer wins; otherwise the surface's transparency attribute is
   * used, and 1.0 if it has none.
   */
  protected double getScale (MeshSurface surface) {
    if ((Double)getProperty (scaleProperty) != null) {
      return getScaleValue ();
    }
    double retval = 1.0;
    if (hasScale(surface)) {
      int key = surface.indexOf (GeomEntity.ATTRIB_TRANSPARENCY_KEY, 0);
      Double t = key != 0 ? (Double)surface.getAttribute (key) : null;
      retval = t != null ? t.doubleValue() : 1.0;
    }
    return retval;
  }

  /**
   * Passing null to the clip and apply methods asks the settings for their own range, bounds and
   * matrix.
   */
  public ElementContext createTransform(ViewSettings settings) {
    return ElementContext.createMatrixPair
      (settings.getDisplayMode(), settings.clipToRange ((PAN_CtlRange) null),
       settings.clipToBounds ((Rectangle) null),
       settings.getViewMatrix(), settings.applyMatrix ((HMatrix) null),
       settings.isAnimating());
  }
}
