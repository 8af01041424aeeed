package com.melsanor.jvue3d.gl;

import com.melsanor.core.HMatrix;
import com.melsanor.core.PAN_Ctl3DLineStyle;
import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.geom3d.GeomEntity;
import com.melsanor.geom3d.PlaneSlicer;
import com.melsanor.geom3d.Solid;
import com.melsanor.jvue3d.SectioningOptions;
import com.melsanor.jvue3d.Vue3DUtil;
import com.melsanor.jvue3d.VueEntity;
import com.melsanor.jvue3d.VueEntityAttributes;
import com.melsanor.jvue3d.VueModel;
import com.melsanor.jvue3d.strategy.ViewNode;
import com.melsanor.util.Enumerator;
import com.melsanor.util.Messages;

import java.awt.Color;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.media.opengl.GL;

/**
 * Draws one entity under its complete transform: the mesh of a body in its render mode (lists of
 * triangles, of feature edges and, for hidden lines and silhouettes, of the outline seen from the
 * view), in its colour (a pass colour or highlight colour first) and transparency, clipped by its
 * section with the cut edges and faces, and its box in the box colour. The triangle and edge
 * lists are shared through the pool by the entities of one geometry.
 */
class EntityRenderer {

  /** The attribute whose colour draws the entity's box. */
  static final Object COLOR_KEY = VueEntityAttributes.ATTRIB_BBOX_COLOR;
  /** Properties set by the pass drawing the entity: its colour and opacity. */
  static final Object colorProperty = "color", scaleProperty = "scale";

  /**
   * cos 20 degrees, about 0.94. Neighbour normals with a smaller dot product, more than 20 degrees
   * apart, make a feature edge.
   */
  private static final double CREASE = Math.cos(Math.toRadians(20));

  private final VueEntity entity;
  private final DisplayListPool pool;
  private final Hashtable properties = new Hashtable();
  /**
   * -1 until a level is set; keys store lodIndex + 1, so the unset state is level 0.
   */
  private int lodIndex = -1;
  private Vector edges;

  EntityRenderer(VueEntity entity, DisplayListPool pool) {
    this.entity = entity;
    this.pool = pool;
  }

  // ------------------------------------------------------------------ state

  void setLodIndex(int index) {
    lodIndex = index;
  }

  /** The render mode (VueEntityAttributes.RENDER_MODE_...). */
  int getType() {
    return Vue3DUtil.getRenderMode(entity);
  }

  int getEntityType() {
    return entity.getType();
  }

  /** The polygons (or points) drawn. */
  int getCost() {
    GeomEntity g = entity.getGeometry();
    // Also the resolution part of the list keys, so a new count gives new keys.
    return g == null ? 0 : g instanceof Solid ? ((Solid)g).getShellCount() : g.getFlags();
  }

  Object getAttribute(Object key) {
    return entity.getEntityAttributes().getEffectiveAttribute(key);
  }

  Object getProperty(Object key) {
    return properties.get(key);
  }

  double getScaleValue() {
    // The property must be a Double; it is read only when present.
    return ((Double)getProperty(scaleProperty)).doubleValue();
  }

  Color getColor() {
    Object c = getAttribute(VueEntityAttributes.ATTRIB_COLOR);
    return c instanceof Color ? (Color)c : null;
  }

  /** The colour of the pass, else the highlight colour: it replaces the entity's own. */
  Color getOverrideColor() {
    Object c = getProperty(colorProperty);
    if (c == null) {
      c = getAttribute(VueEntityAttributes.ATTRIB_HIGHLIGHT_COLOR);
    }
    return c instanceof Color ? (Color)c : null;
  }

  /** The opacity: the pass's, else 1 - ATTRIB_TRANSPARENCY. */
  double getOpacity() {
    if (getProperty(scaleProperty) != null) {
      return getScaleValue();
    }
    Object t = getAttribute(VueEntityAttributes.ATTRIB_TRANSPARENCY);
    // Transparency 0.3 gives opacity 0.7; a missing or non-numeric value is opaque.
    return t instanceof Number ? 1 - ((Number)t).doubleValue() : 1;
  }

  boolean isTransparent() {
    return getOpacity() < 1;
  }

  /** PMI drawn above the model. */
  boolean isOverlay() {
    return Boolean.TRUE.equals(getAttribute(VueEntityAttributes.ATTRIB_PMI_RENDERABOVEMODEL));
  }

