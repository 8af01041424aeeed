package com.melsanor.jvue2d;

import java.util.Enumeration;

/**
 * The designs of an ECAD document and their pages, reference designators, nets and gates.
 */
public interface EDADesignInfo {
  /** The Design of each design. */
  Enumeration getDesigns();

  /** One design: its board pages and schematic pages. */
  interface Design {
    /**
     * The design's name.
     */
    String getName();

    /**
     * The numbers of the design's schematic pages; the board pages come from getPCBPage and
     * getPCB3DPage.
     */
    int[] getSchematicPages();

    /** The PCB page, -1 when the design has none. */
    int getPCBPage();

    /** The 3D PCB page, -1 when the design has none. */
    int getPCB3DPage();

    /** Its reference designators (impl.RefDesEntry). */
    Enumeration getRefDeses();

    /** Its nets (impl.NetEntry). */
    Enumeration getNets();
  }

  /** One gate of a reference designator: its pins and the schematic page it is drawn on. */
  interface Gate {
    String getName();

    /**
     * The names of the gate's pins.
     */
    String[] getPins();

    int getPage();
  }
}
