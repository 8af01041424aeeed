/*
 * Renders the light-setup preview for SMVueLightDialog in OpenGL and turns mouse input on the
 * dialog's canvas into edits of its light profile. init sets fixed GL state once. display rereads
 * the profile on every frame: it configures one GL light per profile light, draws a flattened
 * shaded sphere lit by them, then draws an unlit marker sphere at each light. Mouse handlers map
 * the pointer onto a sphere with toSpherePoint and pick a light with nearestLightIndex; presses
 * select it, drags move it, and double clicks ask the dialog to choose its color. The selection
 * itself is kept by the dialog, not here.
 */
package com.melsanor.smaction.dialogs;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.gui.CPopupMenu;
import com.melsanor.util.Messages;
import com.melsanor.util.Util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.media.opengl.GL;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLEventListener;
import javax.media.opengl.glu.GLU;
import javax.media.opengl.glu.GLUquadric;

final class LightInputListener implements GLEventListener, MouseListener, MouseMotionListener
{
	/**
	 * Maps profile light slot i to GL light i; the table has eight entries, so a light index of 8
	 * or more falls outside it.
	 */
	private final int[] lightIndices;
	private final double sphereRadius;
	private final double auxRadius;
	/**
	 * Used both as the radius of each drawn light marker and as the largest pointer-to-light
	 * distance that nearestLightIndex counts as a hit.
	 */
	private final double markerRadius;
	/**
	 * Scales profile positions into GL light and marker positions, and is the smallest radius
	 * toSpherePoint divides by.
	 */
	private final double projectionRadius;
	private final SMVueLightDialog dialog;

	LightInputListener(SMVueLightDialog dialog)
	{
		this.dialog = dialog;

		lightIndices = new int[] {
			GL.GL_LIGHT0, GL.GL_LIGHT1, GL.GL_LIGHT2, GL.GL_LIGHT3,
			GL.GL_LIGHT4, GL.GL_LIGHT5, GL.GL_LIGHT6, GL.GL_LIGHT7 };

		sphereRadius = 0.85;
		auxRadius = 0.65;
		markerRadius = 0.065;
		projectionRadius = 0.9;
	}

	// *************************************************************************
	// ************************************** Implementation of GLEventListener
	// *************************************************************************

	public void init(GLAutoDrawable drawable)
	{
		GL gl = drawable.getGL();

		gl.glEnable(GL.GL_DEPTH_TEST);

		// Two-sided lighting with GL_NORMALIZE keeps shading correct on both faces and under the
		// non-uniform z scale applied in display.
		gl.glLightModelf(GL.GL_LIGHT_MODEL_TWO_SIDE, 1.0f);
		gl.glEnable(GL.GL_NORMALIZE);
		gl.glDisable(GL.GL_CULL_FACE);

		float[] white = {1.0f, 1.0f, 1.0f, 1.0f};

		float[] shininess = {1.0f, 1.0f, 1.0f, 1.0f};

		// With GL_COLOR_MATERIAL on, later glColor calls set the material color, so the sphere
		// tint and marker colors in display take effect.
		gl.glEnable(GL.GL_COLOR_MATERIAL);
		gl.glMaterialfv(GL.GL_FRONT_AND_BACK, GL.GL_AMBIENT, white, 0);
		gl.glMaterialfv(GL.GL_FRONT_AND_BACK, GL.GL_DIFFUSE, shininess, 0);
	}

	public void display(GLAutoDrawable drawable)
	{
		GL gl = drawable.getGL();

		gl.glClearColor(0.204f, 0.808f, 0.937f, 0f);
		gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);

		// The global ambient follows the profile's ambient intensity on all three channels and is
		// reread each frame, so a change shows on the next repaint.
		float background = (float) dialog.getLightProfile().getAmbientIntensity();
		float[] ambient = {background, background, background, 1f};
		gl.glLightModelfv(GL.GL_LIGHT_MODEL_AMBIENT, ambient, 0);

		// Translate the view frustum back for projection.
		gl.glMatrixMode(GL.GL_MODELVIEW);
		gl.glPushMatrix();

