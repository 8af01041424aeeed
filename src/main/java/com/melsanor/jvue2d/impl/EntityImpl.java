package com.melsanor.jvue2d.impl;

import com.melsanor.core.EntityListData;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.io.ConvertedInputStream;
import com.melsanor.jvue2d.Vue2DEntity;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/** An entity of an entity list; its attributes stay in the list's property blocks. */
class EntityImpl implements Vue2DEntity {
  private final EcadModel model;

  private final String type;

  private final String name;

  private final String parentType;

  private final String parentName;

  private final int page;

  private final PAN_CtlRange extents;

  private final NameTable names;

  /** Set once the list's property blocks are read. */
  private PropertyValue values;

  /** Type index << 24 | index among the entities of the type (util.EntityHandle). */
  final int handle;

  private EntityImpl(EcadModel model, String type, NameTable names, ConvertedInputStream in)
      throws IOException {
    this.model = model;
    this.type = type;
    this.names = names;
    // These reads follow the record layout; reordering them would misread this entity and every
    // one after it.
    name = StringPool.readBytes(in);
    parentType = StringPool.readBytes(in);
    parentName = StringPool.readBytes(in);
    page = in.readInt();
    // Read in stream order: min x, min y, max x, max y.
    extents = new PAN_CtlRange(in.readDouble(), in.readDouble(), in.readDouble(), in.readDouble());
    // Handles are assigned in read order, so entities must be built in list order for the index to
    // match their place in the registry.
    handle = model.nextHandle(type);
  }

  /**
   * Adds the entities of a part of a list (named by their type) to the model. Data,
   * little-endian: the NameTable; int count; per entity its name, parent type and parent name
   * ("" for none), int page (from 1), extents min x, min y, max x, max y; an int block offset per
   * entity; int length and the property blocks (PropertyStore).
   */
  static void read(EcadModel model, EntityListData part) throws IOException {
    // A part without data adds nothing.
    if (part.getData() == null) {
      return;
    }
    final ConvertedInputStream in =
        new ConvertedInputStream(new ByteArrayInputStream(part.getData()), true);
    final NameTable names = new NameTable(in);
    // All entity records come before the offsets, so every entity is built before its property
    // block is located.
    final EntityImpl[] entities = new EntityImpl[in.readInt()];
    for (int i = 0; i < entities.length; i++) {
      entities[i] = new EntityImpl(model, part.getListName(), names, in);
    }
    final int[] offsets = new int[entities.length];
    for (int i = 0; i < offsets.length; i++) {
      offsets[i] = in.readInt();
    }
    final byte[] blocks = new byte[in.readInt()];
    in.readFully(blocks);
    final PropertyStore store = new PropertyStore(blocks, offsets, true);
    for (int i = 0; i < entities.length; i++) {
      // Entity i reads block i; getAttribute needs these values, so entities are registered only
      // after this.
      entities[i].values = new PropertyValue(i, store);
      model.addEntity(entities[i]);
    }
  }

  public Object getAttribute(String name) {
    return values.lookup(name, names);
  }

  public Object getResolvedAttribute(String name) {
    final Object value = getAttribute(name);
    final Vue2DEntity parent = getParent();
    // Walks up the parents until one holds a value; a value unset all the way to the top stays
    // null.
    return value != null || parent == null ? value : parent.getResolvedAttribute(name);
  }

  public String getName() {
    return name;
  }

  public String getDisplayName() {
    return name;
  }

  public String getType() {
    return type;
  }

  public int getPageNumber() {
    return page;
  }

  public PAN_CtlRange getExtents() {
    return extents;
  }

  /** The same entity of the list read again, as when the page is fetched again to show a highlight. */
  public boolean equals(Object o) {
    // Handles restart in each model, so an entity read again equals its first read; type, name and
    // page must match as well.
    return o instanceof EntityImpl && ((EntityImpl) o).handle == handle && ((EntityImpl) o).type.equals(type)
        && ((EntityImpl) o).name.equals(name) && ((EntityImpl) o).page == page;
  }

  public int hashCode() {
    // Consistent with equals, which requires equal handles.
    return handle;
  }

  public Vue2DEntity getParent() {
    // The parent is looked up by type and name on every call, so it resolves only once the parent
    // is in the model. An empty parent type means there is no parent.
    return parentType.length() == 0 ? null : model.getEntity(parentType, parentName);
  }
}
