package com.melsanor.jvue3d.gl;

import com.melsanor.core.CoordinateSystem;
import com.melsanor.core.HMatrix;
import com.melsanor.core.PAN_CtlOrientedRange;
import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.jvue3d.VueModel;
import com.melsanor.jvue3d.common.AbstractVueModel;

import java.awt.Color;
import java.awt.Rectangle;
import java.util.Enumeration;

import javax.media.opengl.GL;
import javax.media.opengl.glu.GLU;
import javax.media.opengl.glu.GLUquadric;

/**
 * Draws the coordinate system trihedrons.
 */
class TrihedronRenderer{

    /**
     * Multiplier for drawing gnomon at 10% screen real estate.
     */
    private static final double sizeRatio = 0.1;



    /**
     * GL utility object
     */
    private GLU glu = new GLU();

    /**
     * Draws the trihedrons of all displayed coordinate systems and of the
     * standard coordinate system, restoring the GL state afterwards.
     * @param pGL the GL object to draw with
     * @param pModel the model being drawn
     * @param pRotation the model rotation matrix
     * @param pView the view to draw trihedron on
     */
    void draw(GL pGL, VueModel pModel, HMatrix pRotation,
              Rectangle pView) {

      // Works on a copy because the translation is stripped next. The caller's pRotation must keep
      // its translation.
      HMatrix drawRotation = new HMatrix(pRotation);

      // Save the current settings
      double[] savedLineWidth = new double[1];
      pGL.glGetDoublev(GL.GL_LINE_WIDTH, savedLineWidth, 0);
      double[] savedPointSize = new double[1];
      pGL.glGetDoublev(GL.GL_POINT_SIZE, savedPointSize, 0);
      // Save the current depth test status and light status
      byte[] savedDepth = new byte[1];
      pGL.glGetBooleanv(GL.GL_DEPTH_TEST, savedDepth, 0);
      byte[] savedLight = new byte[1];
      pGL.glGetBooleanv(GL.GL_LIGHTING, savedLight, 0);
      // Enable, viewport and polygon state are restored in the finally block even if drawing
      // throws. Line width and point size are restored by hand below, only on the normal path.
      pGL.glPushAttrib(GL.GL_ENABLE_BIT | GL.GL_VIEWPORT_BIT |
                       GL.GL_POLYGON_BIT);
      try {
        // Setup a projection matrix good for rendering the trihedron
        pGL.glMatrixMode(GL.GL_PROJECTION);
        pGL.glPushMatrix();
        pGL.glLoadIdentity();
        // A fixed 150x150 ortho volume, independent of the view size. The axes, about 50 units
        // long with heads reaching 56, plus the letters, fit inside it.
        pGL.glOrtho(-75, 75, -75, 75, 100, 1250);

        // Setup a model-view transform for the trihedron
        pGL.glMatrixMode(GL.GL_MODELVIEW);
        pGL.glPushMatrix();
        pGL.glLoadIdentity();
        // Moves the origin to the middle of the 100..1250 depth range so that rotated arrows are
        // not clipped by the near plane.
        pGL.glTranslated(0, 0, -175);
        // Only the orientation is wanted. The trihedron sits at a fixed spot in its own viewport,
        // not at the model position.
        drawRotation.translate(new PAN_CtlPoint(), true);
  
        CoordinateSystem activeCS =
        pModel.getCoordinateSystem().getActiveSystem();
        for (Enumeration e =
        pModel.getCoordinateSystem().get();
        e.hasMoreElements();) {
          CoordinateSystem cs = (CoordinateSystem)e.nextElement();
          if (cs.isTrihedronDisplayed()) {
            drawTrihedron(pGL, pModel, drawRotation, cs,
                          cs.equals(activeCS), pView);
          }
        }
        // Draw the standard CS last; it is not part of the coordinate
        // system list, so just pass in null.
        drawTrihedron(pGL, pModel, drawRotation, null, false, pView);

        // Restore the depth test and light status
        if (savedLight[0] == 1) {
          pGL.glEnable(GL.GL_LIGHTING);
        } else {
          pGL.glDisable(GL.GL_LIGHTING);
        }
        if (savedDepth[0] == 1) {
          pGL.glEnable(GL.GL_DEPTH_TEST);
        } else {
          pGL.glDisable(GL.GL_DEPTH_TEST);
        }
        // Restore the current line width and point size
        pGL.glLineWidth((float)savedLineWidth[0]);
        pGL.glPointSize((float)savedPointSize[0]);

        // Both matrix stacks are popped in the same modes they were pushed in. Each drawTrihedron
        // call leaves the modelview stack balanced.
        pGL.glMatrixMode(GL.GL_PROJECTION);
        pGL.glPopMatrix();
        pGL.glMatrixMode(GL.GL_MODELVIEW);
        pGL.glPopMatrix();
      } finally {
        pGL.glPopAttrib();
      }
      pGL.glFlush();
    }