		try
		{
			gl.glLoadIdentity();
			gl.glTranslated(0, 0, -5.0);

			gl.glMatrixMode(GL.GL_PROJECTION);
			gl.glPushMatrix();

			try
			{
				gl.glLoadIdentity();
				// The eye sits 5 units in front of the origin and the depth range runs from 4 to
				// 6, so a sphere of radius 0.85 (spanning depths 4.15 to 5.85) fits without
				// clipping.
				gl.glFrustum(-1.0, 1.0, -1.0, 1.0, 4.0, 6.0);

				// Set light properties.
				for (int i = 0; i < dialog.getLightProfile().getMaxLightCount(); i++)
				{
					gl.glDisable(lightIndices[i]);
				}

				for (int i = 0; i < dialog.getLightProfile().getLightCount(); i++)
				{
					try
					{
						gl.glLightfv(lightIndices[i], GL.GL_DIFFUSE,
							colorToFloats(dialog.getLightProfile().getColor(i)), 0);

						gl.glLightfv(lightIndices[i], GL.GL_POSITION,
							positionToFloats(dialog.getLightProfile().getPosition(i)), 0);

						gl.glEnable(lightIndices[i]);
					}
					catch (RuntimeException e)
					{
						Messages.debugMsg(
							"Bad settings for light" + i);
					}
				}

				gl.glEnable(GL.GL_LIGHTING);
				gl.glEnable(GL.GL_POLYGON_SMOOTH);

				gl.glEnable(GL.GL_CULL_FACE);
				gl.glEnable(GL.GL_AUTO_NORMAL);

				gl.glColor3f(0.813f, 0.8196f, 0.952f);

				GLUquadric quadric =
					dialog.glu.gluNewQuadric();

				try
				{
					dialog.glu.gluQuadricDrawStyle(quadric,
						GLU.GLU_FILL);
					dialog.glu.gluQuadricOrientation(quadric,
						GLU.GLU_OUTSIDE);

					// Draw a flattened sphere.
					gl.glMatrixMode(GL.GL_MODELVIEW);
					// Scales z only, flattening the sphere along the view axis while x and y keep
					// the radius sphereRadius.
					gl.glScaled(1.0, 1.0, 0.7647058823529412);
					dialog.glu.gluSphere(quadric,
						sphereRadius, 25, 25);
				}
				finally
				{
					dialog.glu.gluDeleteQuadric(quadric);
				}
			}
			finally
			{
				// Drawing switched the mode to modelview, so this pop restores the modelview
				// matrix and the outer finally restores the projection matrix.
				gl.glPopMatrix();
			}
		}
		finally
		{
			gl.glMatrixMode(GL.GL_PROJECTION);
			gl.glPopMatrix();
		}

		// Draw the light icons.
		gl.glDisable(GL.GL_LIGHTING);
		// The markers are drawn with lighting off, so each one shows its light's color unshaded;
		// all of them share one quadric.
		GLUquadric quadric = dialog.glu.gluNewQuadric();

