package com.melsanor.jvue3d.common;

import com.melsanor.geom3d.GeomEntity;
import com.melsanor.geom3d.Solid;
import com.melsanor.jvue3d.Vue3DUtil;
import com.melsanor.jvue3d.VueEntity;
import com.melsanor.jvue3d.VueEntityAttributes;
import com.melsanor.jvue3d.VueModelAttributes;
import com.melsanor.util.Messages;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

class EntityAttributesImpl implements VueEntityAttributes {

    // marker stored as a user attribute that may no longer be set
    private static final Object NULL_VALUE = new Object();

    /**
     * Never null after construction; the constructor rejects a null owner.
     */
    private EntityNode owner = null;

    /**
     * map from the property ID to the part attribute value
     */
    private final Hashtable partAttributes = new Hashtable(17);

    /**
     * map from the property ID to the user attribute value
     */
    private final Hashtable userAttributes = new Hashtable(17);

    private boolean locked = false;

    EntityAttributesImpl(EntityNode owner) {

        if (owner == null) {
            Messages.error("Can't create entity attributes object..."); //$NON-NLS-1$
            throw new IllegalArgumentException("Invalid owner entity : null !!!"); //$NON-NLS-1$
        } // end if

        this.owner = owner;

        // and a default visible -> true
        partAttributes.put(VueEntityAttributes.ATTRIB_VISIBILITY, Boolean.TRUE);
    } // end Cons

    EntityAttributesImpl(EntityNode owner, EntityAttributesImpl defaultAtts) {

        // Copies the other object's part attributes only; user attributes are not inherited.
        this(owner, defaultAtts.partAttributes);
    } // end Cons

    EntityAttributesImpl(EntityNode owner, Hashtable defaultAtts) {

        this(owner);

        // store default attributes, if any
        if (defaultAtts != null) {
            Enumeration keys = defaultAtts.keys();
            Object key = null;

            while (keys.hasMoreElements()) {
                key = keys.nextElement();

                // Copied after the default visibility, so a visibility entry in the defaults
                // overrides TRUE.
                partAttributes.put(key, defaultAtts.get(key));
            } // end loop
        } // end if

    } // end EntityAttributesImpl cons

    public void setUserAttribute(Object attributeID, Object newValue) {

        setAttribute(attributeID, newValue, true, true);
    }

    public Object getUserAttribute(Object attributeID) {

        Object ret = attributeID == null ? null : userAttributes.get(attributeID);
        // A marked-null entry reads as null, so the effective value falls back to the part
        // attribute.
        if (ret == NULL_VALUE) {
            ret = null;
        }
        return ret;
    }

    public Object getPartAttribute(Object attributeID) {

        return attributeID == null ? null : partAttributes.get(attributeID);
    }

    public Object getEffectiveAttribute(Object attributeID) {

        Object ret = getUserAttribute(attributeID);

        return ret == null ? getPartAttribute(attributeID) : ret;
    }

    /**
     * After this, canSetAttribute refuses every later set of this ID on this object.
     */
    void markUserAttributeNull(Object attributeID) {
        userAttributes.put(attributeID, NULL_VALUE);
    }

