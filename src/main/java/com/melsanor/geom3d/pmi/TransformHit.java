/*
 * Holds the outcome of pushing a visit state: an optional transform with its scale, the render
 * mode that produced it, and a start and end index. Every field is final and set once. The private
 * getters reach package code only through the static startIndexOf, endIndexOf and ownerOf helpers,
 * and package code builds instances through the constructor that takes an extra TransformHitAccess
 * argument.
 */
package com.melsanor.geom3d.pmi;

import com.melsanor.core.HMatrix;

/**
 * Result of pushing a visit state: an optional transform and its scale.
 */
public class TransformHit {
    private final HMatrix transform;
    private final double scale;
    private final RenderMode owner;
    private final int startIndex;
    private final int endIndex;
    private final AbstractPmiVisitor source;

    private int getStartIndex() {
        return startIndex;
    }


    private int getEndIndex() {
        return endIndex;
    }


    private RenderMode getOwner() {
        return owner;
    }


    private TransformHit(AbstractPmiVisitor source,
            RenderMode owner, 
            HMatrix transform, double scale, 
            int startIndex, int endIndex) {
        this.source = source;
        this.owner = owner;
        this.transform = transform;
        this.scale = scale;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }


    /**
     * False when no transform was pushed; SweepCollisionFinder then keeps its ray and scale
     * unchanged for the children.
     */
    public boolean hasTransform() {
        return (transform != null);
    }


    public HMatrix getTransform() {
        return transform;
    }

    
    /**
     * SweepCollisionFinder divides its tolerance by this value when the ray enters the transformed
     * child space.
     */
    public double getScale() {
        return scale;
    }


    /*
     * Package access to the private constructor.
     */
    TransformHit(AbstractPmiVisitor source,
            RenderMode owner,
            HMatrix transform, double scale,
            int startIndex, int endIndex, TransformHitAccess access) {
        this(source, owner, transform, scale, startIndex, endIndex);
    }


    static int startIndexOf(TransformHit hit) {
        return hit.getStartIndex();
    }


    static int endIndexOf(TransformHit hit) {
        return hit.getEndIndex();
    }


    static RenderMode ownerOf(TransformHit hit) {
        return hit.getOwner();
    }
}
