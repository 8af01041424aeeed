package com.melsanor.markupbean.convert;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.io.ConvertedInputStream;
import com.melsanor.markupbean.MarkupFileInformation;

import java.io.IOException;
import java.util.Vector;

/**
 * Header object containing info found in a Digital Annotation File Header
 * record.
 */
public class MarkupHeader extends MarkupFileInformation implements Convertible {

  /** min point of view (DAF coordinates). */
  private PAN_CtlPoint minPoint = null;

  /** max point of view (DAF coordinates). */
  private PAN_CtlPoint maxPoint = null;

  /** view titles. */
  private Vector titles = null;

  /** view description. */
  private Vector descriptions = null;

  /**
   * @return get view extents (DAF coordinates).
   */
  public PAN_CtlRange getExtents() {
    // A new range object is built on every call from the current min and max points; before
    // readFrom both are null.
    return new PAN_CtlRange(minPoint, maxPoint);
  }

  /**
   * Read info from input stream.
   */
  public void readFrom(ConvertedInputStream in, FormatConverter conv)
      throws IOException {

    // Fields are read in the fixed record order of the header; reordering any read shifts every
    // later field and corrupts the rest of the header.
    minPoint = conv.readPoint(in);
    maxPoint = conv.readPoint(in);
    // Calibration and rotation are read straight from the stream as doubles, while points, strings
    // and the type go through the converter.
    calibration = in.readDouble();

    // titles
    titles = conv.readStrings(in, 12, true);

    // descriptions
    descriptions = conv.readStrings(in, 24, true);

    // type
    type = conv.readInt(in);

    // offset
    offset = conv.readPoint(in);

    // scale
    scale = conv.readPoint(in);

    // dpi
    dpi = conv.readPoint(in);

    rotation = in.readDouble();

    // defaultView
    defaultView = in.readShort();
  }

  /**
   * Make a string array from a Vector.
   * 
   * @param v string vector
   * @return string array
   */
  public String[] toStringArray(Vector v) {
    String[] list = new String[v.size()];
    for (int i = 0; i < v.size(); i++) {
      // Each element must be a String or the cast throws ClassCastException; a null vector, as
      // before readFrom, throws NullPointerException.
      list[i] = new String((String) v.elementAt(i));
    }

    return list;
  }

  /**
   * @return view titles.
   */
  public String[] getTitles() {
    // Returns a fresh array each call, so callers can modify it without touching the stored
    // titles.
    return toStringArray(titles);
  }

  /**
   * @return view descriptions.
   */
  public String[] getDescriptions() {
    return toStringArray(descriptions);
  }

  /**
   * Dump info to console.
   */
  public void dump() {
    System.out.println("Extents");
    System.out.println("min   =" + minPoint);
    System.out.println("max   =" + maxPoint);
    System.out.println("cal   =" + calibration);
    System.out.println("Title");
    // Assumes readFrom has run; otherwise titles and descriptions are null and this loop throws.
    for (int i = 0; i < titles.size(); i++) {
      System.out.println(titles.elementAt(i));
    }
    System.out.println("Description");
    for (int i = 0; i < descriptions.size(); i++) {
      System.out.println(descriptions.elementAt(i));
    }
    // Type is printed in hex, for example 255 prints as "ff".
    System.out.println("type    =" + Integer.toHexString(type));
    System.out.println("Offset  =" + offset);
    System.out.println("scale   =" + scale);
    System.out.println("dpi     =" + dpi);
    System.out.println("rotation=" + rotation);
    System.out.println("def view=" + defaultView);
  }
}