    /**
     * Applies a user attribute and returns true only if the stored value changed. Propagated
     * attributes are still pushed to children when unchanged, and an event fires for a parent even
     * without a local change, since a descendant may have changed.
     */
    boolean setAttribute(Object attributeID, Object newValue, boolean doEvent, boolean doProp) {

        if (!canSetAttribute(attributeID, newValue)) {
            return false;
        }

        boolean eventHasHappened = false;

        VueEntity vEnt = owner;

        // Null counts as equal to an absent entry, so clearing an unset attribute is not a change.
        if (!valuesEqual(newValue, userAttributes.get(attributeID))) {
            // if the value actually changed, and therefore
            // may need propagating
            eventHasHappened = true;

            if (newValue != null) {
                userAttributes.put(attributeID, newValue);
            } else {
                // Setting null removes the override so getEffectiveAttribute falls back to the
                // part attribute.
                userAttributes.remove(attributeID);
            }

            // Compared by identity, so only the exact constant instance triggers the repaint or
            // PMI handling.
            if (attributeID == VueEntityAttributes.ATTRIB_VISIBILITY) {
                // if visibility changed -> require a repaint
                VueEntity parent = vEnt.getParent();

                if (parent != null) {
                    ((EntityNode) parent).requestRepaint();
                }
            } else if (attributeID == VueModelAttributes.ATTRIB_PMI_VIEW_VISIBILITY) {
                // The cast assumes every value stored under this ID is an int array or null.
                applyPmiViewVisibility((int[]) newValue);
            }
        }// end if ( !valuesEqual( attribute, newValue ) )

        // if the attribute is a propagated one
        boolean isPropAtt = isPropagatedAttribute(attributeID);

        if (isPropAtt && doProp) {
            VueEntity[] children = vEnt.getChildren();

            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    ((EntityAttributesImpl) children[i].getEntityAttributes()).setAttribute(attributeID, newValue, false, true);
                }
            }
        } // end if( attribute is propagated attribute)

        if (doEvent && (eventHasHappened || vEnt.getChildCount() > 0)) {
            ((EntityNode) vEnt).fireEvent(5, attributeID, isPropAtt);
        }

        return eventHasHappened;

    } // end setAttribute

    /**
     * Applies the PMI view visibilities to the owner's subtree, then fires one root-level event
     * listing every entity whose visibility changed.
     */
    void applyPmiViewVisibility(int[] pmiViewVisibility) {
        Vector vec = new Vector();
        collectProfileVisibility(owner, pmiViewVisibility, vec);
        if (vec.size() > 0) {
            // Notify listeners of the entities whose visibility changed
            VueEntity[] changed = new VueEntity[vec.size()];
            vec.copyInto(changed);
            getRoot().fireEvent(5, changed, ATTRIB_VISIBILITY);
        }
    }

    /**
     * Recurses the entity's hierarchy to set profile visibilities. Any visibility change records it's
     * entity in the given vector.
     * @param entity
     * @param pmiViewVisibility
     * @param vec
     */
    private void collectProfileVisibility(VueEntity entity, int[] pmiViewVisibility, Vector vec) {
        if (entity.getType() == 5 || entity.getType() == 6) {
            Boolean value = null;
            if (pmiViewVisibility != null) {
                // For type 6 the fixed subtype 13 is mapped instead of the entity's own subtype.
                int type = Vue3DUtil.entSubTypeToProfileType(entity.getType() == 6 ? 13 : entity.getSubType());
                // A profile type outside the array leaves value null, which resets the entity to
                // its part visibility.
                if (type >= 0 && type < pmiViewVisibility.length) {
                    int visibility = pmiViewVisibility[type];
                    // 1 -> visible, 0 -> invisible, anything else resets to base
                    if (visibility == 1) {
                        value = Boolean.TRUE;
                    } else if (visibility == 0) {
                        value = Boolean.FALSE;
                    }
                }
            } // else we reset to base (null)
            // doProp is false because this recursion visits every descendant itself; doEvent is
            // false because the caller fires one batched event.
            if (((EntityAttributesImpl) entity.getEntityAttributes()).setAttribute(VueEntityAttributes.ATTRIB_VISIBILITY, value, false, false)) {
                vec.addElement(entity);
                // Repaint and recreate the changed entity
                ((EntityNode) entity).requestRepaint();
                ((EntityNode) entity).recreate();
            }
        }

        int childCount = entity.getChildCount();
        if (childCount > 0) {
            VueEntity[] children = entity.getChildren();
            for (int i = 0; i < children.length; i++) {
                collectProfileVisibility(children[i], pmiViewVisibility, vec);
            }
        }
    }

    private boolean isPropagatedAttribute(Object attribute) {
        return attribute == VueEntityAttributes.ATTRIB_VISIBILITY || attribute == VueEntityAttributes.ATTRIB_COLOR || attribute == VueEntityAttributes.ATTRIB_HIGHLIGHT_COLOR || attribute == VueEntityAttributes.ATTRIB_RENDERMODE || attribute == VueEntityAttributes.ATTRIB_TRANSPARENCY;
    }

    /**
     * A marked-null attribute can never be set again, and render mode can be given a non-null
     * value only when the geometry is absent or a Solid.
     */
    private boolean canSetAttribute(Object attribute, Object value) {
        GeomEntity geom = owner.getGeometry();
        return attribute != null // can't have a null attribute
                && userAttributes.get(attribute) != NULL_VALUE // can't set on
                                                               // null attribute
                // can't set rendermode on an instance of something that's not a
                // solid
                && (attribute != VueEntityAttributes.ATTRIB_RENDERMODE
                        || (geom == null || geom instanceof Solid || value == null));
    }

    /**
     * Null-safe equality; with exactly one null, the non-null side's equals decides.
     */
    private boolean valuesEqual(Object o1, Object o2) {
        if (o1 == null && o2 == null) {
            // both null
            return true;
        } else if (o1 != null) {
            // this calls the implementation of equals in object 1
            return o1.equals(o2);
        } else {
            // this calls the implementation of equals in object 2
            return o2.equals(o1);
        }
    } // end valuesEqual()

    void putPartAttribute(Object attributeID, Object value) {
        partAttributes.put(attributeID, value);
    } // end putPartAttribute

    boolean isLocked() {

        return locked;
    } // end isLocked

    void lock() {

        locked = true;
    } // end lock

    /**
     * Walks to the top parent; the cast assumes the root of every hierarchy is an
     * AbstractVueModel.
     */
    private AbstractVueModel getRoot() {
        VueEntity root = owner;
        while (root.getParent() != null) {
            root = root.getParent();
        }

        return (AbstractVueModel)root;
    }
} // end EntityAttributesImpl
