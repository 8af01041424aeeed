package com.melsanor.jvue3d.common;

import com.melsanor.core.HMatrix;
import com.melsanor.jvue3d.VueEntity;
import com.melsanor.jvue3d.VueEntityTransform;

/**
 * The transforms of an entity: part transform P (from the tree, with its streamed inverse), user
 * transform U (set by the user, in the parent's frame) and the complete transform
 * parent * U * P.
 */
class EntityTransformImpl implements VueEntityTransform
{
    private final EntityNode owner;
    private HMatrix part;
    private HMatrix inversePart;
    private HMatrix user;

    EntityTransformImpl(EntityNode owner, HMatrix part)
    {
        this(owner, part, null);
    }

    EntityTransformImpl(EntityNode owner, HMatrix part, HMatrix inversePart)
    {
        this.owner = owner;
        // The matrix is copied, so later changes to the caller's matrix do not move the entity.
        // Null gives identity.
        this.part = part == null ? new HMatrix() : new HMatrix(part);
        // A streamed inverse is used as given. Otherwise it is computed once here, so
        // getInverseTransform never has to invert P.
        this.inversePart = inversePart != null ? new HMatrix(inversePart) : new HMatrix(this.part).invert();
    }

    public HMatrix getPartTransform(HMatrix m)
    {
        return copy(part, m);
    }

    public HMatrix getUserTransform(HMatrix m)
    {
        // When no user transform is set, it reads as identity.
        return user == null ? copy(new HMatrix(), m) : copy(user, m);
    }

    /** Sets the user transform and reports the move (event 4). */
    public void setUserTransform(HMatrix m)
    {
        if (setTransform(m, false, true))
            owner.fireEvent(4, null, false);
    }

    /**
     * Sets the user transform (or, when not userSet, the part transform; null: identity); true
     * when it changed. Boxes of the ancestors are refreshed unless animating.
     */
    boolean setTransform(HMatrix m, boolean animate, boolean userSet)
    {
        if (!userSet)
        {
            part = m == null ? new HMatrix() : new HMatrix(m);
            inversePart = new HMatrix(part).invert();
        }
        else
        {
            // An identity user transform is stored as null. That way getLocalTransform skips the
            // product, and setting identity again reports no change.
            boolean none = m == null || m.isIdentity();
            if (none ? user == null : m.equals(user))
                return false;
            user = none ? null : new HMatrix(m);
        }
        // Only changes that are not animated invalidate the owner's view.
        if (!animate)
            owner.invalidateView();
        return true;
    }

    /** U * P: entity to parent. */
    HMatrix getLocalTransform(HMatrix m)
    {
        return user == null ? copy(part, m) : user.mult(part, m == null ? new HMatrix() : m);
    }

    public HMatrix getCompleteTransform(HMatrix m)
    {
        HMatrix local = getLocalTransform(m);
        VueEntity parent = owner.getParent();
        // The parent's complete transform is built into a fresh matrix, so writing the product
        // into local cannot corrupt it. The result is parent * U * P.
        return parent == null ? local : parent.getEntityTransform().getCompleteTransform(null).mult(local, local);
    }

    /** World to entity: the inverse of the complete transform. */
    HMatrix getInverseTransform(HMatrix m)
    {
        // The inverse of parent * U * P is P^-1 * U^-1 * parent^-1. Each factor is multiplied on
        // the right, starting from the stored P^-1.
        HMatrix inverse = copy(inversePart, m);
        if (user != null)
            inverse.mult(new HMatrix(user).invert(), inverse);
        VueEntity parent = owner.getParent();
        // EntityNode parents recurse on their stored inverses. Any other parent has its complete
        // transform inverted.
        if (parent instanceof EntityNode)
            inverse.mult(((EntityTransformImpl) parent.getEntityTransform()).getInverseTransform(null), inverse);
        else if (parent != null)
            inverse.mult(parent.getEntityTransform().getCompleteTransform(null).invert(), inverse);
        return inverse;
    }

    private static HMatrix copy(HMatrix from, HMatrix to)
    {
        return to == null ? new HMatrix(from) : to.setMatrix(from);
    }
}
