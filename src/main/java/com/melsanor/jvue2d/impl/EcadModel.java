package com.melsanor.jvue2d.impl;

import com.melsanor.core.DRCRequest;
import com.melsanor.core.EntityListData;
import com.melsanor.core.LayerSet;
import com.melsanor.core.PAN_LAYER;
import com.melsanor.core.TaskResults;
import com.melsanor.io.ConvertedInputStream;
import com.melsanor.job.TaskProgressListener;
import com.melsanor.jvue2d.Vue2DEntity;
import com.melsanor.jvue2d.Vue2DEntityDefinition;
import com.melsanor.jvue2d.Vue2DEntityDefinitionAttribute;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The entities of an ECAD page, read from its entity definitions and its entity lists (one list
 * per type), with what the client computes from them: the bill of materials, the layer sets and
 * the design rule check.
 */
public class EcadModel extends EntityRegistry {
  /**
   * Definition types in read order; a type's place here becomes the top byte of its entities'
   * handles.
   */
  private final Vector types = new Vector();

  private final Hashtable definitions = new Hashtable();

  /** "type\nname" -> entity. */
  private final Hashtable byName = new Hashtable();

  /** Type -> number of its entities so far. */
  private final Hashtable counts = new Hashtable();

  /** No entities. */
  public EcadModel() {
  }

  /** Takes the definitions as fileGetEntityDefinitions sends them (little-endian); null for none. */
  public EcadModel(byte[] definitionData) throws IOException {
    // No definitions leave the model empty.
    if (definitionData == null) {
      return;
    }
    // The server data is little-endian, hence true.
    final Vector read = EntityDefinitionImpl.read(
        new ConvertedInputStream(new ByteArrayInputStream(definitionData), true));
    for (int i = 0; i < read.size(); i++) {
      final Vue2DEntityDefinition def = (Vue2DEntityDefinition) read.elementAt(i);
      types.addElement(def.getType());
      definitions.put(def.getType(), def);
      // Registered in the same order as types, so the type index in a handle names the same
      // definition in both.
      addDefinition(def);
    }
  }

  /** The defined types, in the order of the definitions (each names its entity list). */
  public Vector getTypes() {
    return types;
  }

  /** Adds the entities of a part of an entity list. */
  public void addList(EntityListData part) throws IOException {
    EntityImpl.read(this, part);
  }

  public void addEntity(Vue2DEntity entity) {
    super.addEntity(entity);
    // A later entity with the same type and name replaces the earlier one in this lookup, but both
    // stay in the registry.
    byName.put(entity.getType() + "\n" + entity.getName(), entity);
  }

  /** The handle of the next entity of the type. */
  int nextHandle(String type) {
    // Counts are kept per type in read order, so the index is the entity's place among the
    // entities of its type.
    final Integer count = (Integer) counts.get(type);
    final int index = count == null ? 0 : count.intValue();
    counts.put(type, new Integer(index + 1));
    // For example, the third entity of the second type gets 1 << 24 | 2 = 16777218. The index only
    // fits the low 24 bits up to 16777215. A type without a definition gives -1, which sets every
    // upper bit.
    return types.indexOf(type) << 24 | index;
  }

  /** The entity's handle (its records on the page carry it), -1 for one not read here. */
  public static int getHandle(Vue2DEntity entity) {
    return entity instanceof EntityImpl ? ((EntityImpl) entity).handle : -1;
  }

  public Vue2DEntityDefinition getEntityDefinition(String type) {
    return (Vue2DEntityDefinition) definitions.get(type);
  }

  /** The entity of that type and name, or null. */
  public Vue2DEntity getEntity(String type, String name) {
    return (Vue2DEntity) byName.get(type + "\n" + name);
  }

  /** The entities of the type, in list order. */
  public Vector getEntities(String type) {
    // Scans every entity on each call, so the cost grows with the whole model.
    final Vector all = getEntities(this);
    final Vector found = new Vector();
    for (int i = 0; i < all.size(); i++) {
      if (((Vue2DEntity) all.elementAt(i)).getType().equals(type)) {
        found.addElement(all.elementAt(i));
      }
    }
    return found;
  }

  /** The displayable attributes of component instances but RefDes: {name, Integer 1 bill of materials / 0}. */
  public Object[] getBOMAttributes() {
    final Vector found = new Vector();
    final Vue2DEntityDefinition def = getEntityDefinition("Component Instance");
    // Without a Component Instance definition the result is empty.
    for (Enumeration e = def == null ? new Vector().elements() : def.getAttributes(); e.hasMoreElements();) {
      final Vue2DEntityDefinitionAttribute a = (Vue2DEntityDefinitionAttribute) e.nextElement();
      if (a.isDisplayable() && !a.getName().equals("RefDes")) {
        found.addElement(new Object[] {a.getName(), new Integer(a.isBom() ? 1 : 0)});
      }
    }
    return found.toArray();
  }

