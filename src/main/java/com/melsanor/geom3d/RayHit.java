package com.melsanor.geom3d;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.jvue3d.VueEntity;
import com.melsanor.util.Orderable;

/**
 * Intersection information gathered during hit testing with a ray applied at a 3D viewport screen-space location.
 */
public class RayHit implements Orderable {
    /** Parameter of the hit along the cast ray. */
    private double rayParameter = 0.0;
    /** Owning entity of the sub-entity. */
    private VueEntity owner = null;
    /** Type of the sub-entity hit. */
    private int subEntityType = 0;
    /** ID of the sub-entity hit. */
    private int subEntityId = 0;
    /** For surfaces */
    private int snapFaceId = 0;
    /** For triangle mesh snap */
    private int snapPolygonId = 0;
    /** Snap point obtained from the sub-entity. */
    private PAN_CtlPoint snapPoint = null;
    /** Ray intersection point on the sub-entity. */
    private PAN_CtlPoint rayIntersectionPoint = null;
    /** Whether or not this RayHit corresponds to an actual hit */
    private boolean hit = false;

    /**
     * Constructor for intersection information. Ray parameter and ray intersection point. The sub-entity
     * values are defaulted to zero. The snap face ID is set to the snap polygon ID.
     */
    public RayHit(double rayParmParam, PAN_CtlPoint rayIntersectionPointParam, int snapPolygonIdParam) {
        // Points are copied so the hit does not share state with the caller's buffers; null stays
        // null.
        rayParameter = rayParmParam;
        rayIntersectionPoint = (rayIntersectionPointParam == null ? null : new PAN_CtlPoint(
            rayIntersectionPointParam));
        snapPolygonId = snapPolygonIdParam;
        // The face ID starts equal to the polygon ID until setSnapFaceId replaces it.
        setSnapFaceId(getSnapPolygonId());
    }

    /**
     * Constructor for sub-entity intersection information. The sub-entity ID is indicated as well as the
     * sub-entity type. The snap point is copied from the given point.
     */
    public RayHit(double rayParmParam, PAN_CtlPoint rayIntersectionPointParam, int snapPolygonIdParam,
        int subEntityIdParam, int subEntityTypeParam, PAN_CtlPoint snapPointParam) {
        this(rayParmParam, rayIntersectionPointParam, snapPolygonIdParam);
        subEntityId = subEntityIdParam;
        subEntityType = subEntityTypeParam;
        snapPoint = (snapPointParam == null ? null : new PAN_CtlPoint(snapPointParam));
    }

    /**
     * Get ray parameter.
     */
    public double getRayParameter() {
        return rayParameter;
    }

    /**
     * Set ray parameter.
     */
    public void setRayParameter(double rayParmParam) {
        rayParameter = rayParmParam;
    }

    /**
     * Retrieve the owning entity.
     */
    public VueEntity getOwner() {
        return owner;
    }

    /**
     * Set the owning entity.
     */
    public void setOwner(VueEntity ownerParam) {
        owner = ownerParam;
    }

    /**
     * Returns the sub-entity type.
     */
    public int getSubEntityType() {
        return subEntityType;
    }

    /**
     * Set the sub-entity type.
     */
    public void setSubEntityType(int subEntityTypeParam) {
        subEntityType = subEntityTypeParam;
    }

    /**
     * Returns the sub-entity id.
     */
    public int getSubEntityId() {
        return subEntityId;
    }

    /**
     * Set the sub-entity ID.
     */
    public void setSubEntityId(int subEntityIdParam) {
        subEntityId = subEntityIdParam;
    }

    /**
     * Return the snap support face ID.
     */
    public int getSnapFaceId() {
        return snapFaceId;
    }

    /**
     * Set the snap support face ID.
     */
    public void setSnapFaceId(int snapFaceIdParam) {
        snapFaceId = snapFaceIdParam;
    }

    /**
     * Return the snap polygon ID for a triangle mesh.
     */
    public int getSnapPolygonId() {
        return snapPolygonId;
    }

