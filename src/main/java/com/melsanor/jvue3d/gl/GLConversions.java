package com.melsanor.jvue3d.gl;

import com.melsanor.core.HMatrix;
import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.util.Util;

import java.awt.Color;

import javax.media.opengl.GL;

/**
 * Provides methods for converting JVue types (colors, positions, matrices and
 * light indices) to OpenGL types (float and double arrays, integer tags).<br>
 * 
 * <p>OpenGL requires colors and positions to be packed in arrays of float or
 * double numbers.
 */

public class GLConversions {
    /**
     * Converts a color object to an array of red-green-blue-alpha floats. <br>
     *
     * @param color the Color object.
     * @param alpha the transparency, must be in the interval between 0 and 1
     *
     * @return the rgba color array, which has four floats - red, green, blue values
     * in order and transparency.
     *
     * @exception IllegalArgumentException exception thrown if transparency is
     * less than 0 or greater than 1, or if color is null.
     */
    public static final float[] colorToRgbaFloats(Color color, double alpha)
        throws IllegalArgumentException {
        // Check for invalid arguments
        if ((color == null) || (alpha < 0) || (alpha > 1)) {
            // The message names the color when both checks fail, because the color check is tested
            // first.
            throw new IllegalArgumentException("Invalid " +
                ((color == null) ? "color object" : "transparency"));
        }

        // Convert the color components to floats
        float Red = color.getRed() / 255f;
        float Green = color.getGreen() / 255f;
        float Blue = color.getBlue() / 255f;

        // Create an array of four floats that represents an rgba color
        float[] rgb_array = { Red, Green, Blue, (float) alpha };

        return rgb_array;
    }

    /**
     * Converts a color as an RGB code value to an array of red-green-blue-alpha floats. <br>
     * For example,
     *
     * <pre>
     * <code>
     *	 float[] rgba =
     *		 GLConversions.rgbToRgbaFloats (rgbCode, transparency);
     * </code>
     * </pre>
     *
     * @param rgbCode the RGB code of a Color object.
     * @param alpha the transparency, must be in the interval between 0 and 1
     *
     * @return the rgbFloats color array, which has four floats - red, green, blue values
     * in order and transparency.
     *
     * @exception IllegalArgumentException exception thrown if transparency is
     * less than 0 or greater than 1, or if the RGB code is invalid.
     */
    public static final float[] rgbToRgbaFloats(int rgbCode, double alpha)
        throws IllegalArgumentException {
        // Check that the rgb code is in range
        if (!(Util.isRGB(rgbCode))) {
            throw new IllegalArgumentException("Invalid RGB code");
        }

        // The alpha range is still checked by colorToRgbaFloats, so an invalid alpha also throws.
        return colorToRgbaFloats(new Color(rgbCode), alpha);
    }

    /**
     * Converts a color object to an array of red-green-blue floats. <br>
     *
     * @param color the Color object.
     *
     * @return the rgbFloats color array, which has three floats - red, green, blue values
     * in order.
     *
     * @exception IllegalArgumentException exception thrown if color is null.
     */
    public static final float[] colorToRgbFloats(Color color)
        throws IllegalArgumentException {
        // Check for invalid arguments
        if (color == null) {
            throw new IllegalArgumentException("Invalid color object");
        }

        // Convert the color components to floats
        float Red = color.getRed() / 255f;
        float Green = color.getGreen() / 255f;
        float Blue = color.getBlue() / 255f;

        // Create an array of three floats that represents an rgb color
        float[] rgb_array = { Red, Green, Blue };

        return rgb_array;
    }

    /**
     * Converts a color as an RGB code value to an array of red-green-blue floats. <br>
     * For example,
     *
     * <pre>
     * <code>
     *	 float[] rgb =
     *		 GLConversions.rgbToRgbFloats (rgbCode);
     * </code>
     * </pre>
     *
     * @param rgbCode the RGB code of a Color object.
     *
     * @return the rgbFloats color array, which has three floats - red, green, blue values
     * in order.
     *
     * @exception IllegalArgumentException exception thrown if the RGB code is 
     * invalid.
     */
    public static final float[] rgbToRgbFloats(int rgbCode)
        throws IllegalArgumentException {
        // Check that the rgb code is in range
        if (!(Util.isRGB(rgbCode))) {
            throw new IllegalArgumentException("Invalid RGB code");
        }

        return colorToRgbFloats(new Color(rgbCode));
    }