  /** Drawn in a later pass (blended or above the model). */
  boolean isDeferred() {
    return isTransparent() || isOverlay();
  }

  /** The geometry is loaded. */
  protected boolean isValid() {
    GeomEntity g = entity.getGeometry();
    return g != null && !g.isEmpty();
  }

  protected boolean isEmpty() {
    return entity.getGeometry() == null;
  }

  /** 0 for the types that draw nothing themselves (sub-entities), else the quality (at least 1). */
  static int resolveState(int entityType, int quality) {
    // Types outside TYPE_FIRST..TYPE_WIRE get 0. A quality of 0 or less is raised to 1, so 0
    // always means nothing is drawn.
    return entityType < VueEntity.TYPE_FIRST || entityType > VueEntity.TYPE_WIRE ? 0 : Math.max(quality, 1);
  }

  /** Whether the entity can be shown in the state (the colour and level do not hide it). */
  boolean isVisibleFor(int state, Color selectionColor, int lodIndex) {
    return state != 0 && Vue3DUtil.isEntityVisible(entity);
  }

  void applyColor(GL gl, Color color, double opacity) {
    // Channels scale from 0..255 to 0..1, so (255, 128, 0) becomes (1, 0.502, 0).
    gl.glColor4f(color.getRed() / 255f, color.getGreen() / 255f, color.getBlue() / 255f, (float)opacity);
  }

  /** Sets the colour: override, else own, else the view's default. */
  protected void prepare(RenderState state) {
    Color c = getOverrideColor();
    if (c == null) {
      c = getColor();
    }
    if (c == null) {
      c = state.getSettings().getHighlightColor();
    }
    // With no colour found, the current GL colour stays.
    if (c != null) {
      applyColor(state.getGL(), c, getOpacity());
    }
  }

  // ------------------------------------------------------------------ drawing

  /**
   * Draws the entity as the state's pass wants it; true when it was left for a later pass
   * (deferred) or needs one.
   */
  boolean draw(RenderState state) {
    // Cleared first, so the colour or scale of an earlier pass does not carry over.
    properties.clear();
    if (state.getColor() != null) {
      properties.put(colorProperty, state.getColor());
    }
    if (state.getScale() != null) {
      properties.put(scaleProperty, state.getScale());
    }
    GL gl = state.getGL();
    // Saves the lighting, clip plane, polygon offset and mode, colour, line and point state; the
    // finally block restores them even when drawing throws.
    gl.glPushAttrib(GL.GL_ENABLE_BIT | GL.GL_CURRENT_BIT | GL.GL_POLYGON_BIT | GL.GL_LINE_BIT | GL.GL_POINT_BIT);
    gl.glPushMatrix();
    try {
      SectioningOptions section = (SectioningOptions)getAttribute(VueEntityAttributes.ATTRIB_SECTION);
      if (section != null && !section.isEnabled()) {
        section = null;
      }
      PAN_CtlPoint o = section == null ? null : section.getPlaneOrigin(null);
      PAN_CtlPoint n = section == null ? null : section.getPlaneNormal(null);
      // Clips only when exactly one side is shown. Showing the front keeps n.(p - o) >= 0: n
      // (0,0,1) and o (0,0,5) give the plane (0,0,1,-5), which keeps z >= 5. Showing the back
      // gives (0,0,-1,5), which keeps z <= 5.
      if (n != null && o != null && section.getOptionShowFront() != section.getOptionShowBack()) {
        double s = section.getOptionShowFront() ? 1 : -1;
        // Set before the entity transform, because GL takes the plane in the coordinates of the
        // matrix current at this call.
        gl.glClipPlane(GL.GL_CLIP_PLANE0, new double[] { s * n.x, s * n.y, s * n.z, -s * n.dot(o) }, 0);
        gl.glEnable(GL.GL_CLIP_PLANE0);
      }
      gl.glMultMatrixd(GLConversions.matrixToArrayInto(entity.getEntityTransform().getCompleteTransform(null), null), 0);
      boolean later = render(state);
      // Turned off before the section, so cut edges and faces lying on the plane are not clipped
      // away.
      gl.glDisable(GL.GL_CLIP_PLANE0);
      if (n != null && o != null && !state.isForceRedraw()) {
        drawSection(state, section);
      }
      Object box = getAttribute(COLOR_KEY);
      if (box instanceof Color) {
        drawBox(gl, GL.GL_LINE, (Color)box);
      }
      return later;
    } finally {
      gl.glPopMatrix();
      gl.glPopAttrib();
    }
  }

