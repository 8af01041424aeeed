package com.melsanor.jvue2d.impl;

import com.melsanor.io.ConvertedInputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A reference designator of a design and its gates. Data: int gate count; per gate an int name
 * index, an int page, an int pin count and that many pin name indices (indices into the pool).
 */
public class RefDesEntry {
  private final String name;

  private final Vector gates = new Vector();

  RefDesEntry(StringPool stringPool, String name, byte[] data, boolean isLittleEndian)
      throws IOException {
    this.name = name;
    final ConvertedInputStream in =
        new ConvertedInputStream(new ByteArrayInputStream(data), isLittleEndian);
    // A count of zero or less reads no gates; each gate adds one GateInfoImpl, in stream order.
    final int count = in.readInt();
    for (int i = 0; i < count; i++) {
      final String gateName = StringPool.readString(stringPool, in);
      final int page = in.readInt();
      final int pinCount = in.readInt();
      // Each pin index takes four bytes, so more pins than data.length / 4 cannot fit: 40 bytes
      // allow at most 10. The check runs before the array is allocated.
      if (pinCount < 0 || pinCount > data.length / 4) {
        throw new IOException("Invalid pin count " + pinCount);
      }
      final String[] pins = new String[pinCount];
      for (int j = 0; j < pinCount; j++) {
        pins[j] = StringPool.readString(stringPool, in);
      }
      gates.addElement(new GateInfoImpl(stringPool, gateName, pins, page));
    }
  }

  public String getName() {
    return name;
  }

  /** The EDADesignInfo.Gate of each gate. */
  public Enumeration getGates() {
    return gates.elements();
  }
}