  /**
   * The bill of materials: one row per set of equal values of the attributes among the
   * component instances, in the order first met: the values, the Integer count, then the
   * reference designators ("R1, R2").
   */
  public Object[] generateBOM(String[] attributes) {
    final Vector rows = new Vector();
    final Hashtable byKey = new Hashtable();
    final Vector parts = getEntities("Component Instance");
    for (int i = 0; i < parts.size(); i++) {
      final Vue2DEntity part = (Vue2DEntity) parts.elementAt(i);
      // Row layout: the attribute values, then the count, then the reference designators.
      final Object[] row = new Object[attributes.length + 2];
      final StringBuffer key = new StringBuffer();
      for (int j = 0; j < attributes.length; j++) {
        final Object value = part.getResolvedAttribute(attributes[j]);
        // Unset values group with each other as empty text.
        row[j] = value == null ? "" : value.toString();
        // A newline ends each value, so the values "ab","c" and "a","bc" give different keys.
        key.append(row[j]).append('\n');
      }
      final Object[] same = (Object[]) byKey.get(key.toString());
      // Read from the instance itself, not from its parents; an unset RefDes prints as "null".
      final Object refDes = part.getAttribute("RefDes");
      if (same == null) {
        row[attributes.length] = new Integer(1);
        row[attributes.length + 1] = String.valueOf(refDes);
        byKey.put(key.toString(), row);
        rows.addElement(row);
      } else {
        // The first row met keeps its values; later matches only raise the count and add
        // designators, e.g. R1 then R2 give 2 and "R1, R2".
        same[attributes.length] = new Integer(((Integer) same[attributes.length]).intValue() + 1);
        same[attributes.length + 1] = same[attributes.length + 1] + ", " + refDes;
      }
    }
    return rows.toArray();
  }

  /**
   * The layer set of that name (a LAYERSET entity, its "Layers" the layers shown): the layers
   * given, on when the set names them and off otherwise; null when there is no such set.
   */
  public LayerSet getLayerSet(String name, PAN_LAYER[] layers) {
    final Vue2DEntity set = getEntity("LAYERSET", name);
    // With no such set, or no layers to map, there is no layer set.
    if (set == null || layers == null) {
      return null;
    }
    final Object[] shown = (Object[]) set.getAttribute("Layers");
    final PAN_LAYER[] states = new PAN_LAYER[layers.length];
    for (int i = 0; i < layers.length; i++) {
      states[i] = new PAN_LAYER(layers[i]);
      // Every layer starts off; a layer named in Layers is switched on.
      states[i].setState(0);
      // Without a Layers value every layer stays off.
      for (int j = 0; shown != null && j < shown.length; j++) {
        // Names are compared exactly, case included.
        if (shown[j].equals(layers[i].getName())) {
          states[i].setState(1);
        }
      }
    }
    return new LayerSet(name, states);
  }

  /**
   * Checks the rules the request names with their limits: MinPinSpacing (pads of pins on
   * different nets closer than the limit, centre to centre) and MinNetPins (nets with fewer pins
   * than the limit). Each violation is {rule, text, Vue2DEntity[] entities}; the listener gets
   * them all, then null for the end.
   */
  public Object[] getViolations(DRCRequest request, TaskProgressListener listener) {
    final Vector found = new Vector();
    final String[] rules = request.getRules();
    final Vector pins = getEntities("Pin");
    for (int r = 0; r < rules.length; r++) {
      // Limits are read in step with the rules, one Number per rule; rules other than the two
      // named here add nothing.
      final double limit = ((Number) request.getLimits()[r]).doubleValue();
      if (rules[r].equals("MinPinSpacing")) {
        for (int i = 0; i < pins.size(); i++) {
          final Vue2DEntity a = (Vue2DEntity) pins.elementAt(i);
          // Each unordered pair is checked once, so n pins take n(n-1)/2 distance checks; 100 pins
          // take 4950.
          for (int j = i + 1; j < pins.size(); j++) {
            final Vue2DEntity b = (Vue2DEntity) pins.elementAt(j);
            final double d = a.getExtents().center().distanceFrom(b.getExtents().center());
            // A pin with no Net turns into "null", which never equals the other pin's value, so
            // such pins are always treated as being on different nets.
            if (d < limit && !String.valueOf(a.getAttribute("Net")).equals(b.getAttribute("Net"))) {
              // The distance is rounded to three decimals, e.g. 0.12345 shows as 0.123.
              found.addElement(new Object[] {rules[r], a.getName() + " - " + b.getName() + ": "
                  + Math.round(d * 1000) / 1000.0, new Vue2DEntity[] {a, b}});
            }
          }
        }
      } else if (rules[r].equals("MinNetPins")) {
        final Vector nets = getEntities("Net");
        for (int i = 0; i < nets.size(); i++) {
          final Vue2DEntity net = (Vue2DEntity) nets.elementAt(i);
          int count = 0;
          for (int j = 0; j < pins.size(); j++) {
            // Counts the pins whose Net attribute equals the net's name.
            count += net.getName().equals(((Vue2DEntity) pins.elementAt(j)).getAttribute("Net")) ? 1 : 0;
          }
          // A net with no pins counts 0 and is reported whenever the limit is above 0.
          if (count < limit) {
            found.addElement(new Object[] {rules[r], net.getName() + ": " + count, new Vue2DEntity[] {net}});
          }
        }
      }
    }
    final Object[] violations = found.toArray();
    if (listener != null) {
      // All results go in one update; the null that follows marks the end.
      listener.onResultsUpdate(new TaskResults(violations));
      listener.onResultsUpdate(null);
    }
    return violations;
  }
}