  /** Draws the geometry in the render mode; true when left for a later pass. */
  protected boolean render(RenderState state) {
    // Deferred entities draw only when the pass forces a redraw; otherwise true asks for a later
    // pass.
    if (!state.isForceRedraw() && isDeferred()) {
      return true;
    }
    GeomEntity g = entity.getGeometry();
    // Not loaded: nothing is drawn and nothing is deferred.
    if (!isValid()) {
      return false;
    }
    prepare(state);
    GL gl = state.getGL();
    int mode = getType();
    if (!(g instanceof Solid)) {
      // Wires and points are drawn unlit from the edge list.
      gl.glDisable(GL.GL_LIGHTING);
      call(gl, getList(gl, 1, false, state.isHighlighted()));
      return false;
    }
    if (mode == VueEntityAttributes.RENDER_MODE_BOUNDING_BOX) {
      gl.glDisable(GL.GL_LIGHTING);
      drawBox(gl, GL.GL_LINE, null);
      return false;
    }
    // Hidden lines are filled only when a redraw is forced.
    boolean fill = mode == VueEntityAttributes.RENDER_MODE_SHADED || mode == VueEntityAttributes.RENDER_MODE_SHADEDWIRE
        || mode == VueEntityAttributes.RENDER_MODE_HIDDENLINES && state.isForceRedraw();
    if (fill || mode == VueEntityAttributes.RENDER_MODE_WIREPOLYGON || mode == VueEntityAttributes.RENDER_MODE_POINTS) {
      if (!fill) {
        gl.glDisable(GL.GL_LIGHTING);
        gl.glPolygonMode(GL.GL_FRONT_AND_BACK, mode == VueEntityAttributes.RENDER_MODE_POINTS ? GL.GL_POINT : GL.GL_LINE);
      } else if (mode == VueEntityAttributes.RENDER_MODE_SHADEDWIRE) {
        // Pushes the filled triangles back in depth, so the edges drawn next at the same place
        // pass the depth test.
        gl.glEnable(GL.GL_POLYGON_OFFSET_FILL);
        gl.glPolygonOffset(1f, 1f);
      }
      call(gl, compileList(gl, entity, state.isHighlighted(), state.getSettings(), false));
      // Only shaded-wire goes on to the edges.
      if (mode != VueEntityAttributes.RENDER_MODE_SHADEDWIRE) {
        return false;
      }
    }
    gl.glDisable(GL.GL_LIGHTING);
    // The feature edges. For hidden lines and silhouettes the outline list follows, drawn only
    // once buildSilhouette has made one (call skips 0).
    call(gl, getList(gl, 1, false, state.isHighlighted()));
    if (mode == VueEntityAttributes.RENDER_MODE_HIDDENLINES || mode == VueEntityAttributes.RENDER_MODE_SILHOUETTE) {
      call(gl, pool.getListId(key(2)));
    }
    return false;
  }

  /** Draws the box of the entity (under its transform) with the polygon mode in the colour. */
  void renderWithPrimitive(RenderState state, int glMode, Color color) {
    GL gl = state.getGL();
    gl.glPushAttrib(GL.GL_ENABLE_BIT | GL.GL_CURRENT_BIT | GL.GL_POLYGON_BIT);
    gl.glPushMatrix();
    try {
      gl.glMultMatrixd(GLConversions.matrixToArrayInto(entity.getEntityTransform().getCompleteTransform(null), null), 0);
      gl.glDisable(GL.GL_LIGHTING);
      drawBox(gl, glMode, color);
    } finally {
      gl.glPopMatrix();
      gl.glPopAttrib();
    }
  }

  /** Draws the box filled in the colour (a node too small to show). */
  void renderColored(RenderState state, Color color) {
    renderWithPrimitive(state, GL.GL_FILL, color);
  }

  private void drawBox(GL gl, int glMode, Color color) {
    PAN_CtlRange r = entity.getEntityInfo().getBoundingBox(null);
    if (r == null) {
      return;
    }
    if (color != null) {
      applyColor(gl, color, 1);
    }
    gl.glPolygonMode(GL.GL_FRONT_AND_BACK, glMode);
    double[] x = { r.min.x, r.max.x }, y = { r.min.y, r.max.y }, z = { r.min.z, r.max.z };
    // In a corner index, bit 0 picks x, bit 1 picks y and bit 2 picks z, taking max when the bit
    // is set; 6 is (min x, max y, max z). The first two faces are z min and z max.
    int[][] faces = { { 0, 1, 3, 2 }, { 4, 6, 7, 5 }, { 0, 4, 5, 1 }, { 2, 3, 7, 6 }, { 0, 2, 6, 4 }, { 1, 5, 7, 3 } };
    gl.glBegin(GL.GL_QUADS);
    for (int f = 0; f < 6; f++) {
      for (int k = 0; k < 4; k++) {
        int c = faces[f][k];
        gl.glVertex3d(x[c & 1], y[c >> 1 & 1], z[c >> 2]);
      }
    }
    gl.glEnd();
  }