    /**
     * Draw the trihedron for the specified viewing transform in the
     * specified view.
     * @param pGL the GL object to draw with
     * @param pModel the model being drawn
     * @param pRotation the model rotation matrix
     * @param pCS the coordinate system to draw for
     * @param pActive true if this coordinate system is the active one
     * @param pView the view in which the trihedron will be drawn
     */
    void drawTrihedron(GL pGL, VueModel pModel, HMatrix pRotation,
                              CoordinateSystem pCS,
                              boolean pActive, Rectangle pView) {

      double defaultSize =

        ((AbstractVueModel)pModel).getProfile().getDouble("Options",

                                            "AxesSize",
                                            80.0);
      // An axes size of exactly 0 in the profile switches to the point-and-line axes and skips all
      // viewport sizing below.
      if (defaultSize == 0) {

        drawSimpleAxes(pGL, pModel, pRotation, pView);

        return;

      }

      // Calculate the size (width and height) of the trihedron
      // (limited to 10 % of the view).



      int size = (int)

        Math.min(defaultSize,

                 (int)Math.min(

                       pView.width  * sizeRatio,

                       pView.height * sizeRatio));



      boolean standardCS = pCS == null;



      // Get the axis to draw (either can come from the coordinate

      // system or be the standard axis)

      PAN_CtlPoint xAxis = new PAN_CtlPoint(50, 0, 0);

      PAN_CtlPoint yAxis = new PAN_CtlPoint(0, 50, 0);

      PAN_CtlPoint zAxis = new PAN_CtlPoint(0, 0, 50);



      HMatrix csAxis = HMatrix.IDENTITY();



      // Get the viewport in which the trihedron will be drawn

      if (standardCS) {

        // Set the viewport to a square in the lower right corner

        pGL.glViewport(pView.x + pView.width - size * 3, pView.y,

                       size * 3, size * 3);

      } else {



        // Get the axes to draw

        HMatrix csMatrix = pCS.getMatrixData(csAxis);

        // Keep only the orientation of the coordinate system

        csMatrix.removeTranslation();

        xAxis = csMatrix.transform(xAxis, xAxis);

        yAxis = csMatrix.transform(yAxis, yAxis);

        zAxis = csMatrix.transform(zAxis, zAxis);

        // Get center of the coordinate system in client coordinates.

        PAN_CtlPoint transformedCS = pCS.getPosition(null);

        // Passing the same point as source and destination overwrites the world position with
        // client coordinates. Its x and y are used below as pixel offsets within the view.
        transformedCS = pModel.worldToClient(transformedCS, transformedCS);

        // If the coordinate system is not active, make its viewport smaller

        if (!pActive) {

          // Example: with size 60, an inactive system gets a 60x60 viewport instead of 120x120.
          size /= 2;

        }



        // Offset it by its location within the view and by the width and

        // height of the viewport (we are lower left VIEWPORT corner based).

        pGL.glViewport(pView.x + (int)transformedCS.x - size,

                       pView.height - (int)transformedCS.y - size,

                       size * 2, size * 2);

      }



      // Rotate the axes by the model rotation

      xAxis = pRotation.transform(xAxis, xAxis);

      yAxis = pRotation.transform(yAxis, yAxis);

      zAxis = pRotation.transform(zAxis, zAxis);



      if (standardCS) {



        // The disc is sized to the full 3*size viewport. drawDisc sets up its own 2D projection,
        // so pixel units work here.
        drawDisc(pGL, Color.white, Color.white, size * 3, size * 3);



        Color darkGray = Color.darkGray.brighter();



        // Both boxes are given axes in the order z, y, x, with x and z swapped compared with the
        // outline box. The filled box is scaled by 0.15 and the outline by 0.155, so the outline
        // slightly encloses the fill.
        drawOrientedBox(pGL,

                        new PAN_CtlOrientedRange(new PAN_CtlPoint(),

                                                 xAxis, zAxis, yAxis,

                                                 new PAN_CtlPoint(1, 1, 1)),

                                                 GL.GL_FILL,

                                                 darkGray, darkGray, darkGray);



        Color gray = Color.gray;



        drawOrientedBox(pGL,

                        new PAN_CtlOrientedRange(new PAN_CtlPoint(),

                                                 zAxis, yAxis, xAxis,

                                                 new PAN_CtlPoint(1, 1, 1)),

                                                 GL.GL_LINE,

                                                 gray, gray, gray);



      }



      // csAxis is the identity, or the matrix that getMatrixData filled in for this system. The
      // arrows therefore follow the model rotation combined with that matrix.
      HMatrix worldMatrix = pRotation.mult(csAxis, null);

      pGL.glPushMatrix();

      pGL.glMultMatrixd(GLConversions.matrixToArrayInto(worldMatrix, null),

                        0);



      // Draw the simple pipe arrows



      double arrowPipeLength  = 40;

      double arrowHeadLength  = 16;

      double arrowPipeDiam    = 1.5;

      double arrowHeadDiam    = 5;



      // Distance that undoes the translations of the dashes

      int pipePos = 63;



      // A new quadric is created on every call and deleted after glPopMatrix.
      GLUquadric quadric = glu.gluNewQuadric();

      // Enabled for the cylinders. draw() restores the caller's lighting state afterwards.
      pGL.glEnable(GL.GL_LIGHTING);



      // Draw the blue line along the z axis.

      pGL.glColor3f(0, 0, 1);

      glu.gluCylinder(quadric, arrowPipeDiam, arrowPipeDiam,

                      arrowPipeLength, 30, 30);

      if (standardCS) {

        int numberDashes = 7;

        int dashLength =  5;

        double dashSeperation = 4 + dashLength; // 4 corresponds to the

                                                // distance that is visible

                                                // between dashes

        for (int i=0; i < numberDashes; i++)     {

          glu.gluCylinder(quadric, arrowPipeDiam, arrowPipeDiam, dashLength,

                          30, 30);

          // Each step moves 9 units back along the negative axis: a 5-unit dash plus a 4-unit
          // visible gap. Seven dashes therefore span z = 0 down to -63.
          pGL.glTranslated(0, 0, -dashSeperation);

        }

        // Walks the pen back from the end of the dashes to the axis base. Seven dashes each move
        // the pen -9 along z, a total of -63, so +63 returns it to 0, where the arrow head is
        // placed at +40.
        pGL.glTranslated(0, 0, pipePos);

      }

      pGL.glTranslated(0, 0, arrowPipeLength);

      glu.gluCylinder(quadric, arrowHeadDiam, 0, arrowHeadLength, 30, 30);

      // Undoes the head offset so that the next glRotated pivots about the origin. If this is
      // dropped, the x and y axes start 40 units out along z.
      pGL.glTranslated(0, 0, -arrowPipeLength);

      // Draw the red line along the x axis.

      pGL.glColor3f(1, 0, 0);

      // Turns the local z axis onto x. The rotation stays on the matrix stack, so the y axis is
      // drawn relative to this frame.
      pGL.glRotated(90, 0, 1, 0);

      glu.gluCylinder(quadric, arrowPipeDiam, arrowPipeDiam,

                      arrowPipeLength, 30, 30);

      if (standardCS) {

        int numberDashes = 7;

        int dashLength =  5;

        double dashSeperation = 4 + dashLength; // 4 corresponds to the

                                                // distance that is visible

                                                // between dashes

        for (int i=0; i < numberDashes; i++)     {

          glu.gluCylinder(quadric, arrowPipeDiam, arrowPipeDiam, dashLength,

                          30, 30);

          pGL.glTranslated(0, 0, -dashSeperation);

        }

        // Returns the pen to the axis base before the head is drawn. Without this the arrow head
        // would land 63 units short, behind the origin.
        pGL.glTranslated(0, 0, pipePos);

      }

      pGL.glTranslated(0, 0, arrowPipeLength);

      glu.gluCylinder(quadric, arrowHeadDiam, 0, arrowHeadLength, 30, 30);

      pGL.glTranslated(0, 0, -arrowPipeLength);

      // Draw the green line along the y axis.

      pGL.glColor3f(0, 1, 0);

      // This rotation is applied on top of the earlier 90 degree turn about y, not from the
      // identity. The two turns together point the local z axis along y, and changing either one
      // reorients this axis.
      pGL.glRotated(270, 1, 0, 0);

      glu.gluCylinder(quadric, arrowPipeDiam, arrowPipeDiam,

                      arrowPipeLength, 30, 30);

      if (standardCS) {

        int numberDashes = 7;

        int dashLength =  5;

        double dashSeperation = 4 + dashLength; // 4 corresponds to the

                                                // distance that is visible

                                                // between dashes

        for (int i=0; i < numberDashes; i++)     {

          glu.gluCylinder(quadric, arrowPipeDiam, arrowPipeDiam, dashLength,

                          30, 30);

          pGL.glTranslated(0, 0, -dashSeperation);

        }

        // Same reset for the y axis. The following rotation and head placement assume the pen is
        // back at the base.
        pGL.glTranslated(0, 0, pipePos);

      }

      pGL.glTranslated(0, 0, arrowPipeLength);

      glu.gluCylinder(quadric, arrowHeadDiam, 0, arrowHeadLength, 30, 30);

      pGL.glTranslated(0, 0, -arrowPipeLength);



      pGL.glPopMatrix();

      glu.gluDeleteQuadric(quadric);

      if (standardCS) {

        // The letters are plain black lines and must not be shaded by lighting.
        pGL.glDisable(GL.GL_LIGHTING);

        // Draw the letters XYZ

        pGL.glLineWidth(1);

        pGL.glColor3d(0, 0, 0);

        pGL.glBegin(GL.GL_LINES);



        // X

        xAxis.scale(1.2);

        pGL.glVertex3d(xAxis.x - 4, xAxis.y - 4, xAxis.z);

        pGL.glVertex3d(xAxis.x + 4, xAxis.y + 4, xAxis.z);

        pGL.glVertex3d(xAxis.x - 4, xAxis.y + 4, xAxis.z);

        pGL.glVertex3d(xAxis.x + 4, xAxis.y - 4, xAxis.z);

        // Y

        yAxis.scale(1.2);

        pGL.glVertex3d(yAxis.x, yAxis.y, yAxis.z);

        pGL.glVertex3d(yAxis.x - 4, yAxis.y + 4, yAxis.z);

        pGL.glVertex3d(yAxis.x, yAxis.y, yAxis.z);

        pGL.glVertex3d(yAxis.x + 4, yAxis.y + 4, yAxis.z);

        pGL.glVertex3d(yAxis.x, yAxis.y, yAxis.z);

        pGL.glVertex3d(yAxis.x, yAxis.y - 5, yAxis.z);

        // Z

        zAxis.scale(1.2);

        pGL.glVertex3d(zAxis.x - 4, zAxis.y - 4, zAxis.z);

        pGL.glVertex3d(zAxis.x + 4, zAxis.y + 4, zAxis.z);

        pGL.glVertex3d(zAxis.x + 4, zAxis.y + 4, zAxis.z);

        pGL.glVertex3d(zAxis.x - 4, zAxis.y + 4, zAxis.z);

        pGL.glVertex3d(zAxis.x - 4, zAxis.y - 4, zAxis.z);

        pGL.glVertex3d(zAxis.x + 4, zAxis.y - 4, zAxis.z);



        pGL.glEnd();

      }

    }