    /**
     * Converts a PAN_CtlPoint object to an array of x-y-z-"alpha" floats. <br>
     * For example,
     *
     * <pre>
     * <code>
     *	 float[] position = GLConversions.positionToRgbaFloats
     *	    (vertex, transparency);
     * </code>
     * </pre>
     *
     * @param vertex the position, must not be null.
     * @param alpha the value stored as the fourth component.
     *
     * @return the position array, which has four floats - x, y, z coordinates
     * in order and the alpha value
     *
     * @exception IllegalArgumentException exception thrown if vertex is null.
     */
    public static final float[] positionToRgbaFloats(PAN_CtlPoint vertex,
        double alpha) throws IllegalArgumentException {
        // Check that the PAN_CtlPoint vertex is valid
        if (vertex == null) {
            throw new IllegalArgumentException("Invalid position");
        }

        // The coordinates are cast from double to float, so precision beyond float is lost.
        float[] p = {
            (float) vertex.x, (float) vertex.y, (float) vertex.z, (float) alpha
        };

        return p;
    }

    /**
     * Converts a PAN_CtlPoint object to an array of x-y-z floats. <br>
     * For example,
     *
     * <pre>
     * <code>
     *	 float[] position = GLConversions.positionToFloats
     *	    (vertex);
     * </code>
     * </pre>
     *
     * @param vertex the position, must not be null.
     *
     * @return the position array, which has three floats - x, y, z coordinates
     * in order
     *
     * @exception IllegalArgumentException exception thrown if vertex is null.
     */
    public static final float[] positionToFloats(PAN_CtlPoint vertex)
        throws IllegalArgumentException {
        // Check that the PAN_CtlPoint vertex is valid
        if (vertex == null) {
            throw new IllegalArgumentException("Invalid position");
        }

        float[] p = { (float) vertex.x, (float) vertex.y, (float) vertex.z };

        return p;
    }

    /**
     * Converts a transformation matrix to a double[16] array to be used by GL
     * functions that require transformations as a 16-element array. <br>
     *
     * <p><TABLE CELLPADDING=5 BORDER=1>
     *	<THEAD>
     *	<TR>
     *	    <TD><B><DIV ALIGN=CENTER>q11</DIV></B></TD>
     *	    <TD><B><DIV ALIGN=CENTER>q12</DIV></B></TD>
     *	    <TD><B><DIV ALIGN=CENTER>q13</DIV></B></TD>
     *	    <TD><B><DIV ALIGN=CENTER>q14</DIV></B></TD>
     *	</TR>
     *	</THEAD>
     *	<TR>
     *	<TD><DIV ALIGN=LEFT>q21</DIV></TD>
     *	<TD><DIV ALIGN=LEFT>q22</DIV></TD>
     *	<TD><DIV ALIGN=LEFT>q23</DIV></TD>
     *	<TD><DIV ALIGN=LEFT>q24</DIV></TD>
     *	</TR>
     *	<TR>
     *	<TD><DIV ALIGN=LEFT>q31</DIV></TD>
     *	<TD><DIV ALIGN=LEFT>q32</DIV></TD>
     *	<TD><DIV ALIGN=LEFT>q33</DIV></TD>
     *	<TD><DIV ALIGN=LEFT>q34</DIV></TD>
     *	</TR>
     *	<TR>
     *	<TD><DIV ALIGN=LEFT>q41</DIV></TD>
     *	<TD><DIV ALIGN=LEFT>q42</DIV></TD>
     *	<TD><DIV ALIGN=LEFT>q43</DIV></TD>
     *	<TD><DIV ALIGN=LEFT>q44</DIV></TD>
     *	</TR>
     *	</TABLE>
     * <p>
     *
     * For example,
     * <pre>
     * <code>
     *	double[] m_array =
     *	   GLConversions.matrixToArray (m);
     *	   gl.glMultMatrixd (m_array,0);
     * </code>
     * </pre>
     *
     * @param m the transformation matrix to convert.
     *
     * @return the m_array double[16] array to be passed to GL functions, where the matrix
     * elements have been placed in column-major order (first four elements
     * correspond to first column of the matrix and so on).
     *
     * @exception IllegalArgumentException exception thrown if the matrix is null.
     */
    public static final double[] matrixToArray(HMatrix m)
        throws IllegalArgumentException {
        // Check that the matrix is valid
        if (m == null) {
            throw new IllegalArgumentException("Invalid transformation");
        }

        double[] m_array = new double[16]; // matrix to be constructed

        // Transfer the matrix elements to m_array in column-major format
        for (int i = 0; i < (4); i++) {
            for (int j = 0; j < (4); j++) {
                m_array[i + (4 * j)] = m.getElement(i, j);
            }
        }

        return m_array;
    }

