package com.melsanor.jvue3d.gl;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.jvue3d.Faceter;
import com.melsanor.jvue3d.HighlightOptions;
import com.melsanor.jvue3d.VueEntity;
import com.melsanor.jvue3d.VueModel;
import com.melsanor.util.Messages;
import com.melsanor.util.Util;

import java.awt.Color;
import java.util.Enumeration;
import java.util.Vector;

import javax.media.opengl.GL;
import javax.media.opengl.GLContext;

/**
 * HighlightFaceter generates highlights for the model.
 * Since it implements the Faceter interface, it can be used by a Highlight
 * to draw itself.
 */
class HighlightFaceter implements Faceter {
  /**
   * Each element is Object[]{HighlightOptions, Integer display list id}. New entries go to index
   * 0, so the most recently added entry comes first.
   */
  private final Vector highlights = new Vector (3);

  /**
   * highlightCount returns the number of highlights faceted by this instance
   * @return the number of highlights stored by this instance
   */
  int highlightCount() {
    return highlights.size();
  }

  /**
   * drawHighlights draws enabled highlights stored by this instance
   * @param gl the OpenGL context to use for drawing
   */
  void drawHighlights(GL gl) {
    for (int i=0; i<highlights.size(); i++) {
      Object[] highlight = (Object[])highlights.elementAt(i);
      if (((HighlightOptions)highlight[0]).isEnabled()) {
        int list = ((Integer)highlight[1]).intValue();
        if (gl.glIsList(list))
          gl.glCallList(list);
      }
    }
  }

  /**
   * Calls only the first enabled entry whose first entity's type passes the topology filter, which
   * is the most recently added match; an options object with no entities gets type -1 and never
   * matches.
   */
  void drawSelectedHighlight(GL gl) {
    for (int i=0; i<highlights.size(); i++) {
      Object[] highlight = (Object[])highlights.elementAt(i);
      HighlightOptions options = (HighlightOptions)highlight[0];
      VueEntity[] entities = options.getEntities ();
      int type = -1;
      if (entities != null && entities.length > 0)
        type = entities[0].getType ();
      if (options.isEnabled () &&
          matchesTopology (options.getTopologicalFilter(), type)) {
        int list = ((Integer)highlight[1]).intValue();
        if (gl.glIsList(list))
          gl.glCallList(list);
        break;
      }
    }
  }

  /**
   * Only types 1 to 6 can match. A null filter accepts all of them; otherwise the type must appear
   * in the filter.
   */
  private boolean matchesTopology(int[] filter, int type) {
    boolean retval;
    switch (type) {
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
        if (filter == null)
          retval = true;
        else {
          retval = false;
          for (int i=0; i<filter.length; i++)
            if (filter[i] == type) {
              retval = true;
              break;
            }
        }
        break;
      default:
        retval = false;
        break;
    }
    return retval;
  }

  /**
   * updateHighlights redraws the enabled highlights stored by this instance,
   * replacing any existing highlights with those in the array
   * @param gl the OpenGL context to use for drawing
   * @param model the model to update highlights for
   * @param entity an entity being updated; may be null
   * @return true if any of the highlights were changed, false otherwise
   */
  boolean updateHighlights(GL gl, VueModel model, VueEntity entity) {
    boolean changed = false;
    HighlightOptions[] enabled = model.getHighlight().getHighlightOptions(entity);
    int count = enabled == null ? 0 : enabled.length;

    // Delete any current highlights no longer included
    for (int i=highlights.size()-1; i >= 0; i--) {
      Object[] highlight = (Object[])highlights.elementAt(i);
      HighlightOptions current = (HighlightOptions)highlight[0];
      int j=count;
      // Options are compared by identity, not equals; j ends at -1 when current is not in the
      // enabled array, including when that array is null.
      while (j-- > 0 && enabled[j] != current)
        ;
      if (j < 0) {
        deleteList(gl, ((Integer)highlight[1]).intValue());
        highlights.removeElementAt(i);
        changed = true;
      }
    }

    HighlightFaceter highlighter = this;

    // Add new highlights
    for (int i=0; i<count; i++)
      changed = addHighlight(gl, model, enabled[i], highlighter) || changed;

    return changed;
  }