  /** Draws the cut edges in the section edge colour and the cut faces in the fill colour. */
  private void drawSection(RenderState state, SectioningOptions section) {
    VueEntity root = entity;
    // Only a VueModel at the root provides the sectioning.
    while (root.getParent() != null) {
      root = root.getParent();
    }
    if (!(root instanceof VueModel)) {
      return;
    }
    GL gl = state.getGL();
    gl.glDisable(GL.GL_LIGHTING);
    VueEntity cut = section.getOptionShowEdges() ? ((VueModel)root).getSectioning().getSectionEdges(entity, section, true) : null;
    // Cut edges use the settings' selection colour and are skipped when it is null; cut faces use
    // the line colour.
    if (cut != null && state.getSettings().getSelectionColor() != null) {
      applyColor(gl, state.getSettings().getSelectionColor(), 1);
      emit(gl, cut.getGeometry(), false);
    }
    try {
      cut = section.getOptionShowShadedSection()
          ? ((VueModel)root).getSectioning().getShadedSection(entity, section, true, state.getTesselator()) : null;
    } catch (InstantiationException e) {
      Messages.error("No tessellator for the shaded section", e);
      cut = null;
    }
    if (cut != null && state.getSettings().getLineColor() != null) {
      applyColor(gl, state.getSettings().getLineColor(), 1);
      gl.glPolygonMode(GL.GL_FRONT_AND_BACK, GL.GL_FILL);
      emit(gl, cut.getGeometry(), true);
    }
  }

  // ------------------------------------------------------------------ lists

  private DisplayListSettings key(int mode) {
    // Modes 0 and 1 key on the geometry alone, so entities sharing a geometry share those lists.
    // The outline (mode 2) adds the entity id, since it depends on that entity's transform.
    DisplayListSettings key = new DisplayListSettings(entity.getGeometry(), mode == 2 ? entity.getID() : 0);
    key.setMode((short)mode);
    key.setResLevel(lodIndex + 1);
    key.setResolution(getCost());
    return key;
  }

  private static void call(GL gl, int list) {
    if (list != 0) {
      gl.glCallList(list);
    }
  }

  /**
   * The list of the triangles (edges for a wire), compiled when missing or when forced; while
   * highlighted (the view moves) a list of another level of detail does.
   */
  protected int compileList(GL gl, VueEntity entity, boolean highlighted, ViewSettings settings, boolean forceRedraw) {
    return getList(gl, entity.getGeometry() instanceof Solid ? 0 : 1, forceRedraw, highlighted);
  }

  /** The list of the mode (0 triangles, 1 edges), compiled when missing or forced. */
  private int getList(GL gl, int mode, boolean force, boolean nearest) {
    DisplayListSettings key = key(mode);
    // A forced call skips the lookup; nearest may return a list of another level.
    int list = force ? 0 : nearest ? pool.findNearestList(key) : pool.getListId(key);
    // Returns the found list, or 0 when the geometry is not loaded.
    if (list != 0 || !isValid()) {
      return list;
    }
    list = gl.glGenLists(1);
    gl.glNewList(list, GL.GL_COMPILE);
    try {
      GeomEntity g = entity.getGeometry();
      // Holding the geometry lock keeps the mesh from changing level mid-emission, since
      // UpdateTracker holds the same lock while refining.
      synchronized (g) {
        if (mode == 0) {
          emit(gl, g, true);
        } else if (g instanceof Solid) {
          emitEdges(gl, getEdges(), null);
        } else {
          emit(gl, g, false);
        }
      }
    } finally {
      // In finally, so a failure does not leave GL compiling a list.
      gl.glEndList();
    }
    // Ids handed back by the pool are deleted; 0 and ids that are not lists are ignored.
    delete(gl, pool.addList(key, list));
    delete(gl, pool.cleanupUnused());
    return list;
  }

