/*
 * Holds one design's page numbers, reference designators and nets, filled from a binary stream by
 * read and then exposed through getters. read parses the page header, then a table of names and
 * byte lengths for every refdes and net, then the data blocks in that same order. Each block is
 * wrapped in a RefDesEntry or NetEntry that shares the string pool and the byte-order flag. The
 * design name is kept as a string-pool index and resolved on every getName call.
 */
package com.melsanor.jvue2d.impl;

import com.melsanor.jvue2d.EDADesignInfo;

import java.io.DataInput;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class DesignInfoImpl implements EDADesignInfo.Design {
  private int[] schematicPages;
  private int pcbPage;
  private int pcb3dPage;
  private final Vector refDeses;
  private final Vector nets;
  private int nameIndex;
  private final StringPool stringPool;

  DesignInfoImpl(StringPool stringPool, int nameIndex) {
    this.stringPool = stringPool;
    refDeses = new Vector();
    nets = new Vector();
    this.nameIndex = nameIndex;
  }

  /**
   * A second call skips the page header, because schematicPages is already set, and appends
   * further entries to the existing refdes and net lists.
   */
  void read(DataInput in, boolean isLittleEndian) throws IOException {
    // Read the design info
    if (schematicPages == null) {
      pcbPage = in.readShort();
      // Page numbers of zero or below become -1, so callers test one sentinel; for example, a
      // stored 0 reads back as -1.
      if (pcbPage <= 0) {
        pcbPage = -1;
      }

      pcb3dPage = in.readShort();
      if (pcb3dPage <= 0) {
        pcb3dPage = -1;
      }

      final int numSchematicPages = in.readShort();
      if (numSchematicPages < 0) {
        throw new IOException("Invalid schematic page count " + numSchematicPages);
      }
      schematicPages = new int[numSchematicPages];
      for (int i = 0; i < schematicPages.length; i++) {
        schematicPages[i] = in.readShort();
      }

    }
    // Read the refdes and net counts, names and data lengths
    final int numRefDeses = in.readInt();
    int numNets = in.readInt();
    if (numRefDeses < 0 || numNets < 0) {
      throw new IOException("Invalid refdes or net count");
    }

    // Names and lengths are buffered first because the whole table precedes the data blocks in the
    // stream; the i-th length pairs with the i-th block read below.
    Vector refdesNames = new Vector();
    Vector refdesLengths = new Vector();

    for (int i = 0; i < numRefDeses; i++) {
      refdesNames.addElement(StringPool.readString(stringPool, in));
      refdesLengths.addElement(new Integer(in.readInt()));
    }

    Vector netNames = new Vector();
    Vector netLengths = new Vector();

    for (int i = 0; i < numNets; i++) {
      netNames.addElement(StringPool.readString(stringPool, in));
      netLengths.addElement(new Integer(in.readInt()));
    }

    // Now read the refdes and net data
    for (int i = 0; i < numRefDeses; i++) {
      final byte[] data = readBytes(in, ((Integer) refdesLengths.elementAt(i)).intValue());

      refDeses.addElement(new RefDesEntry(stringPool, (String) refdesNames.elementAt(i), data,
          isLittleEndian));
    }
    for (int i = 0; i < numNets; i++) {
      final byte[] data = readBytes(in, ((Integer) netLengths.elementAt(i)).intValue());

      nets.addElement(new NetEntry(stringPool, (String) netNames.elementAt(i), data,
          isLittleEndian));
    }
  }

  /**
   * Reads exactly length bytes, starting with at most 8192 and at most doubling per pass, so a
   * huge bogus length fails at end of stream before it is allocated. For example, length 20000
   * reads 8192, then 8192 (16384), then 3616; length 0 returns an empty array.
   */
  private static byte[] readBytes(DataInput in, int length) throws IOException {
    if (length < 0) {
      throw new IOException("Invalid data length " + length);
    }
    byte[] buf = new byte[Math.min(length, 8192)];
    in.readFully(buf);
    while (buf.length < length) {
      final byte[] chunk = new byte[(int) Math.min((long) length - buf.length, (long) buf.length)];
      in.readFully(chunk);
      final byte[] grown = new byte[buf.length + chunk.length];
      System.arraycopy(buf, 0, grown, 0, buf.length);
      System.arraycopy(chunk, 0, grown, buf.length, chunk.length);
      buf = grown;
    }
    return buf;
  }

  public String getName() {
    return stringPool.getString(nameIndex);
  }

  /**
   * Returns the stored array itself, so caller changes show up here; it is null until read has run
   * once.
   */
  public int[] getSchematicPages() {
    return schematicPages;
  }

  public int getPCBPage() {
    return pcbPage;
  }

  public int getPCB3DPage() {
    return pcb3dPage;
  }

  public Enumeration getRefDeses() {
    return refDeses.elements();
  }

  public Enumeration getNets() {
    return nets.elements();
  }
}