  /**
   * addHighlight adds a highlight to be stored by this instance
   * @param gl the OpenGL context to use for drawing
   * @param model the model to update the highlight for
   * @param options defining the highlight that this instance should 
   * draw
   * @param highlighter the faceter that outputs the highlight
   * @return true if the highlight was sucessfully added, false otherwise
   */
  private boolean addHighlight(GL gl, VueModel model, HighlightOptions options,
                               Faceter highlighter) {
    boolean retval;
    if (options == null) {
      Messages.debugMsg("Failed to add invalid highlight");
      retval = false;
    }
    else {
      // avoid duplicate entries, ignore request
      int i=0;
      // Entries are matched by options identity; adding an options object that is already present
      // returns false and creates no list.
      while (i < highlights.size() &&
             ((Object[])highlights.elementAt(i))[0] != options)
        i += 1;
      if (i < highlights.size()) // already present
        retval = false;
      else {
        int list = gl.glGenLists(1);
        if (!gl.glIsList(list)) {
          Messages.error("Failed to create highlight dislay list: "+options);
          retval = false;
        }
        else {
          gl.glNewList (list, GL.GL_COMPILE);
          try {
            // The faceter methods called while the list is open use the current GL context, so
            // their output is recorded into this list.
            retval = model.getHighlight().outputHighlight(options, highlighter);
          }
          finally {
            gl.glEndList();
          }
          // A failed output leaves a partly compiled list, which is deleted so no id is stored
          // without a highlight.
          if (!retval) {
            deleteList(gl, list);
            Messages.error("Failed to create hightlight");
          }
          else
            highlights.insertElementAt(new Object[] {
              options, new Integer(list) }
            , 0);
        }
      }
    }
    return retval;
  }

  /**
   * clearHighlights removes any highlights stored by this instance
   * @param gl the OpenGL context to use for drawing
   */
  final void clearHighlights(GL gl) {
    for (int i=0; i<highlights.size(); i++) {
      Object[] highlight = (Object[])highlights.elementAt(i);
      deleteList(gl, ((Integer)highlight[1]).intValue());
    }
    highlights.removeAllElements();
  }

  /** 
   * Deletes a display list if it is valid.
   * 
   * @param gl the OpenGL context for the list
   * @param list the list which should be deleted if it is valid
   */
  private void deleteList(GL gl, int list) {
    // glIsList guards against deleting an id that was never created or was already freed.
    if (gl.glIsList(list))
      gl.glDeleteLists(list, 1);
  }
  
  /** Outputs a set of points to the faceter.
      @param points An enumeration of PAN_CtlPoints.
      @return True if the operation succeeded.
  */
  public boolean addPoints(Enumeration points) {
    boolean retval;
    if (points == null) {
      Messages.debugMsg("Faceter failed to output points: Invalid points enumeration");
      retval = false;
    }
    else {
      retval = true;
      GLContext context = GLContext.getCurrent();
      GL gl = null;
      if (context == null)
        retval = false;
      else {
        gl = context.getGL();
        if (gl == null)
          retval = false;
      }
      if (retval) {
        // Every add method needs a current GL context; without one it returns false and draws
        // nothing.
        gl.glPushAttrib(GL.GL_POINT_BIT);
        try {
          PAN_CtlPoint point;
          gl.glPointSize(5.0f);
          gl.glBegin(GL.GL_POINTS);
          try {
            while (retval && points.hasMoreElements()) {
              point = (PAN_CtlPoint)points.nextElement();
              if (point != null)
                gl.glVertex3d (point.x, point.y, point.z);
            }
          }
          finally {
            // glEnd is in finally so glBegin is always paired, even when an element is not a
            // PAN_CtlPoint and the cast throws.
            gl.glEnd();
          }
        }
        finally {
          gl.glPopAttrib();
        }
      }
    }
    return retval;
  }

  /** Outputs a polyline to the faceter.  
      @param points An enumeration of PAN_CtlPoints defining the polyline.
      @return True if the operation succeeded.
  */
  public boolean addPolyline(Enumeration points) {
    boolean retval;
    if (points == null) {
      Messages.debugMsg("Faceter failed to output polyline: Invalid points enumeration");
      retval = false;
    }
    else {
      retval = true;
      GLContext context = GLContext.getCurrent();
      GL gl = null;
      if (context == null)
        retval = false;
      else {
        gl = context.getGL();
        if (gl == null)
          retval = false;
      }
      if (retval) {
        gl.glPushAttrib(GL.GL_LINE_BIT);
        try {
          PAN_CtlPoint point;
          gl.glLineWidth(2);
          gl.glBegin(GL.GL_LINE_STRIP);
          try {
            while (retval && points.hasMoreElements()) {
              point = (PAN_CtlPoint)points.nextElement();
              // A null point ends the strip and makes the call return false; the vertices already
              // sent stay in the strip.
              if (retval = point != null)
                gl.glVertex3d (point.x, point.y, point.z);
            }
          }
          finally {
            gl.glEnd();
          }
        }
        finally {
          gl.glPopAttrib();
        }
      }
    }
    return retval;
  }