    /**
     * Draws a disc blended from the centre color to the rim color.
     * @param pGL the GL object to draw with
     * @param pColor1 the color at the centre of the disc
     * @param pColor2 the color at the rim of the disc
     * @param pWidth the disc's width
     * @param pHeight the disc's height
     */
    void drawDisc(GL pGL, Color pColor1, Color pColor2,
                         int pWidth, int pHeight) {
      double width = pWidth;
      double height = pHeight;

      pGL.glMatrixMode(GL.GL_MODELVIEW);
      pGL.glPushMatrix();
      // Loads the identity on both stacks so the disc ignores the trihedron rotation. Both stacks
      // are popped in the finally block.
      pGL.glLoadIdentity();

      pGL.glMatrixMode(GL.GL_PROJECTION);
      pGL.glPushMatrix();
      pGL.glLoadIdentity();
      // The disc's coordinates are the pixel size of the current viewport.
      glu.gluOrtho2D(0, width, 0, height);

      pGL.glPushAttrib(GL.GL_VIEWPORT_BIT | GL.GL_STENCIL_BUFFER_BIT |
                       GL.GL_DEPTH_BUFFER_BIT | GL.GL_LIGHTING_BIT |
                       GL.GL_POLYGON_STIPPLE_BIT | GL.GL_LINE_BIT |
                       GL.GL_POINT_BIT);
      pGL.glDisable(GL.GL_LIGHTING);
      pGL.glDisable(GL.GL_DEPTH_TEST);
      pGL.glEnable(GL.GL_BLEND);
      pGL.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);