		try
		{
			dialog.glu.gluQuadricDrawStyle(quadric, GLU.GLU_FILL);
			dialog.glu.gluQuadricNormals(quadric, GLU.GLU_SMOOTH);

			for (int i = 0; i < dialog.getLightProfile().getLightCount(); i++)
			{
				gl.glPushMatrix();

				try
				{
					PAN_CtlPoint position = dialog.getLightProfile().getPosition(i);

					// Retrieve the position and draw a sphere there.
					position = (PAN_CtlPoint)position.clone();
					// Scaling is applied to the clone, not to the point the profile returned; the
					// marker then goes to (x, y, -z), so a light at (0, 0, 1) is drawn at (0, 0,
					// -0.9).
					position.scale(projectionRadius);

					gl.glTranslated(position.x, position.y, -position.z);
					gl.glColor4fv(colorToFloats(
						dialog.getLightProfile().getColor(i)), 0);
					dialog.glu.gluQuadricOrientation(quadric,
						GLU.GLU_OUTSIDE);
					dialog.glu.gluQuadricNormals(quadric, GLU.GLU_FLAT);
					dialog.glu.gluSphere(quadric, markerRadius, 10, 10);
				}
				catch (RuntimeException re)
				{
				}
				finally
				{
					// The pop undoes this marker's translation even when drawing it failed, and a
					// failure skips only that one marker.
					gl.glPopMatrix();
				}
			}
		}
		finally
		{
			dialog.glu.gluDeleteQuadric(quadric);
		}
	}

	public void reshape(GLAutoDrawable drawable,
		int x, int y, int width, int height)
	{
	}
	
	public void displayChanged(GLAutoDrawable drawable,
		boolean modeChanged, boolean deviceChanged)
	{
	}

	// *************************************************************************
	// *************************************** Implementation of MouseListener
	// *************************************************************************

	public void mousePressed(MouseEvent me)
	{
		// Only canvas events act; the press selects the nearest light, or -1 when none lies within
		// markerRadius.
		if (me.getSource() == dialog.canvas)
		{
			dialog.selectIndex(nearestLightIndex(
				toSpherePoint(me.getPoint())));

			// isPopupTrigger is set on press on some platforms and on release on others, so both
			// handlers check it.
			if (me.isPopupTrigger())
			{
				CPopupMenu popup = dialog.selectPopupMenu(me.getPoint());
				dialog.showPopup(popup, me.getPoint());
			}
		}
	}

	public void mouseDragged(MouseEvent me)
	{
		if (me.getSource() == dialog.canvas
			&& Util.isLeftButtonPressed(me) &&
			dialog.getSelectedIndex() >= 0)
		{
			// Dragging moves the selected light.
			dialog.getLightProfile().setLightPosition(
				dialog.getSelectedIndex(), toSpherePoint(me.getPoint()));
		}

		// Runs on every drag event, including those that moved nothing.
		dialog.applyToAction();
	}

	public void mouseReleased(MouseEvent me)
	{
		if (me.getSource() == dialog.canvas)
		{
			if (me.isPopupTrigger())
			{
				CPopupMenu popup = dialog.selectPopupMenu(me.getPoint());
				dialog.showPopup(popup, me.getPoint());
			}
			else if (Util.isLeftButtonPressed(me))
			{
				// A release that is not a popup trigger and passes the left-button test clears the
				// selection.
				dialog.selectIndex(-1);
			}
		}
	}

	public void mouseClicked(MouseEvent me)
	{
		if (me.getSource() == dialog.canvas)
		{
			if (Util.isLeftButtonPressed(me) && me.getClickCount() == 2)
			{
				// The index can be -1 when no marker is under the pointer, and it is passed to
				// chooseColor as it is.
				dialog.chooseColor(nearestLightIndex(
					toSpherePoint(me.getPoint())));

				dialog.applyToAction();
			}
		}
	}

	public void mouseMoved(MouseEvent me)
	{
	}

	public void mouseEntered(MouseEvent me)
	{
	}

	public void mouseExited(MouseEvent me)
	{
	}

	// *************************************************************************
	// ********************************************************* Light Sphere
	// *************************************************************************

	// Find the light icon nearest the mouse pointer.
	private int nearestLightIndex(PAN_CtlPoint spherePt)
	{
		// The limit starts at markerRadius and drops to the norm of each hit, so the closest light
		// wins; because the test uses <=, a later light at an equal distance replaces an earlier
		// one.
		int index = -1;
		double nearestCount = markerRadius;
		PAN_CtlPoint ptDiff = new PAN_CtlPoint();

		for (int i = 0; i < dialog.getLightProfile().getActiveCount(); i++)
		{
			ptDiff.setPoint(spherePt);
			ptDiff.subtract(dialog.getLightProfile().getPosition(i));

			double distanceSquared = ptDiff.norm();

			if (distanceSquared <= nearestCount)
			{
				index = i;
				nearestCount = distanceSquared;
			}
		}

		return index;
	}

	private final PAN_CtlPoint toSpherePoint(Point mousePoint)
	{
		Component canvas = (Component)dialog.canvas;

		// Normalize to [-1, 1]
		Dimension size = canvas.getSize();
		// For a 200x200 canvas and pointer (150, 50): x = y = 0.5, radius 0.707, length = max(0.9,
		// 0.707) = 0.9, z² = 0.81 - 0.5 = 0.31, which gives about (0.556, 0.556, 0.619), a unit
		// vector; a corner pointer gives z = 0.
		double x = 2.0*mousePoint.x/size.width - 1.0;
		double y = 1.0 - 2.0*mousePoint.y/size.height;

		// And lie on a unit sphere.
		final double length = Math.max(projectionRadius,
			Math.sqrt(x*x + y*y));

		double zSquared = length*length - (x*x + y*y);

		// Guards against a tiny negative value from rounding when the pointer lies at or beyond
		// projectionRadius, where length equals the radius.
		if (zSquared < 0.0) zSquared = 0.0;

		x /= length;
		y /= length;

		final double z = Math.sqrt(zSquared) / length;

		return new PAN_CtlPoint(x, y, z);
	}

	// Converts from hexadecimal color to GL color.
	private final float[] colorToFloats(int color)
		throws RuntimeException
	{
		if (Util.isRGB(color))
		{
			Color cc = new Color(color);
			// Multiplying by 0.003921569 (1/255) maps each 0–255 channel to 0–1, so 255 gives 1.0
			// and 128 about 0.502; alpha is always 1.
			final float r = 0.003921569f*cc.getRed();
			final float g = 0.003921569f*cc.getGreen();
			final float b = 0.003921569f*cc.getBlue();
			return new float[] {r, g, b, 1.0f};
		}

		// Thrown when Util.isRGB rejects the value; display catches it per light.
		throw new RuntimeException();
	}

	// Converts from light portion positions to GL vectors.
	private final float[] positionToFloats(PAN_CtlPoint pt)
		throws RuntimeException
	{
		if (pt != null)
		{
			// With w = 1 the GL light is positional; the coordinates are scaled by
			// projectionRadius, so (0, 0, 1) becomes (0, 0, 0.9, 1).
			return new float[] {(float)(projectionRadius*pt.x),
				(float)(projectionRadius*pt.y),
				(float)(projectionRadius*pt.z), 1.0f};
		}

		throw new RuntimeException();
	}

	/**
	 * Lets other classes in the package, such as MenuActionListener, map a screen point onto the
	 * sphere using this listener's dialog canvas.
	 */
	static PAN_CtlPoint spherePointOf(LightInputListener listener, Point mousePoint)
	{
		return listener.toSpherePoint(mousePoint);
	}
}