  /** Outputs a set of line segments to the faceter.  Each array element
      is an array of two points defining a line segment.
      @param segments An enumeration of arrays containing the lines' 
      end points.
      @return True if the operation succeeded.
  */
  public boolean addLines(Enumeration segments) {
    boolean retval;
    if (segments == null) {
      Messages.debugMsg("Faceter failed to output lines: Invalid lines enumeration");
      retval = false;
    }
    else {
      retval = true;
      GLContext context = GLContext.getCurrent();
      GL gl = null;
      if (context == null)
        retval = false;
      else {
        gl = context.getGL();
        if (gl == null)
          retval = false;
      }
      if (retval) {
        gl.glPushAttrib(GL.GL_LINE_BIT);
        try {
          PAN_CtlPoint points[];
          gl.glLineWidth(2);
          gl.glBegin(GL.GL_LINES);
          try {
            while (retval && segments.hasMoreElements()) {
              points = (PAN_CtlPoint[])segments.nextElement();
              // Each element must be exactly two points; any other element stops the loop and
              // returns false.
              if (retval = (points != null && points.length == 2)) {
                gl.glVertex3d(points[0].x, points[0].y, points[0].z);
                gl.glVertex3d(points[1].x, points[1].y, points[1].z);
              }
            }
          }
          finally {
            gl.glEnd();
          }
        }
        finally {
          gl.glPopAttrib();
        }
      }
    }
    return retval;
  }

  /** Outputs a set of triangles with corresponding normals.  Each array
      element is a 2 dimensional array.  The first element of the second
      dimension is an array of PAN_CtlPoints representing the triangle.  The
      second element of the second dimension is an array of normals for each
      vertex in the triangle.
      @param triangles An enumeration of arrays containing the triangles
      and normals.
      @return True if the operation succeeded.
  */
  public boolean addTriangles(Enumeration triangles) {
    boolean retval;
    if (triangles == null) {
      Messages.debugMsg("Faceter failed to output triangles: Invalid triangles enumeration");
      retval = false;
    }
    else {
      retval = true;
      GLContext context = GLContext.getCurrent();
      GL gl = null;
      if (context == null)
        retval = false;
      else {
        gl = context.getGL();
        if (gl == null)
          retval = false;
      }
      if (retval) {
        gl.glPushAttrib(  GL.GL_ENABLE_BIT
                        | GL.GL_POLYGON_BIT);
        try {
          PAN_CtlPoint triangle[][], p;
          int index;
          gl.glPolygonMode(GL.GL_FRONT_AND_BACK, GL.GL_FILL);
          gl.glEnable(GL.GL_LIGHTING);
          gl.glBegin(GL.GL_TRIANGLES);
          try {
            while (retval && triangles.hasMoreElements()) {
              triangle = (PAN_CtlPoint[][])triangles.nextElement();
              // Each element must be {3 vertices, 3 normals}; any other shape stops output and
              // returns false.
              if (retval = (triangle != null && triangle.length == 2 &&
                            triangle[0] != null && triangle[0].length == 3 &&
                            triangle[1] != null && triangle[1].length == 3)) {
                for (index=0; index<3; index++) {
                  p = triangle[1][index];
                  // The normal is set before its vertex because glVertex takes the current normal.
                  gl.glNormal3d(p.x, p.y, p.z);
                  p = triangle[0][index];
                  gl.glVertex3d(p.x, p.y, p.z);
                }
              }
            }
          }
          finally {
            gl.glEnd();
          }
        }
        finally {
          gl.glPopAttrib();
        }
      }
    }
    return retval;
  }
  
  /** Sets the current color for subsequent primitives.
      @return True if the operation succeeded.
      @param color A color.
  */
  public boolean setColor(Color color) {
    boolean retval;
    if (color == null) {
      Messages.debugMsg("Unable to set invalid color");
      retval = false;
    }
    else {
      retval = true;
      GLContext context = GLContext.getCurrent();
      GL gl = null;
      if (context == null)
        retval = false;
      else {
        gl = context.getGL();
        if (gl == null)
          retval = false;
      }
      if (retval) {
        // Alpha is always 1, so highlights set through this method are opaque; for example red 255
        // becomes 1.0f.
        gl.glColor4f(color.getRed()/255f, color.getGreen()/255f, color.getBlue()/255f, 1f);
      }
    }
    return retval;
  }

  /** isOutputTransformed tells whether the output passed to this faceter
   *  is already transformed.
   *  @return Always true.
   */
  public boolean isOutputTransformed() {
    return true;
  }

  /**
   * outputHighlight does not output nested highlights.
   *
   * @param entity the entity which should be faceted into a highlight
   * @param options the highlight describing entities to be faceted
   * @return false to indicate that no additional highlight was drawn
   */
  public boolean outputHighlight(VueEntity entity, HighlightOptions options) {
    return false;
  }

  /**
   * Returns the color of the first enabled highlight that has a valid color.
   * 
   * @return the first enabled highlight in the list with a valid color, 
   * or null if there are no enabled highlights with valid colors
   */
  Color firstHighlightColor() {
    // Entries are searched newest first, and disabled entries are skipped.
    Color retval = null;
    for (int i=0; i<highlights.size(); i++) {
      Object[] highlight = (Object[])highlights.elementAt(i);
      HighlightOptions options = (HighlightOptions)highlight[0];
      if (options.isEnabled()) {
        int color = options.getHighlightColor();
        if (Util.isRGB(color)) {
          retval = new Color(color);
          break;
        }
      }
    }
    return retval;
  }
}
