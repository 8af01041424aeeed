/*
 * Declares one visit overload per PMI primitive type, so an implementer receives each element
 * through the overload for its static type, as SweepCollisionFinder does when collecting hits.
 */
package com.melsanor.geom3d.pmi;

/**
 * Visitor over the PMI primitive types.
 */
public interface PmiVisitor { 
    public void visit(PmiSegment s);
    public void visit(LinePrimitive l);
    public void visit(SplineCurvePrimitive s);
    public void visit(ArcPrimitive s);
    public void visit(TextPrimitive t);
    public void visit(PmiRegion r);
    public void visit(MeshPrimitive r);
    public void visit(MultiPrimitive r);
    public void visit(PmiLabel r);

    public void visit(ConePrimitive c);
    public void visit(CylinderPrimitive c);
    public void visit(PmiDimension d);
    public void visit(TypedPrimitive t);
    
}
