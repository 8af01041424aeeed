package com.melsanor.jvue2d.impl;

import com.melsanor.jvue2d.Vue2DEntityDefinition;
import com.melsanor.jvue2d.Vue2DEntityDefinitionAttribute;

import java.io.DataInput;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/** An entity type and its attributes; flags 1 mixed, 2 searchable, 4 abstract. */
class EntityDefinitionImpl implements Vue2DEntityDefinition {
  private final String type;

  private final int flags;

  private final Vector attributes = new Vector();

  private EntityDefinitionImpl(String type, int flags) {
    this.type = type;
    this.flags = flags;
  }

  /**
   * Reads the definitions the server sends: int count; per definition its type, byte flags, int
   * attribute count; per attribute its name, short index, byte value tag, short flags, a
   * description and, with flag 32, the suffix. Strings are an int byte length and UTF-8 bytes.
   */
  static Vector read(DataInput in) throws IOException {
    final Vector definitions = new Vector();
    // A count of zero or less yields no definitions.
    final int count = in.readInt();
    for (int i = 0; i < count; i++) {
      // Java evaluates arguments left to right, so the type is read before the flags byte, as in
      // the stream.
      final EntityDefinitionImpl def = new EntityDefinitionImpl(StringPool.readBytes(in), in.readByte());
      final int attributes = in.readInt();
      for (int j = 0; j < attributes; j++) {
        final String name = StringPool.readBytes(in);
        // The index and value tag are skipped; entity values are decoded by the NameTable's tags
        // instead.
        in.readShort();
        in.readByte();
        final int flags = in.readShort();
        // The description is read only to move past it.
        StringPool.readBytes(in);
        // A suffix follows only when bit 32 is set; reading one otherwise would misalign every
        // later attribute.
        def.attributes.addElement(new AttributeDefinitionImpl(name, flags,
            (flags & 32) != 0 ? StringPool.readBytes(in) : null));
      }
      definitions.addElement(def);
    }
    return definitions;
  }

  public String getType() {
    return type;
  }

  public boolean isMixed() {
    return (flags & 1) != 0;
  }

  public boolean isSearchable() {
    return (flags & 2) != 0;
  }

  public boolean isAbstract() {
    return (flags & 4) != 0;
  }

  public Enumeration getAttributes() {
    return attributes.elements();
  }

  public boolean isAttributeDefined(String name) {
    for (int i = 0; i < attributes.size(); i++) {
      if (((Vue2DEntityDefinitionAttribute) attributes.elementAt(i)).getName().equals(name)) {
        return true;
      }
    }
    return false;
  }
}
