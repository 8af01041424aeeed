/*
 * Holds an entity together with up to four points picked on it: start, end, third and fourth. The
 * constructors copy every non-null point, and a single point supplied in place of start and end
 * fills both. Setters replace the entity or copy new start and end points, while getters return
 * the stored objects directly.
 */
package com.melsanor.smaction.dialogs;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.jvue3d.VueEntity;


class EntityPoints
{
    private VueEntity entity;
    private PAN_CtlPoint startPoint;
    private PAN_CtlPoint endPoint;
    private PAN_CtlPoint thirdPoint;
    private PAN_CtlPoint fourthPoint;
    
    /**
     * One point serves as both start and end; each is copied separately, so the two are
     * independent objects.
     */
    public EntityPoints(final VueEntity anEntity, final PAN_CtlPoint startPoint) {
        this(anEntity, startPoint, startPoint);
    }
    
    /**
     * Null points stay null; non-null points are copied, so later changes by the caller do not
     * affect this object.
     */
    public EntityPoints(final VueEntity anEntity, final PAN_CtlPoint startPoint, final PAN_CtlPoint endPoint) {
        this.entity = null;
        this.startPoint = null;
        this.endPoint = null;
        this.thirdPoint = null;
        this.fourthPoint = null;
        this.entity = anEntity;
        this.startPoint = ((startPoint == null) ? null : new PAN_CtlPoint(startPoint));
        this.endPoint = ((endPoint == null) ? null : new PAN_CtlPoint(endPoint));
    }
    
    /**
     * As with the single-point form, start and end are copies of the same point, and the third and
     * fourth are added.
     */
    public EntityPoints(final VueEntity vueEntity, final PAN_CtlPoint point, final PAN_CtlPoint third, final PAN_CtlPoint fourth) {
        this(vueEntity, point, point, third, fourth);
    }
    
    /**
     * Third and fourth points are copied the same way; the three-argument constructor leaves them
     * null.
     */
    public EntityPoints(final VueEntity vueEntity, final PAN_CtlPoint start, final PAN_CtlPoint end, final PAN_CtlPoint third, final PAN_CtlPoint fourth) {
        this(vueEntity, start, end);
        this.thirdPoint = ((third == null) ? null : new PAN_CtlPoint(third));
        this.fourthPoint = ((fourth == null) ? null : new PAN_CtlPoint(fourth));
    }
    
    public VueEntity getEntity() {
        return this.entity;
    }
    
    void setEntity(final VueEntity entity) {
        this.entity = entity;
    }
    
    public PAN_CtlPoint getStartPoint() {
        return this.startPoint;
    }
    
    /**
     * The setter always copies, unlike the constructors it does not check for null first.
     */
    void setStartPoint(final PAN_CtlPoint startPoint) {
        this.startPoint = new PAN_CtlPoint(startPoint);
    }
    
    /**
     * Returns the stored point itself, so changing it changes this object's end point.
     */
    public PAN_CtlPoint getEndPoint() {
        return this.endPoint;
    }
    
    void setEndPoint(final PAN_CtlPoint endPoint) {
        this.endPoint = new PAN_CtlPoint(endPoint);
    }
    
    public PAN_CtlPoint getThirdPoint() {
        return this.thirdPoint;
    }
    
    public PAN_CtlPoint getFourthPoint() {
        return this.fourthPoint;
    }
    
    @Override
    public String toString() {
        // With no entity the text is empty, for example when shown in a list.
        return (this.entity == null) ? "" : this.entity.toString();
    }
}