    /**
     * Fill the given point with the hit snap point. If the hit has no snap point, this method returns
     * null.
     */
    public PAN_CtlPoint fillSnapPoint(PAN_CtlPoint pointParam) {
        // Returns null when there is no snap point, even if a buffer was supplied, so callers must
        // check the result.
        if (snapPoint == null) {
            return null;
        } else if (pointParam == null) {
            // A null buffer gets a new copy, so getSnapPoint never exposes the internal point.
            pointParam = new PAN_CtlPoint(snapPoint);
        } else {
            pointParam.setPoint(snapPoint);
        }

        return pointParam;
    }

    /**
     * Return the hit snap point. If the hit has no snap point, this method returns null.
     */
    public PAN_CtlPoint getSnapPoint() {
        return fillSnapPoint(null);
    }

    /**
     * Sets the snap point. A null argument clears it.
     */
    public void setSnapPoint(PAN_CtlPoint localPointParam) {
        if (localPointParam == null) {
            snapPoint = null;
        } else if (snapPoint == null) {
            // The first assignment copies the argument; later ones overwrite the existing object
            // in place.
            snapPoint = new PAN_CtlPoint(localPointParam);
        } else {
            snapPoint.setPoint(localPointParam);
        }

    }

    /**
     * Fills the given pointParam with the hit ray intersection point. If the hit has no ray intersection
     * point, this method returns null.
     */
    public PAN_CtlPoint fillRayIntersectionPoint(PAN_CtlPoint pointParam) {
        // Returns null when there is no intersection point, even if a buffer was supplied.
        if (rayIntersectionPoint == null) {
            return null;
        } else if (pointParam == null) {
            pointParam = new PAN_CtlPoint(rayIntersectionPoint);
        } else {
            pointParam.setPoint(rayIntersectionPoint);
        }

        return pointParam;
    }

    /**
     * Return the hit ray intersection point. If the hit has no ray intersection point, this method returns
     * null.
     */
    public PAN_CtlPoint getRayIntersectionPoint() {
        return fillRayIntersectionPoint(null);
    }

    /**
     * Writes out the values of this object. Useful for debugging.
     */
    @Override
    public String toString() {
        StringBuffer strBuff = new StringBuffer(" Ray paramater : ");
        strBuff.append(rayParameter).append(" Owner entity : ").append(owner).append(" Sub-entity type : ")
            .append(subEntityType).append(" Sub-entity ID : ").append(subEntityId).append(" Snap face ID : ")
            .append(snapFaceId).append(" Snap polygon ID : ").append(snapPolygonId).append(" Snap point : ").append(
                snapPoint).append(" Ray intersection point : ").append(rayIntersectionPoint);

        return strBuff.toString();
    }

    /**
     * Set hit status. If true, the hit registers an actual hit result.
     */
    public void setHit(boolean flag) {
        hit = flag;
    }

    /**
     * Check if this corresponds to an actual hit.
     */
    public boolean isHit() {
        return hit;
    }

    /**
     * Less-than-equal method for comparison with another Orderable object. Successful hits are
     * considered better than misses. If both misses, smallest ray parameter is best possible miss.
     */
    public boolean le(Orderable orderableParam) {
        // Comparing with a non-RayHit throws. A null argument throws NullPointerException from the
        // toString call in the message.
        if (!(orderableParam instanceof RayHit)) {
            throw new IllegalArgumentException("Source object is not a hit: " + orderableParam.toString());
        }

        RayHit hit = (RayHit) orderableParam;
        // When both are hits, this returns true, so two hits always compare as less than or equal
        // each way and are not ranked by ray parameter.
        if (isHit() || hit.isHit()) {
            /**
             * One is an actual hit and other may or may not be. Return hit sense. If this one the winner,
             * return true. If other is the winner, return false.
             */
            return isHit();
        }

        /**
         * Neither are actual hits. Compare ray parms. If this one wins, return true. If other is the winner,
         * return false.
         */
        return (getRayParameter() <= hit.getRayParameter() ? true : false);
    }
}
