/*
 * Paints the view background in OpenGL: first a clear to a solid colour, then an optional radial
 * or linear gradient, then textured images. loadBackgroundImages reads the BkType and BkImages
 * options from the model profile, parses the image list and loads each image's bytes into a
 * texture, so it must run before drawing for any images to appear. drawBackground clears the
 * buffers, sets the viewport, picks a gradient by the background type and then draws the images.
 * Each drawing pass pushes and later restores the matrices and attributes it changes.
 */
package com.melsanor.jvue3d.gl;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.jvue3d.VueModel;
import com.melsanor.jvue3d.common.AbstractVueModel;
import com.melsanor.util.Messages;
import com.melsanor.util.Profile;

import java.awt.Color;
import java.awt.Rectangle;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.media.opengl.GL;
import javax.media.opengl.glu.GLU;

/**
 * Renders the background gradient and images.
 */
class BackgroundRenderer {
	private GLU glu = new GLU();
	/**
	 * Background type from the profile: "PLAIN" means no gradient, a leading digit means a linear
	 * gradient angle in degrees, and anything else names a radial-gradient centre.
	 */
	private String bgType = "PLAIN";
	/**
	 * BackgroundImage entries in profile order; later entries are drawn over earlier ones.
	 */
	private Vector images = new Vector();

	void loadBackgroundImages(VueModel vueModel) {
		try {
			// Cleared first so a reload replaces the old list rather than adding to it; if a later
			// step throws, the list may stay partly filled.
			images.removeAllElements();

			Profile profile = ((AbstractVueModel)vueModel).getProfile();
			bgType = profile.getString("Options", "BkType", "PLAIN");

			TextureLoader textureLoader = new TextureLoader();

			// BkImages is a semicolon-separated list of file,alignment,scale entries; an empty
			// string yields no images.
			String bgImageFn = profile.getString("Options", "BkImages", "");
			parseImages(bgImageFn, images);
			for (int i = 0; i < images.size(); i++) {
				// Each image is loaded in its own try, so one missing resource only leaves that
				// entry's texture null, and drawImage then skips it.
				try {
					BackgroundImage image = (BackgroundImage)images.elementAt(i);
					byte imgBytes[] = ((AbstractVueModel)vueModel).getResourceData(image.getFileName());
					InputStream imgStream = new ByteArrayInputStream(imgBytes);
					image.setTexture(textureLoader.loadTexture(imgStream));
				}
				catch (Exception e) {
					Messages.debugMsg("BkImage not found!" + e);
				}
			}
		}
		catch (Exception e) {
			Messages.debugMsg("Failed to load BkImages!" + e);
		}
	}

	void drawBackground(GL gl, Color bkColor, Color bkColorEnd, Rectangle rect) {
		Color bkDraw = bkColor;
		if (bkDraw != null) {
			// Colour channels are mapped from 0..255 to 0..1; with no colour the clear falls back
			// to a dark blue.
			gl.glClearColor(bkDraw.getRed()/255f, bkDraw.getGreen()/255f, bkDraw.getBlue()/255f, 0f);
		}
		else {
			gl.glClearColor(0f, 0f, 0.5f, 0f);
		}
		gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT | GL.GL_STENCIL_BUFFER_BIT);

		// setup viewport
		gl.glViewport(rect.x, rect.y, rect.width, rect.height);

