package com.melsanor.jvue3d.util;

import com.melsanor.core.PAN_CtlPoint;

/**
 * One recorded hit: the hit point and up to three more points, each kept as a separate copy.
 */
class RayHit {

    private final RayTraceQuery owner;
    private PAN_CtlPoint hitPoint, hitPoint1, hitPoint2, hitPoint3;

    // the hit point also serves as the first point
    RayHit( RayTraceQuery owner, PAN_CtlPoint hitPt,
            PAN_CtlPoint p0, PAN_CtlPoint p1  ) {

        this( owner, hitPt, hitPt, p0, p1 );

        return;

    } //end two point constructor
    
    RayHit( RayTraceQuery owner, PAN_CtlPoint hitPt, PAN_CtlPoint p0, 
            PAN_CtlPoint p1, PAN_CtlPoint p2 ) {
        
        this.owner = owner;
        this.hitPoint = null;
        this.hitPoint1 = null;
        this.hitPoint2 = null;
        this.hitPoint3 = null;

        // Each point is copied, so the caller may reuse its objects after the constructor returns.
        this.hitPoint = ( hitPt == null ? 
            null : new PAN_CtlPoint( hitPt ) );
        this.hitPoint1 =  ( p0 == null ? 
            null : new PAN_CtlPoint( p0 ) );
        this.hitPoint2 =  ( p1 == null ? 
            null : new PAN_CtlPoint( p1 ) );
        this.hitPoint3 =  ( p2 == null ? 
            null : new PAN_CtlPoint( p2 ) );

        return;

    } //end constructor

    PAN_CtlPoint getHitPoint( PAN_CtlPoint copyTo ) {

        // When the point is unset, the result is null even if a target was supplied, and that
        // target is left untouched.
        if( this.hitPoint == null ) {
            copyTo = null;
        } //if not set
        else if( copyTo == null ) {
            copyTo =  ( new PAN_CtlPoint( this.hitPoint ) );
        } //if create new return
        else {
            copyTo.setPoint( this.hitPoint );
        } //else use return value

        return copyTo;

    }

    /**
     * A null argument clears the point; otherwise the existing object is updated in place where
     * there is one.
     */
    void setHitPoint( PAN_CtlPoint toCopy ) {

        if( toCopy == null ) {
            this.hitPoint = null;
        } //if null
        else if( this.hitPoint == null ) {
            this.hitPoint = ( new PAN_CtlPoint( toCopy ) );
        } //if doesn't exist
        else {
            // Copies the values in, so the stored point never aliases the argument.
            this.hitPoint.setPoint( toCopy );
        } //else exists

        return;

    } //end setHitPoint

    PAN_CtlPoint getHitPoint1( PAN_CtlPoint copyTo ) {

        if( this.hitPoint1 == null ) {
            copyTo = null;
        } //if not set
        else if( copyTo == null ) {
            copyTo =  ( new PAN_CtlPoint( this.hitPoint1 ) );
        } //if create new return
        else {
            copyTo.setPoint( this.hitPoint1 );
        } //else use return value

        return copyTo;

    }

    void setHitPoint1( PAN_CtlPoint toCopy ) {

        if( toCopy == null ) {
            this.hitPoint1 = null;
        } //if null
        else if( this.hitPoint1 == null ) {
            this.hitPoint1 = ( new PAN_CtlPoint( toCopy ) );
        } //if doesn't exist
        else {
            this.hitPoint1.setPoint( toCopy );
        } //else exists

        return;

    } //end setHitPoint1

    PAN_CtlPoint getHitPoint2( PAN_CtlPoint copyTo ) {

        if( this.hitPoint2 == null ) {
            copyTo = null;
        } //if not set
        else if( copyTo == null ) {
            copyTo =  ( new PAN_CtlPoint( this.hitPoint2 ) );
        } //if create new return
        else {
            copyTo.setPoint( this.hitPoint2 );
        } //else use return value

        return copyTo;

    }
    
    PAN_CtlPoint getHitPoint3( PAN_CtlPoint copyTo ) {

        if( this.hitPoint3 == null ) {
            copyTo = null;
        } //if not set
        else if( copyTo == null ) {
            copyTo =  ( new PAN_CtlPoint( this.hitPoint3 ) );
        } //if create new return
        else {
            copyTo.setPoint( this.hitPoint3 );
        } //else use return value

        return copyTo;

    } //end getHitPoint3

} //end class RayHit