      pGL.glTranslated(width * 0.5, height * 0.5, 0);
      // After this the unit circle fills 90% of the width and height, leaving a 5% margin on each
      // side.
      pGL.glScaled(width * 0.45, height * 0.45, 1.0);

      pGL.glBegin(GL.GL_TRIANGLE_FAN);
      try {
        // Alpha 0.1 with the blend function below gives a faint, mostly transparent backdrop.
        applyColorAlpha(pGL, pColor1, 0.1d);
        pGL.glVertex2d(0, 0);
        applyColorAlpha(pGL, pColor2, 0.1d);
        final int numberOfSides = 32;
        // Runs to numberOfSides inclusive, so the last vertex repeats the first and the fan
        // closes.
        for (int i = 0; i <= numberOfSides; i++) {
          double angle = 2 * (i * Math.PI / numberOfSides);
          pGL.glVertex2d(Math.cos(angle), Math.sin(angle));
        }
      } finally {
        pGL.glEnd();
        pGL.glDisable(GL.GL_BLEND);

        pGL.glMatrixMode(GL.GL_PROJECTION);
        pGL.glPopMatrix();
        pGL.glMatrixMode(GL.GL_MODELVIEW);
        pGL.glPopMatrix();
        // Popped last, after the matrix pops, in reverse order of the pushes in this method.
        pGL.glPopAttrib();
      }
    }

    /**
     * Draw a box whose edges are specified by an oriented range.
     * the x axis direction is from the 0 corner to the 1 corner of the
     * range. Y is specified by the 0 to the 2 corner, Z corresponds to
     * the 0 to the 4 corner.
     * @param pGL the GL object to draw with
     * @param pBox the oriented range
     * @param pDrawMode GL drawing mode e.g. GL.GL_LINE
     * @param pYColor color to use for the y faces
     * @param pXColor color to use for the x faces
     * @param pZColor color to use for the z faces
     */
    private void drawOrientedBox(GL pGL, PAN_CtlOrientedRange pBox,
                                 int pDrawMode,
                                 Color pYColor, Color pXColor, Color pZColor) {
      try {
        // Pushed before the matrix. The finally block pops the matrix and then the attributes,
        // matching this order.
        pGL.glPushAttrib(GL.GL_ENABLE_BIT | GL.GL_POLYGON_BIT);
        pGL.glPolygonMode(GL.GL_FRONT_AND_BACK, pDrawMode);
        pGL.glMatrixMode(GL.GL_MODELVIEW);
        pGL.glPushMatrix();
        // Fill mode is lit and scaled by 0.15. Line mode is unlit, scaled by 0.155 and uses a thin
        // line.
        if (pDrawMode == GL.GL_FILL) {
          double scale = 0.15;
          pGL.glScaled(scale, scale, scale);
          pGL.glEnable(GL.GL_LIGHTING);
        } else {
          double scale = 0.155;
          pGL.glScaled(scale, scale, scale);
          pGL.glDisable(GL.GL_LIGHTING);
          pGL.glLineWidth(1.1f);
        }

        pGL.glBegin(GL.GL_QUADS);
        PAN_CtlPoint c2p = new PAN_CtlPoint();
        try {
          applyColor(pGL, pZColor);
          // Both faces of each axis are emitted as one pair: -axis first, then +axis. The points
          // returned by getAxis and getCorner are reused as output buffers for the next call, so
          // every value is read before the next call overwrites it.
          PAN_CtlPoint normal = pBox.getAxis(2, c2p).scale(-1);
          pGL.glNormal3d(normal.x, normal.y, normal.z);
          PAN_CtlPoint corner0 = pBox.getCorner(0, normal);
          pGL.glVertex3d(corner0.x, corner0.y, corner0.z);
          PAN_CtlPoint corner1 = pBox.getCorner(1, corner0);
          pGL.glVertex3d(corner1.x, corner1.y, corner1.z);
          PAN_CtlPoint corner3 = pBox.getCorner(3, corner1);
          pGL.glVertex3d(corner3.x, corner3.y, corner3.z);
          PAN_CtlPoint corner2 = pBox.getCorner(2, corner3);
          pGL.glVertex3d(corner2.x, corner2.y, corner2.z);

          normal = pBox.getAxis(2, corner2).scale(1);
          pGL.glNormal3d(normal.x, normal.y, normal.z);
          PAN_CtlPoint corner5 = pBox.getCorner(5, normal);
          pGL.glVertex3d(corner5.x, corner5.y, corner5.z);
          PAN_CtlPoint corner4 = pBox.getCorner(4, corner5);
          pGL.glVertex3d(corner4.x, corner4.y, corner4.z);
          PAN_CtlPoint corner6 = pBox.getCorner(6, corner4);
          pGL.glVertex3d(corner6.x, corner6.y, corner6.z);
          PAN_CtlPoint corner7 = pBox.getCorner(7, corner6);
          pGL.glVertex3d(corner7.x, corner7.y, corner7.z);

          applyColor(pGL, pYColor);
          normal = pBox.getAxis(1, corner7);
          pGL.glNormal3d(normal.x, normal.y, normal.z);
          PAN_CtlPoint corner2a = pBox.getCorner(2, normal);
          pGL.glVertex3d(corner2a.x, corner2a.y, corner2a.z);
          PAN_CtlPoint corner3a = pBox.getCorner(3, corner2a);
          pGL.glVertex3d(corner3a.x, corner3a.y, corner3a.z);
          PAN_CtlPoint corner7a = pBox.getCorner(7, corner3a);
          pGL.glVertex3d(corner7a.x, corner7a.y, corner7a.z);
          PAN_CtlPoint corner6a = pBox.getCorner(6, corner7a);
          pGL.glVertex3d(corner6a.x, corner6a.y, corner6a.z);

          normal = pBox.getAxis(1, corner6a).scale(-1);
          pGL.glNormal3d(normal.x, normal.y, normal.z);
          PAN_CtlPoint corner4a = pBox.getCorner(4, normal);
          pGL.glVertex3d(corner4a.x, corner4a.y, corner4a.z);
          PAN_CtlPoint corner5a = pBox.getCorner(5, corner4a);
          pGL.glVertex3d(corner5a.x, corner5a.y, corner5a.z);
          PAN_CtlPoint corner1a = pBox.getCorner(1, corner5a);
          pGL.glVertex3d(corner1a.x, corner1a.y, corner1a.z);
          PAN_CtlPoint corner0a = pBox.getCorner(0, corner1a);
          pGL.glVertex3d(corner0a.x, corner0a.y, corner0a.z);

          applyColor(pGL, pXColor);
          normal = pBox.getAxis(0, corner0a);
          pGL.glNormal3d(normal.x, normal.y, normal.z);
          PAN_CtlPoint corner1x = pBox.getCorner(1, normal);
          pGL.glVertex3d(corner1x.x, corner1x.y, corner1x.z);
          PAN_CtlPoint corner5x = pBox.getCorner(5, corner1x);
          pGL.glVertex3d(corner5x.x, corner5x.y, corner5x.z);
          PAN_CtlPoint corner7x = pBox.getCorner(7, corner5x);
          pGL.glVertex3d(corner7x.x, corner7x.y, corner7x.z);
          PAN_CtlPoint corner3x = pBox.getCorner(3, corner7x);
          pGL.glVertex3d(corner3x.x, corner3x.y, corner3x.z);

          normal = pBox.getAxis(0, corner3x).scale(-1);
          pGL.glNormal3d(normal.x, normal.y, normal.z);
          PAN_CtlPoint corner4x = pBox.getCorner(4, normal);
          pGL.glVertex3d(corner4x.x, corner4x.y, corner4x.z);
          PAN_CtlPoint corner0x = pBox.getCorner(0, corner4x);
          pGL.glVertex3d(corner0x.x, corner0x.y, corner0x.z);
          PAN_CtlPoint corner2x = pBox.getCorner(2, corner0x);
          pGL.glVertex3d(corner2x.x, corner2x.y, corner2x.z);
          PAN_CtlPoint corner6x = pBox.getCorner(6, corner2x);
          pGL.glVertex3d(corner6x.x, corner6x.y, corner6x.z);
        } finally {
          pGL.glEnd();
        }
      } finally {
        pGL.glPopMatrix();
        pGL.glPopAttrib();
      }
    }

    /**
     * Draws the axis (when the axis size has been set to zero).
     * @param pGL the GL object to draw with
     * @param pModel the model being drawn
     * @param pRotation the model rotation matrix
     * @param pView the view to draw the trihedron on
     */
    void drawSimpleAxes(GL pGL, VueModel pModel, HMatrix pRotation,
                               Rectangle pView) {
      int size = 40;


      // Get the standard axes to draw
      PAN_CtlPoint xAxis = new PAN_CtlPoint(50, 0, 0);
      PAN_CtlPoint yAxis = new PAN_CtlPoint(0, 50, 0);
      PAN_CtlPoint zAxis = new PAN_CtlPoint(0, 0, 50);

      // Get the viewport in which the trihedron will be drawn
      // Set the viewport to a square in the lower left corner
      pGL.glViewport(pView.x, pView.y, size * 3, size * 3);

      // Rotate the axes by the model rotation
      xAxis = pRotation.transform(xAxis, xAxis);
      yAxis = pRotation.transform(yAxis, yAxis);
      zAxis = pRotation.transform(zAxis, zAxis);

      pGL.glDisable(GL.GL_LIGHTING);

      // Draw the endpoints of each axis as points.
      pGL.glPointSize(4);

      pGL.glBegin(GL.GL_POINTS);
      pGL.glColor3d(1, 0, 0);
      pGL.glVertex3d(xAxis.x, xAxis.y, xAxis.z);
      pGL.glColor3d(0, 1, 0);
      pGL.glVertex3d(yAxis.x, yAxis.y, yAxis.z);
      pGL.glColor3d(1, 1, 0);
      pGL.glVertex3d(zAxis.x, zAxis.y, zAxis.z);
      pGL.glEnd();

      // Draw the axis lines

      pGL.glLineWidth(2);
      pGL.glBegin(GL.GL_LINES);
      try {
        pGL.glColor3d(1, 0, 0);
        pGL.glVertex3d(0, 0, 0);
        pGL.glVertex3d(xAxis.x, xAxis.y, xAxis.z);

        pGL.glColor3d(0, 1, 0);
        pGL.glVertex3d(0, 0, 0);
        pGL.glVertex3d(yAxis.x, yAxis.y, yAxis.z);


        pGL.glColor3d(1, 1, 0);
        pGL.glVertex3d(0, 0, 0);
        pGL.glVertex3d(zAxis.x, zAxis.y, zAxis.z);
        // Closes the axis lines. The finally block issues glEnd again after the letters.
        pGL.glEnd();

        pGL.glDisable(GL.GL_LIGHTING);

        // Draw the letters XYZ
        pGL.glLineWidth(3);
        pGL.glColor3d(1, 0, 0);
        pGL.glBegin(GL.GL_LINES);
        xAxis.scale(1.2);
        pGL.glVertex3d(xAxis.x - 4, xAxis.y - 4, xAxis.z);
        pGL.glVertex3d(xAxis.x + 4, xAxis.y + 4, xAxis.z);
        pGL.glVertex3d(xAxis.x - 4, xAxis.y + 4, xAxis.z);
        pGL.glVertex3d(xAxis.x + 4, xAxis.y - 4, xAxis.z);

        pGL.glColor3d(0, 1, 0);
        yAxis.scale(1.2);
        pGL.glVertex3d(yAxis.x, yAxis.y, yAxis.z);
        pGL.glVertex3d(yAxis.x - 4, yAxis.y + 4, yAxis.z);
        pGL.glVertex3d(yAxis.x, yAxis.y, yAxis.z);
        pGL.glVertex3d(yAxis.x + 4, yAxis.y + 4, yAxis.z);
        pGL.glVertex3d(yAxis.x, yAxis.y, yAxis.z);
        pGL.glVertex3d(yAxis.x, yAxis.y - 5, yAxis.z);

        pGL.glColor3d(1, 1, 0);
        zAxis.scale(1.2);
        pGL.glVertex3d(zAxis.x - 4, zAxis.y - 4, zAxis.z);
        pGL.glVertex3d(zAxis.x + 4, zAxis.y + 4, zAxis.z);
        pGL.glVertex3d(zAxis.x + 4, zAxis.y + 4, zAxis.z);
        pGL.glVertex3d(zAxis.x - 4, zAxis.y + 4, zAxis.z);
        pGL.glVertex3d(zAxis.x - 4, zAxis.y - 4, zAxis.z);
        pGL.glVertex3d(zAxis.x + 4, zAxis.y - 4, zAxis.z);

      } finally {
        pGL.glEnd();
      }


    }

    /**
     * Applies the specified color to the GL drawing context.
     * @param pGL the GL object to draw with
     * @param pColor the color to apply
     */
    private void applyColor(GL pGL, Color pColor) {
      // Converts the AWT 0..255 channels to GL's 0..1 range. Alpha is left unchanged.
      pGL.glColor3f(pColor.getRed() / 255f,
                      pColor.getGreen() / 255f,
                      pColor.getBlue() / 255f);
    }


    /**
     * Applies the specified color including opacity to the GL drawing context.
     * @param pGL the GL object to draw with
     * @param pColor the color to apply
     * @param pAlpha the opacity
     */
    private void applyColorAlpha(GL pGL, Color pColor, double pAlpha) {
          pGL.glColor4f(pColor.getRed() / 255f,
                      pColor.getGreen() / 255f,
                      pColor.getBlue() / 255f,
                      (float) pAlpha);
    }

    }
