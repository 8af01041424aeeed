package com.melsanor.jvue2d;

import com.melsanor.core.PAN_CtlRange;

/**
 * An entity of a 2D drawing or ECAD design (component instance, pin, net, layer...), typed by
 * its definition and carrying named attributes.
 */
public interface Vue2DEntity {
  /** The attribute's value (String, Number, Boolean, PAN_CtlPoint or an array), null when unset. */
  Object getAttribute(String name);

  /** Like getAttribute, but a value the entity does not hold is taken from its parents. */
  Object getResolvedAttribute(String name);

  /**
   * EcadModel looks an entity up by its type together with this name.
   */
  String getName();

  /** The name shown in entity tables. */
  String getDisplayName();

  /** The definition type, e.g. "Component Instance", "Pin", "Net", "LAYER". */
  String getType();

  /**
   * The page the entity lies on; entity lists count pages from 1.
   */
  int getPageNumber();

  /** The entity's extents on its page; min.x > max.x when it has no visible geometry. */
  PAN_CtlRange getExtents();

  /** The owning entity (a pin's component instance), null at the top. */
  Vue2DEntity getParent();
}