    /**
     * Converts a transformation matrix to a double[16] array to be used by GL
     * functions that require transformations as a 16-element array. <br>
     *
     * <p><TABLE CELLPADDING=5 BORDER=1>
     *	<THEAD>
     *	<TR>
     *	    <TD><B><DIV ALIGN=CENTER>q11</DIV></B></TD>
     *	    <TD><B><DIV ALIGN=CENTER>q12</DIV></B></TD>
     *	    <TD><B><DIV ALIGN=CENTER>q13</DIV></B></TD>
     *	    <TD><B><DIV ALIGN=CENTER>q14</DIV></B></TD>
     *	</TR>
     *	</THEAD>
     *	<TR>
     *	<TD><DIV ALIGN=LEFT>q21</DIV></TD>
     *	<TD><DIV ALIGN=LEFT>q22</DIV></TD>
     *	<TD><DIV ALIGN=LEFT>q23</DIV></TD>
     *	<TD><DIV ALIGN=LEFT>q24</DIV></TD>
     *	</TR>
     *	<TR>
     *	<TD><DIV ALIGN=LEFT>q31</DIV></TD>
     *	<TD><DIV ALIGN=LEFT>q32</DIV></TD>
     *	<TD><DIV ALIGN=LEFT>q33</DIV></TD>
     *	<TD><DIV ALIGN=LEFT>q34</DIV></TD>
     *	</TR>
     *	<TR>
     *	<TD><DIV ALIGN=LEFT>q41</DIV></TD>
     *	<TD><DIV ALIGN=LEFT>q42</DIV></TD>
     *	<TD><DIV ALIGN=LEFT>q43</DIV></TD>
     *	<TD><DIV ALIGN=LEFT>q44</DIV></TD>
     *	</TR>
     *	</TABLE>
     * <p>
     *
     * For example,
     * <pre>
     * <code>
     *	double[] m_array =
     *	   GLConversions.matrixToArrayInto (m, null);
     *	   gl.glMultMatrixd (m_array,0);
     * </code>
     * </pre>
     *
     * @param m the transformation matrix to convert.
     * @param transformation, a double[16] array to be filled (can be null).
     *
     * @return the m_array double[16] array to be passed to GL functions, where the matrix
     * elements have been placed in column-major order (first four elements
     * correspond to first column of the matrix and so on).
     *
     * @exception IllegalArgumentException exception thrown if the matrix is null.
     */
    public static final double[] matrixToArrayInto(HMatrix m,
        double[] transformation) throws IllegalArgumentException {
        // Check that the matrix is valid
        if (m == null) {
            throw new IllegalArgumentException("Invalid transformation");
        }

        // Allocate a new array if none was supplied
        if (transformation == null) {
            // A caller-supplied array is filled in place and returned, so reusing one array avoids
            // an allocation per call. It must have at least 16 elements.
            transformation = new double[16];
        }

        // Transfer the matrix elements to m_array in column-major format
        for (int i = 0; i < (4); i++) {
            for (int j = 0; j < (4); j++) {
                transformation[i + (4 * j)] = m.getElement(i, j);
            }
        }

        return transformation;
    }

    /**
     * Maps indices 0 to 7 onto consecutive GL light enums, and rejects any other index, including
     * negative ones.
     */
    public static final int lightIndexToGl(int jvueIndex)
        throws IllegalArgumentException {
        // 0 to 7 corresponds to GL_LIGHT0 to GL_LIGHT7
        if ((jvueIndex >= 0) && (jvueIndex < 8)) {
            // This relies on GL_LIGHT0 to GL_LIGHT7 having consecutive values, which the OpenGL
            // headers define.
            return GL.GL_LIGHT0 + jvueIndex;
        } else {
            throw new IllegalArgumentException("Not supported light index " + jvueIndex);
        }
    }
}