  /** Emits the triangles (with normals) of a mesh, or the segments of a wire or points. */
  private static void emit(GL gl, GeomEntity g, boolean faces) {
    if (g instanceof Solid && faces) {
      Solid s = (Solid)g;
      PAN_CtlPoint[] p = new PAN_CtlPoint[3], n = new PAN_CtlPoint[3];
      gl.glBegin(GL.GL_TRIANGLES);
      // Shells and edges are numbered from 1.
      for (int i = 1; i <= s.getShellCount(); i++) {
        s.fillPoints(i, p, n);
        for (int k = 0; k < 3; k++) {
          gl.glNormal3d(n[k].x, n[k].y, n[k].z);
          gl.glVertex3d(p[k].x, p[k].y, p[k].z);
        }
      }
      gl.glEnd();
    } else if (g instanceof PlaneSlicer) {
      PlaneSlicer w = (PlaneSlicer)g;
      PAN_CtlPoint a = new PAN_CtlPoint(), b = new PAN_CtlPoint();
      gl.glBegin(GL.GL_LINES);
      for (int i = 1; i <= w.getEdgeSize(); i++) {
        w.splitEdge(i, a, b);
        gl.glVertex3d(a.x, a.y, a.z);
        gl.glVertex3d(b.x, b.y, b.z);
      }
      gl.glEnd();
    } else if (g != null) {
      PAN_CtlPoint p = new PAN_CtlPoint();
      gl.glBegin(GL.GL_POINTS);
      for (Enumerator e = g.enumerate(); e.hasNext();) {
        g.getPoint(e.next(), p);
        gl.glVertex3d(p.x, p.y, p.z);
      }
      gl.glEnd();
    }
  }

  /**
   * The edges of the mesh by position, each {a, b, normal, other normal or null at a border};
   * kept until the lists are released.
   */
  private synchronized Vector getEdges() {
    if (edges != null) {
      return edges;
    }
    Solid s = (Solid)entity.getGeometry();
    Hashtable byEnds = new Hashtable();
    edges = new Vector();
    PAN_CtlPoint[] p = new PAN_CtlPoint[3];
    for (int i = 1; i <= s.getShellCount(); i++) {
      s.fillPoints(i, p, null);
      // Face normal by the right-hand rule of the vertex order.
      PAN_CtlPoint n = new PAN_CtlPoint(p[1]).subtract(p[0]).cross(new PAN_CtlPoint(p[2]).subtract(p[0])).normalize();
      for (int k = 0; k < 3; k++) {
        PAN_CtlPoint a = p[k], b = p[(k + 1) % 3];
        String ka = a.toString(), kb = b.toString();
        // The sorted pair of point strings, so a-b and b-a find the same edge; points match only
        // when their strings match.
        String end = ka.compareTo(kb) < 0 ? ka + kb : kb + ka;
        PAN_CtlPoint[] edge = (PAN_CtlPoint[])byEnds.get(end);
        if (edge == null) {
          // Copies the ends, so the edge does not share the point objects in p.
          edge = new PAN_CtlPoint[] { new PAN_CtlPoint(a), new PAN_CtlPoint(b), n, null };
          byEnds.put(end, edge);
          edges.addElement(edge);
        } else {
          // The second triangle of the edge; a third would replace it.
          edge[3] = n;
        }
      }
    }
    return edges;
  }

  /**
   * Emits as lines the feature edges (borders and creases over 20 degrees), or with a view
   * direction the outline edges (between triangles facing it and facing away).
   */
  private static void emitEdges(GL gl, Vector edges, PAN_CtlPoint view) {
    gl.glBegin(GL.GL_LINES);
    for (Enumeration e = edges.elements(); e.hasMoreElements();) {
      PAN_CtlPoint[] edge = (PAN_CtlPoint[])e.nextElement();
      // A 90 degree crease (dot 0) shows; a 10 degree one (dot 0.985) does not. For the outline,
      // opposite signs mean one triangle faces the view and one faces away, and borders never
      // show.
      boolean shown = view == null ? edge[3] == null || edge[2].dot(edge[3]) < CREASE
          : edge[3] != null && edge[2].dot(view) * edge[3].dot(view) < 0;
      if (shown) {
        gl.glVertex3d(edge[0].x, edge[0].y, edge[0].z);
        gl.glVertex3d(edge[1].x, edge[1].y, edge[1].z);
      }
    }
    gl.glEnd();
  }

