package com.melsanor.jvue3d.gl;

import com.melsanor.core.PAN_CtlPoint;

/** A class for storing light source diffuse, ambient and specular colors
 *  and light source position, in an OpenGL-ready format.
 */
class LightSource {
  // colors and position as RGBA float arrays
  private float []diffuseColor = null;
  private float []ambientColor = null;
  private float []specularColor = null;
  private float []position = null;

  /**
   * Create a light source for the given direction, with a light color and
   * a specular color, both as RGB values.
   * If specularColorRGB is zero, the light color is used instead.
   */
  LightSource(PAN_CtlPoint direction, int colorRGB, int specularColorRGB)
       throws IllegalArgumentException
  {
    setDiffuseColor (colorRGB); // apply to ambient
    // A specular value of 0 means "use the light color", so pure black cannot be set as the
    // specular color.
    setSpecularColor (specularColorRGB==0 ? colorRGB : specularColorRGB);
    setPosition (direction);
  }

  void setDiffuseColor(int colorRGB) throws IllegalArgumentException {
    diffuseColor = GLConversions.rgbToRgbaFloats(colorRGB, 1.0);
    
    // ambient is a dim fraction of the diffuse color
    ambientColor = new float[] {
        diffuseColor[0]/50f,
        diffuseColor[1]/50f,
        diffuseColor[2]/50f,
        1f
    };
  }

  float[] getAmbientColor() {
    return ambientColor;
  }

  float[] getDiffuseColor() {
    return diffuseColor;
  }

  void setSpecularColor(int colorRGB) throws IllegalArgumentException {
    specularColor = GLConversions.rgbToRgbaFloats(colorRGB, 1.0);
  }

  float[] getSpecularColor() {
    return specularColor;
  }

  void setPosition(PAN_CtlPoint inDirection) throws IllegalArgumentException {
    // A null direction is allowed here. A near-zero direction is rejected because it cannot define
    // a light direction.
    if (inDirection != null && inDirection.norm() < 1e-9)
      throw (new IllegalArgumentException("invalid light direction"));
    // w = 0 makes GL treat the light as directional, placed at infinity along the given direction.
    position = GLConversions.positionToRgbaFloats(inDirection, 0.);
  }

  float[] getPosition() {
    return position;
  }
}