		// A gradient is drawn only for a non-PLAIN type with a colour. With no end colour the
		// start colour is split, e.g. (100,100,100) becomes a lighter start (146,146,146) and a
		// darker end (30,30,30).
		if (isFancyType(bgType) && bkColor != null && rect != null) {
			if (bkColorEnd == null) {
				bkColorEnd = darken(bkColor, 0.3);
				bkColor = lighten(bkColor, 0.3);
			}
			drawBackgroundMode(gl, bkColor, bkColorEnd, bgType, rect);
		}
		// Images are drawn after the gradient so they lie on top of it.
		drawAllImages(gl, rect.width, rect.height);
	}

	/**
	 * Sets up a pixel-space orthographic projection (origin bottom-left, y up) with lighting and
	 * depth testing off. It then dispatches on the type: a leading decimal digit selects the
	 * linear gradient and anything else the radial one. The finally block pops both matrices and
	 * the attributes even if drawing throws.
	 */
	void drawBackgroundMode(GL gl, Color color1, Color color2, String type, Rectangle rect) {
		double width = rect.width;
		double height = rect.height;

		// push projection matrix
		gl.glMatrixMode(GL.GL_MODELVIEW);
		gl.glPushMatrix();
		gl.glLoadIdentity();
		gl.glMatrixMode(GL.GL_PROJECTION);
		gl.glPushMatrix();
		gl.glLoadIdentity();
		glu.gluOrtho2D(0, width, 0, height);

		// push attributes
		gl.glPushAttrib(3414);

		gl.glDisable(GL.GL_LIGHTING);
		gl.glShadeModel(GL.GL_SMOOTH);
		gl.glDisable(GL.GL_DEPTH_TEST);

		try {
			if (Character.digit(type.charAt(0), 10) < 0) {
				drawRadialGradient(gl, color1, color2, type, rect);
			} else {
				drawLinearGradient(gl, color1, color2, type, rect);
			}
		}
		finally {
			//pop attributes
			gl.glMatrixMode(GL.GL_PROJECTION);
			gl.glPopMatrix();
			gl.glMatrixMode(GL.GL_MODELVIEW);
			gl.glPopMatrix();
			gl.glPopAttrib();
		}
	}

	/**
	 * Draws a 32-segment triangle fan, color1 at the centre fading to color2 at the rim, scaled so
	 * the circle covers the whole viewport from the chosen centre.
	 */
	void drawRadialGradient(GL gl, Color color1, Color color2, String type, Rectangle rect) {
		double width = rect.width;
		double height = rect.height;
		double x = width/2;
		double y = height/2;
		// The default centre is the middle, with radius half the diagonal so the circle reaches
		// every corner; e.g. 800x600 gives centre (400,300) and radius 500. Unknown type names
		// keep this default.
		double radius = Math.sqrt(width*width + height*height)*0.5;

		if ("LEFT".equalsIgnoreCase(type)) {
			x = 0;
			// From the middle of the left edge, the farthest corners are the full width across and
			// half the height up or down.
			radius = Math.sqrt(width*width + y*y);
		}
		else if ("RIGHT".equalsIgnoreCase(type)) {
			x = width;
			radius = Math.sqrt(width*width + y*y);
		}
		else if ("TOP".equalsIgnoreCase(type)) {
			y = height;
			radius = Math.sqrt(x*x + height*height);
		}
		else if ("BOTTOM".equalsIgnoreCase(type)) {
			y = 0;
			radius = Math.sqrt(x*x + height*height);
		}
		else if ("TOP_RIGHT".equalsIgnoreCase(type)) {
			x = width;
			y = height;
			// From a corner, the opposite corner is a full diagonal away.
			radius = Math.sqrt(width*width + height*height);
		}
		else if ("TOP_LEFT".equalsIgnoreCase(type)) {
			x = 0;
			y = height;
			radius = Math.sqrt(width*width + height*height);
		}
		else if ("BOTTOM_RIGHT".equalsIgnoreCase(type)) {
			x = width;
			y = 0;
			radius = Math.sqrt(width*width + height*height);
		}
		else if ("BOTTOM_LEFT".equalsIgnoreCase(type)) {
			x = 0;
			y = 0;
			radius = Math.sqrt(width*width + height*height);
		}
		gl.glTranslated(x, y, 0);
		// The 1% margin exceeds the 32-gon's inset of about 0.5%, so the straight chords still
		// reach past the farthest corner.
		radius *= 1.01;
		gl.glScaled(radius, radius, 1);
		gl.glBegin(GL.GL_TRIANGLE_FAN);
		try {
			// center is color1
			setGlColor(gl, color1);
			gl.glVertex2d(0, 0);
			// outer edge is color2
			setGlColor(gl, color2);
			int nSeg = 32;
			// i runs to nSeg inclusive so the last vertex repeats the first and closes the fan.
			for (int i = 0; i <= nSeg; i++) {
				double t = 2 * (Math.PI * i / nSeg);
				gl.glVertex2d(Math.cos(t), Math.sin(t));
			}
		}
		finally {
			gl.glEnd();
		}
	}

	/**
	 * Draws the viewport as one quad whose corner colours come from projecting each corner onto a
	 * direction built from the angle in type (degrees, plus 180). The corner with the smallest
	 * projection gets color1 and the largest gets color2. For example, angle 0 gives direction
	 * (-1,0), so the right corners (projection -width) take color1 and the left ones take color2.
	 */
	void drawLinearGradient(GL gl, Color color1, Color color2, String type, Rectangle rect) {
		double width = rect.width;
		double height = rect.height;

		gl.glBegin(GL.GL_QUADS);
		try {
			// direction vector from the angle
			double theta = (Math.PI / 180) * (new Double(type).doubleValue() + 180);
			PAN_CtlPoint vec = new PAN_CtlPoint(Math.cos(theta), Math.sin(theta));

			// project corners onto direction vector
			double[] d = new double[4];
			PAN_CtlPoint[] corner = new PAN_CtlPoint[4];
			corner[0] = new PAN_CtlPoint(0, 0);
			corner[1] = new PAN_CtlPoint(width, 0);
			corner[2] = new PAN_CtlPoint(width,height);
			corner[3] = new PAN_CtlPoint(0, height);

			// find first1 and last1 and d[first1], d[last1]
			int first1 = -1, last1 = -1;
			double dFirst1 = 0, dLast1 = 0;
			for (int i = 0; i<4; i++) {
				d[i] = vec.dot(corner[i]);
				// The strict comparisons keep the earliest corner on ties.
				if (first1<0 || d[i]<dFirst1) {
					first1 = i;
					dFirst1 = d[i];
				}
				if (last1<0 || d[i]>dLast1) {
					last1 = i;
					dLast1 = d[i];
				}
			}

			// draw quad, t=0 for first1 vertex, t=1 for last1 vertex
			double delta = dLast1-dFirst1;
			for (int i = 0; i<4; i++) {
				double t;
				if (i==first1)
					t = 0;
				else if (i==last1)
					t = 1;
				else
					t = (delta == 0) ? 0 : (d[i]-dFirst1)/delta;
				setGradientColor(gl, color1, color2, (float)t);
				gl.glVertex2d(corner[i].x, corner[i].y);
			}
		}
		finally {
			gl.glEnd();
		}
	}

	/**
	 * Draws every image in list order inside the same pixel-space projection setup as the
	 * gradient, and restores matrices and attributes afterwards; with no images it changes no GL
	 * state.
	 */
	void drawAllImages(GL gl, int width, int height) {
		if (images.size() == 0) {
			return;
		}

		// push projection matrix
		gl.glMatrixMode(GL.GL_MODELVIEW);
		gl.glPushMatrix();
		gl.glLoadIdentity();
		gl.glMatrixMode(GL.GL_PROJECTION);
		gl.glPushMatrix();
		gl.glLoadIdentity();
		glu.gluOrtho2D(0, width, 0, height);

		// push attributes
		gl.glPushAttrib(3414);

		gl.glDisable(GL.GL_LIGHTING);
		gl.glDisable(GL.GL_DEPTH_TEST);

		try {
			for (int i = 0; i < images.size(); i++) {
				drawImage(gl, (BackgroundImage)images.elementAt(i), width, height);
			}
		}
		finally {
			//pop attributes
			gl.glMatrixMode(GL.GL_PROJECTION);
			gl.glPopMatrix();
			gl.glMatrixMode(GL.GL_MODELVIEW);
			gl.glPopMatrix();
			gl.glPopAttrib();
		}
	}

	/**
	 * Works out the image's on-screen size from its scale mode and its position from its
	 * alignment, then draws it as one blended, textured quad. Entries whose texture failed to load
	 * are skipped.
	 */
	void drawImage(GL gl, BackgroundImage image, int width, int height) {
		Texture texture = image.getTexture();
		if (texture == null) {
			return;
		}

		// Unscaled images keep the texture's own size.
		int nativeWidth = texture.getScaledWidth();
		int nativeHeight = texture.getScaledHeight();
		int scaledWidth = nativeWidth;
		int scaledHeight = nativeHeight;
		if (image.isScaled()) {
			// Ratios are height over width. For example, a 400x200 image (0.5) in an 800x600 view
			// (0.75): UNIFORM fits the width and gives 800x400, while UNIFORM_TO_FILL fits the
			// height and gives 1200x600, overflowing the view.
			double scaledRatio = (double)nativeHeight/nativeWidth;
			double viewRatio = (double)height/width;
			switch (image.getScaleMode()) {
				case BackgroundImage.MODE_FILL:
					scaledWidth = width;
					scaledHeight = height;
					break;
				case BackgroundImage.MODE_UNIFORM:
					if (scaledRatio < viewRatio) {
						scaledWidth = width;
						scaledHeight = (int)(scaledWidth * scaledRatio);
					} else if (scaledRatio > viewRatio) {
						scaledHeight = height;
						scaledWidth = (int)(scaledHeight / scaledRatio);
					} else {
						scaledWidth = width;
						scaledHeight = height;
					}
					break;
				case BackgroundImage.MODE_UNIFORM_TO_FILL:
					if (scaledRatio > viewRatio) {
						scaledWidth = width;
						scaledHeight = (int)(scaledWidth * scaledRatio);
					} else if (scaledRatio < viewRatio) {
						scaledHeight = height;
						scaledWidth = (int)(scaledHeight / scaledRatio);
					} else {
						scaledWidth = width;
						scaledHeight = height;
					}
					break;
				case BackgroundImage.MODE_NONE:
				default:
					scaledWidth = width;
					scaledHeight = height;
					break;
			}
		}

		// Any alignment not matched below, including null and BOTTOM_LEFT, keeps the image at the
		// bottom-left origin; halves use integer division, so odd sizes can shift the centre by a
		// pixel.
		int x = 0;
		int y = 0;
		String alignment = image.getAlignment();
		if ("CENTER".equalsIgnoreCase(alignment)) {
			x = (width/2) - (scaledWidth/2);
			y = (height/2) - (scaledHeight/2);
		}
		else if ("LEFT".equalsIgnoreCase(alignment)) {
			x = 0;
			y = (height/2) - (scaledHeight/2);
		}
		else if ("RIGHT".equalsIgnoreCase(alignment)) {
			x = width - scaledWidth;
			y = (height/2) - (scaledHeight/2);
		}
		else if ("TOP".equalsIgnoreCase(alignment)) {
			x = (width/2) - (scaledWidth/2);
			y = height - scaledHeight;
		}
		else if ("BOTTOM".equalsIgnoreCase(alignment)) {
			x = (width/2) - (scaledWidth/2);
			y = 0;
		}
		else if ("TOP_RIGHT".equalsIgnoreCase(alignment)) {
			x = width - scaledWidth;
			y = height - scaledHeight;
		}
		else if ("TOP_LEFT".equalsIgnoreCase(alignment)) {
			x = 0;
			y = height - scaledHeight;
		}
		else if ("BOTTOM_RIGHT".equalsIgnoreCase(alignment)) {
			x = width - scaledWidth;
			y = 0;
		}

		// The image pass has its own attribute push so the blending and texturing set here do not
		// carry over to the next image.
		gl.glPushAttrib(GL.GL_DEPTH_BUFFER_BIT
				| GL.GL_TEXTURE_BIT | GL.GL_ENABLE_BIT);

		gl.glEnable(GL.GL_BLEND);
		gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);
		gl.glDisable(GL.GL_LIGHTING);
		gl.glDisable(GL.GL_DEPTH_TEST);
		// Depth writes are turned off as well as the depth test, so the images leave the depth
		// buffer as it was cleared.
		gl.glDepthMask(false);

		try {
			// An opaque white vertex colour lets the texture's own colours and alpha drive the
			// blend.
			setGlColorAlpha(gl, Color.white, 1.0);
			gl.glEnable(GL.GL_TEXTURE_2D);
			// Textures are uploaded lazily on first draw, while a context is current; an id of 0
			// is treated as not yet uploaded.
			if (texture.getTextureId() == 0)
				texture.uploadTexture(gl, true);
			gl.glBindTexture(GL.GL_TEXTURE_2D, texture.getTextureId());
			gl.glBegin(GL.GL_QUADS);
			try {
				// Texture coordinate (0,0) is mapped to the quad's bottom-left corner.
				gl.glTexCoord2f(0, 0);
				gl.glVertex2d(x, y);
				gl.glTexCoord2f(1, 0);
				gl.glVertex2d(x+scaledWidth, y);
				gl.glTexCoord2f(1, 1);
				gl.glVertex2d(x+scaledWidth, y+scaledHeight);
				gl.glTexCoord2f(0, 1);
				gl.glVertex2d(x, y+scaledHeight);
			} finally {
				gl.glEnd();
			}
		}
		finally {
			gl.glPopAttrib();
			gl.glBindTexture(GL.GL_TEXTURE_2D, 0);
			gl.glDisable(GL.GL_BLEND);
		}
	}

	/**
	 * Moves each channel toward 255 by the fraction; a fraction within 0..1 keeps the results
	 * within 0..255.
	 */
	private Color lighten(Color color, double fraction) {
		int r = color.getRed();
		int g = color.getGreen();
		int b = color.getBlue();

		return new Color((int)(r + ((255 - r) * fraction)),
				(int)(g + ((255 - g) * fraction)),
				(int)(b + ((255 - b) * fraction)));
	}

	/**
	 * Multiplies each channel by the given factor, e.g. 0.3 turns 200 into 60; the max with 0 only
	 * matters for a negative factor.
	 */
	private Color darken(Color color, double alpha) {
		return new Color(Math.max((int)(color.getRed() * alpha), 0),
				Math.max((int)(color.getGreen() * alpha), 0),
				Math.max((int)(color.getBlue() * alpha), 0));
	}

	private void setGlColor(GL gl, Color color) {
		gl.glColor3f(color.getRed()/255f, color.getGreen()/255f, color.getBlue()/255f);
	}

	private void setGlColorAlpha(GL gl, Color color, double alpha) {
		gl.glColor4f(color.getRed()/255f, color.getGreen()/255f, color.getBlue()/255f, (float)alpha);
	}

	/**
	 * Linear blend: t=0 gives color1, t=1 gives color2, and 0.5 gives the midpoint, e.g. red
	 * values 0 and 200 give 100/255.
	 */
	private void setGradientColor(GL gl, Color color1, Color color2, float t) {
		// t is in [0,1]
		float s = 1-t;
		float red = (color1.getRed() * s + color2.getRed() * t) / 255f;
		float grn = (color1.getGreen() * s + color2.getGreen() * t) / 255f;
		float blu = (color1.getBlue() * s + color2.getBlue() * t) / 255f;
		gl.glColor3f(red, grn, blu);
	}

	/**
	 * A null type or PLAIN in any letter case means no gradient.
	 */
	private boolean isFancyType(String type) {
		return type != null && !"PLAIN".equalsIgnoreCase(type);
	}

	/**
	 * Each semicolon-separated token becomes one entry; StringTokenizer returns no empty tokens,
	 * so ";;" adds nothing.
	 */
	private void parseImages(String str, Vector resVector) {
		StringTokenizer st = new StringTokenizer(str, ";");
		while (st.hasMoreTokens()) {
			resVector.addElement(parseImage(st.nextToken()));
		}
	}

	/**
	 * Parses "file,alignment,scale". Missing fields stay null or MODE_NONE, an unknown scale word
	 * gives MODE_NONE, and a bare "true" means UNIFORM_TO_FILL. Only the whole entry is trimmed,
	 * so spaces around commas stay in the fields.
	 */
	private BackgroundImage parseImage(String str) {
		StringTokenizer st = new StringTokenizer(str.trim(), ",");
		String file = null;
		if (st.hasMoreTokens()) {
			file = st.nextToken();
		}
		String align = null;
		if (st.hasMoreTokens()) {
			align = st.nextToken();
		}
		int scaleMode = BackgroundImage.MODE_NONE;
		if (st.hasMoreTokens()) {
			String tok = st.nextToken();
			if (tok.equalsIgnoreCase("true")) {
				scaleMode = BackgroundImage.MODE_UNIFORM_TO_FILL;
			}
			else if (tok.equalsIgnoreCase("UNIFORM")) {
				scaleMode = BackgroundImage.MODE_UNIFORM;
			}
			else if (tok.equalsIgnoreCase("UNIFORM_TO_FILL")) {
				scaleMode = BackgroundImage.MODE_UNIFORM_TO_FILL;
			}
			else if (tok.equalsIgnoreCase("FILL")) {
				scaleMode = BackgroundImage.MODE_FILL;
			}
		}

		return new BackgroundImage(this, file, align, scaleMode);
	}

}