  /** Builds the outline of the mesh seen along the view direction of the view. */
  void buildSilhouette(GL gl, VueEntity entity, ViewSettings view) {
    if (!(entity.getGeometry() instanceof Solid) || !isValid()) {
      return;
    }
    PAN_CtlPoint direction = view.getCenter();
    if (direction == null && view instanceof VueModelGLView) {
      VueModelGLView.updateViewDirectionOf((VueModelGLView)view);
      direction = view.getCenter();
    }
    if (direction == null) {
      return;
    }
    HMatrix toEntity = entity.getEntityTransform().getCompleteTransform(null).invert();
    // Turned into entity coordinates, where the edges are.
    direction = toEntity.transformRelative(direction, null);
    DisplayListSettings key = key(2);
    // A new outline list is compiled on every call.
    int list = gl.glGenLists(1);
    gl.glNewList(list, GL.GL_COMPILE);
    try {
      synchronized (entity.getGeometry()) {
        emitEdges(gl, getEdges(), direction);
      }
    } finally {
      gl.glEndList();
    }
    delete(gl, pool.addList(key, list));
  }

  /** Redoes the lists after a change of the geometry (attributes are applied when drawing). */
  boolean draw(GL gl, ViewNode node, ViewSettings settings, Object attribute, DisplayListPool lists, boolean reset, boolean lod) {
    setLodIndex(node.getLodIndex());
    // An attribute change without reset keeps the lists.
    if (attribute != null && !reset) {
      return false;
    }
    release(gl);
    // Under level of detail nothing is compiled now; the result is true only when a list was
    // compiled.
    return !lod && compileList(gl, entity, false, settings, true) != 0;
  }

  /** Deletes the lists of the geometry (shared with the other entities showing it). */
  void release(GL gl) {
    synchronized (this) {
      edges = null;
    }
    if (entity.getGeometry() != null) {
      // Removes the shared lists too; other entities of the geometry recompile them on their next
      // draw, since getList compiles a missing list.
      for (int mode = 0; mode < 3; mode++) {
        delete(gl, pool.removeList(key(mode)));
      }
    }
  }

  /** Deletes this entity's own list (its outline). */
  void cleanup(GL gl) {
    if (entity.getGeometry() != null) {
      delete(gl, pool.removeList(key(2)));
    }
  }

  private static void delete(GL gl, int list) {
    if (list != 0 && gl.glIsList(list)) {
      gl.glDeleteLists(list, 1);
    }
  }

  private static void delete(GL gl, int[] lists) {
    for (int i = 0; i < lists.length; i++) {
      delete(gl, lists[i]);
    }
  }

  /**
   * Draws the line through the points (ids of the geometry's points) with the model-space dashes
   * of the style (positive: dash, negative: gap).
   */
  static void drawStyled(GL gl, GeomEntity geometry, Enumerator points, PAN_Ctl3DLineStyle style) {
    double[] dashes = style.getDashes();
    double period = 0;
    for (int i = 0; dashes != null && i < dashes.length; i++) {
      // The dash period; with no dashes (null or all zero) a plain line strip is drawn.
      period += Math.abs(dashes[i]);
    }
    gl.glBegin(period > 0 ? GL.GL_LINES : GL.GL_LINE_STRIP);
    PAN_CtlPoint a = null;
    int k = 0;
    double left = period > 0 ? Math.abs(dashes[0]) : 0;
    while (points.hasNext()) {
      PAN_CtlPoint b = geometry.getPoint(points.next(), null);
      if (period <= 0) {
        gl.glVertex3d(b.x, b.y, b.z);
      } else if (a != null) {
        double length = a.distanceFrom(b);
        // The pattern carries over from one segment to the next. With dashes {2, -1}, a segment 5
        // long gets dashes over 0..2 and 3..5 with a gap over 2..3. A zero entry counts as a gap
        // of no length.
        for (double at = 0; at < length;) {
          double step = Math.min(left, length - at);
          if (dashes[k] > 0) {
            PAN_CtlPoint s = a.linearCombination(1 - at / length, b, at / length);
            PAN_CtlPoint t = a.linearCombination(1 - (at + step) / length, b, (at + step) / length);
            gl.glVertex3d(s.x, s.y, s.z);
            gl.glVertex3d(t.x, t.y, t.z);
          }
          at += step;
          left -= step;
          // Moves to the next entry, wrapping to the first.
          if (left <= 0) {
            k = (k + 1) % dashes.length;
            left = Math.abs(dashes[k]);
          }
        }
      }
      a = b;
    }
    gl.glEnd();
  }
}
