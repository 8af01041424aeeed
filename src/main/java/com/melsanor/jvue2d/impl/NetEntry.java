package com.melsanor.jvue2d.impl;

import com.melsanor.io.ConvertedInputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * A net of a design and the schematic pages it runs on. Data: int page count, then the pages.
 */
public class NetEntry {
  private final String name;

  private final int[] pages;

  NetEntry(StringPool stringPool, String name, byte[] data, boolean isLittleEndian)
      throws IOException {
    this.name = name;
    final ConvertedInputStream in =
        new ConvertedInputStream(new ByteArrayInputStream(data), isLittleEndian);
    final int count = in.readInt();
    // Each page takes 4 bytes, so a count above data.length / 4 cannot be in the data; e.g. 12
    // bytes allow at most 3.
    if (count < 0 || count > data.length / 4) {
      throw new IOException("Invalid page count " + count);
    }
    pages = new int[count];
    for (int i = 0; i < count; i++) {
      pages[i] = in.readInt();
    }
  }

  public String getName() {
    return name;
  }

  public int[] getPages() {
    return pages;
  }
}
