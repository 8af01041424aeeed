package com.melsanor.geom3d.mesh;

import com.melsanor.core.PAN_CtlPoint;

import java.io.Serializable;

/**
 * This class provides spherical coordinate encoding/decoding functionality.
 */
class SphereCodec implements Serializable
{

  /**
   * Creates sphere encoding object with the default code length (18 b)
   */
  SphereCodec()
  {
    this(DEFAULT_CODE_LENGTH);
  }

  /**
   * Creates sphere encoding object with specified code length
   * 
   * @param length
   *          code length (min:8 b, max:32 b)
   * @exception IllegalArgumentException
   *              if code length is out of range 8..32 or is odd
   */

  SphereCodec(int length) throws IllegalArgumentException
  {
    if (length < MIN_CODE_LENGTH || length > MAX_CODE_LENGTH)
      throw new IllegalArgumentException("Code length out of range: Should be between " + MIN_CODE_LENGTH + " and " + MAX_CODE_LENGTH);
    if (length % 2 != 0)
      throw new IllegalArgumentException("Code length should be even");

    codeLength = length;

    // Takes 6 bits for the flags and halves the rest. For the default of 18 bits this gives shift
    // 6 and 64 grid steps per side.
    shiftBits = length / 2 - 3;

    int side = getSideCount();

    cosTable = new double[side];
    sinTable = new double[side];
    xFactors = new double[side];
    yFactors = new double[side];

    // The angles run from 0 up to just under MAX_ANGLE, which is atan(sqrt(2)/2), about 35.26
    // degrees.
    for (int i = 0; i < side; i++)
    {
      // Calculate spherical coordinate angles
      double theta = MAX_ANGLE * i / side;
      double phi = MAX_ANGLE - theta;

      // Precompute trigonometric and other required
      // parametric functions for faster processing
      cosTable[i] = Math.cos(theta);
      sinTable[i] = Math.sin(theta);

      // Calculate parametric coefficients for x-coordinate
      xFactors[i] = Math.sqrt(Math.cos(2.0 * phi)) / Math.cos(phi);

      // Calculate parametric coefficients for z-coordinate
      yFactors[i] = Math.tan(phi);
    }
  }

  /**
   * Gets length of the encoded triangle vertex in bits.
   * 
   * @return code length
   */
  int getCodeLength()
  {
    return codeLength;
  }

  /**
   * Gets the number of sides of the sphere octants
   */
  private final int getSideCount()
  {
    return 1 << getShift();
  }

  /*
   * Gets mask for the current tessellation.
   */
  private final int getMask()
  {
    return getSideCount() - 1;
  }

  /*
   * Gets shift parameter for the current tesselation.
   */
  private final int getShift()
  {
    return this.shiftBits;
  }

  /*
   * Masks index value to get value in the range of current tesselation.
   */
  private final int maskIndex(int index)
  {
    return index & getMask();
  }

  /*
   * Masks index value to get last 'shift bits' of it.
   */
  private final int maskLow(int index)
  {
    return maskIndex(index);
  }

  /*
   * Gets first 'shift bits' of index value.
   */
  private final int maskHigh(int index)
  {
    return maskIndex(index >>> getShift());
  }

  final private byte extractByte(int index)
  {
    // Returns the flag bits above the two indices, cut to a byte.
    return (byte) (index >>> 2 * getShift());
  }

  // Decodes vertex coordinates from a spherical code into pntNew,
  // which is created when null.
  final PAN_CtlPoint decodePoint(int sphCode, PAN_CtlPoint pntNew)
  {
    int mask = getMask();
    int shift = getShift();
    int shift2 = 2 * shift;

    // Non shifted codes (0 through getSideCount)
    int i = sphCode & mask;
    // Indices i and j are the low and the next shiftBits bits; the remaining high bits are the
    // swap and negate flags.
    int j = (sphCode >>> shift) & mask;
    // Swap and negate flags
    int s = sphCode >>> shift2;

    double x, y, z;

    // When both indices are the last grid step, the code stands for the corner point (1,0,0), not
    // a table value.
    if (i != j || i + 1 != getSideCount())
    {
      pntNew = computePoint(i, j, pntNew);
    }
    else
    {
      if (pntNew == null)
        pntNew = new PAN_CtlPoint(1.0, 0.0, 0.0);
      else
        pntNew.setPoint(1.0, 0.0, 0.0);
    }

    x = pntNew.x;
    y = pntNew.y;
    z = pntNew.z;

    // Swap axis if specified in the shifted code
    if ((s & SWAP_XZ) != 0)
    {
      double t = z;
      z = x;
      x = t;
    }
    if ((s & SWAP_YZ) != 0)
    {
      double t = y;
      y = z;
      z = t;
    }
    if ((s & SWAP_XY) != 0)
    {
      double t = x;
      x = y;
      y = t;
    }

    // Invert axis if specified in the shifted code
    if ((s & NEGATE_Z) != 0)
      z = -z;
    if ((s & NEGATE_Y) != 0)
      y = -y;
    if ((s & NEGATE_X) != 0)
      x = -x;

    pntNew.setPoint(x, y, z);

    return pntNew;
  }

  /*
   * Gets size of the tessellation tables for the current resolution of this encoder
   */
  int getTableSize()
  {
    // << binds weaker than *, so this is 48 << 2*shift. For shift 6 that is 48 * 4096 = 196608.
    return 6 * SWAP_XY << 2 * getShift();
  }

  /*
   * Computes first point of the triangle by multiplying factors from tables of functions
   */
  private final PAN_CtlPoint computePoint(int i, int j, PAN_CtlPoint pntNew)
  {
    // Calculate x and z coordinates
    if (pntNew == null)
      pntNew = new PAN_CtlPoint(cosTable[i] * xFactors[j], sinTable[i], cosTable[i] * yFactors[j]);
    else
      pntNew.setPoint(cosTable[i] * xFactors[j], sinTable[i], cosTable[i] * yFactors[j]);
    return pntNew;
  }

  /**
   * Clears tesselation tables to save memory.
   */
  public void clearTables()
  {
    xFactors = null;
    yFactors = null;
    cosTable = null;
    sinTable = null;
  }

  private static final int NEGATE_X = 0x01;
  private static final int NEGATE_Y = 0x02;
  private static final int NEGATE_Z = 0x04;
  private static final int SWAP_XY = 0x08;
  private static final int SWAP_YZ = 0x10;
  private static final int SWAP_XZ = 0x20;

  // Range of the code length (8..32 b)
  private static final int MIN_CODE_LENGTH = 8;
  private static final int MAX_CODE_LENGTH = 32;

  // Constants for computing trigonometric constants
  private static final double MAX_ANGLE = Math.atan(Math.sqrt(2.0) / 2.0);

  // Default length of coded point in bits.
  static final int DEFAULT_CODE_LENGTH = 18;

  double[] xFactors = null;
  double[] yFactors = null;
  double[] cosTable = null;
  double[] sinTable = null;

  // Number of bits in code.
  private int codeLength = 0;
  private int spareBits = 0;

  // Shift parameter, which size is codeLength/2-3.
  private int shiftBits = 0;

  private int lastIndex = -1;

}
