/*
 * Finds where a ray passes within scale of PMI primitives, with startPoint as its origin and
 * endPoint used as its direction; each hit is appended as a RayHit to the caller's hits vector.
 * Most visit overloads route to collectHits, which tests the primitive's first and last points and
 * then its contour segments, stopping at the first segment hit. A MultiPrimitive visit pushes a
 * visit state, moves the ray into the child space with the hit's transform, visits the children,
 * then restores the ray, the scale and the pool states. Scratch points come from the finder's own
 * pools, whose state is recorded before each use and restored after it.
 */
package com.melsanor.geom3d.pmi;

import com.melsanor.core.HMatrix;
import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.geom3d.ElementContext;
import com.melsanor.geom3d.MeshSurface;
import com.melsanor.geom3d.RayHit;
import com.melsanor.util.Enumerator;
import com.melsanor.util.Util;

import java.util.Enumeration;
import java.util.Vector;

public class SweepCollisionFinder extends AbstractPmiVisitor implements PmiVisitor {
    /**
     * These levels are passed into each RayHit: baseLevel and sweepLevel for segment hits,
     * nestLevel plus 1 or 2 for endpoint hits.
     */
    private int baseLevel = 0;
    private int sweepLevel = 0;
    private int nestLevel = 0;
    
    private PAN_CtlPoint startPoint = null;
    private PAN_CtlPoint endPoint = null;
    /**
     * Tolerance distance from the ray; it is divided by each transform's scale while a
     * MultiPrimitive's children are visited.
     */
    private double scale = 0.0;
    private Vector hits = null;
    /**
     * Set only when a segment hit is recorded; endpoint hits alone leave it false.
     */
    private boolean found = false;
    
    private HMatrix savedMatrix;
    private final HMatrixPool matrixPool2;
    private final CtlPointPool pointPool2;

	public SweepCollisionFinder(int baseLevel, 
								PAN_CtlPoint startPoint,
								PAN_CtlPoint endPoint,
								double scale,
								Vector hits,
								MeshSurface surface,
								ElementContext context,
								Enumeration items) {
		super(items, surface, true, context, 2);
		this.baseLevel = baseLevel;
		this.startPoint = startPoint;
		this.endPoint = endPoint;
		this.scale = scale;
		this.hits = hits;		
        savedMatrix = null;
        // Each finder owns its point and matrix pools, so the states it records only cover its own
        // acquisitions.
        this.pointPool2 = new CtlPointPool();
        this.matrixPool2 = new HMatrixPool();
	}
	
    private int getBaseLevel() {
        return baseLevel;
    }

    public void setSweepLevel(int value) {
    	sweepLevel = value;
    }
    
    private int getSweepLevel() {
        return sweepLevel;
    }

    public void setNestLevel(int value) {
    	nestLevel = value;
    }
    
    private int getNestLevel() {
        return nestLevel;
    }

	public void visit(PmiSegment s) {
		collectHits(s);
	}
	
	public void visit(LinePrimitive l) {
		collectHits(l);
	}
	
	public void visit(SplineCurvePrimitive s) {
		collectHits(s);
	}
	
	public void visit(ArcPrimitive s) {
		collectHits(s);
	}
	
	
	/**
	 * For a textured or shaded group state the text is tested without its plane transform, which
	 * is switched back on afterwards so later visitors see the primitive unchanged.
	 */
	public void visit(TextPrimitive t) {
		if (getGroupState().isTexturedOrShaded()) {
			// collect without the plane transform, then switch it back on
	    	t.setApplyPlaneTransform(false);
			collectHits(t);
	    	t.setApplyPlaneTransform(true);
		} else {
			collectHits(t);
		}
	}
	
	public void visit(PmiRegion r) {
		collectHits(r);
	}
	
	public void visit(MeshPrimitive m) {
		collectHits(m);
	}

	public void visit(MultiPrimitive i) {                                      
		// Recording the state first lets the outer finally release localPoint, localVector and the
		// transformed points acquired below, but only after the children are done with them.
		int state = pointPool2.getState();
		PAN_CtlPoint localPoint = pointPool2.acquire();
		PAN_CtlPoint localVector = pointPool2.acquire();
		try {
			localPoint.setPoint(startPoint);
			localVector.setPoint(endPoint);
			// localPoint and localVector are copies of the ray that the transforms below read
			// from; a null hit means no state was pushed, so the children are not visited and
			// popVisitState is not called.
			TransformHit hit = pushVisitState(i, localPoint, localVector);
			if (hit != null) {
		    	int _state = matrixPool2.getState();
		    	try {
			        boolean pushed = hit.hasTransform();					
					HMatrix savedMatrix = this.savedMatrix;
		            PAN_CtlPoint savedStartPoint = startPoint;
		            PAN_CtlPoint savedEndPoint = endPoint;
		            // The ray, scale and savedMatrix field are kept in locals so the finally block
		            // can put them back after the children, even if a child throws.
		            double saved = scale;
		            
		            try {
		            	if (pushed) {
		            		//Note: the current start and end points are transformed by hit into new pooled objects,
		            		//which are then used to collect hits in its children 
		            		HMatrix transform = hit.getTransform();
		            		// The origin is transformed as a position and the direction with
		            		// transformRelative, then renormalized because the transform may scale
		            		// it; for example a scale of 2 under a hit scale of 4 becomes 0.5 in
		            		// the child space.
		            		startPoint = transform.transform(localPoint, pointPool2.acquire());
		            		endPoint = transform.transformRelative(localVector, pointPool2.acquire());
		            		endPoint.normalize();
		            		scale /= hit.getScale();
		                }
						visitChildren(i);
                    } finally {
                    	if (pushed) {
                    		scale = saved;
                    		endPoint = savedEndPoint;
                    		startPoint = savedStartPoint;
                    		this.savedMatrix = savedMatrix;
                    	}
    				}
                } finally {
                	// The matrix pool is restored and the visit state popped only on the path
                	// where pushVisitState returned a hit, keeping each push paired with one pop.
                	matrixPool2.restoreState(_state);
					popVisitState();
				}
            }
        } finally {
        	pointPool2.restoreState(state);
        }
    }

	
	public void visit(PmiLabel p) {
		collectHits(p);
	}
	
	public void visit(ConePrimitive p) {
		collectHits(p);
	}

	/**
	 * Cylinders, dimensions and typed primitives add no hits.
	 */
	public void visit(CylinderPrimitive c) {
	}
	
	public void visit(PmiDimension d) {
	}
	
	public void visit(TypedPrimitive t) {
	}

	
	/**
	 * Endpoint hits are tested first; segment hits follow and may end the scan early and set
	 * found.
	 */
	private void collectHits(Primitive p) {
		collectEndpointHits(p, startPoint, endPoint, scale, hits);
		collectPairHits(p, startPoint, endPoint, scale, hits);
	}
	
	/**
	 * Adds hits for the first and last point of the primitive.
	 */
	private void collectEndpointHits(Primitive p, 
									 PAN_CtlPoint startPoint,
									 PAN_CtlPoint endPoint, 
									 double scale, 
									 Vector hits) {
		// One scratch point receives both the start point and the end point; the start is tested
		// at nestLevel plus 1, and the end is queried only for primitives with more than one point
		// and tested at nestLevel plus 2.
		PAN_CtlPoint pc = new PAN_CtlPoint();
		PAN_CtlPoint first = p.getStartPoint(pc);
		int nestLevel = getNestLevel();
		if (first != null) {
			addEndpointHit(p.getPrimitiveType(), startPoint, endPoint, scale, first, hits, nestLevel + 1);
		}
		if (p.getPointCount() > 1) {
			PAN_CtlPoint last = p.getEndPoint(pc);
			if (last != null) {
				addEndpointHit(p.getPrimitiveType(), startPoint, endPoint, scale, last, hits, nestLevel + 2);
			}
		}
	}
	
	/**
	 * Tests each segment of the primitive's contours against the ray and
	 * records a hit for the first segment that lies within scale of it.
	 */
	private void collectPairHits(Primitive p, PAN_CtlPoint startPoint, PAN_CtlPoint endPoint, double scale, Vector hits) {
		// All scratch points below are acquired once per call and reused for every segment;
		// restoring the recorded state in finally releases them on both the early return and the
		// normal path.
		CtlPointPool pointPool = pointPool2;
		int pointPoolState = pointPool.getState();
		try {
			int sweepLevel = getSweepLevel();

			// Each index from 0 up to the vertex count selects one contour, whose point indices
			// come from getIndexRange; an empty contour is skipped.
			Enumerator contourIndices = Util.succession(0, p.getVertexCount());
			PAN_CtlPoint lineDelta = pointPool.acquire();
			PAN_CtlPoint crossBuffer = pointPool.acquire();
			PAN_CtlPoint prevBuffer = pointPool.acquire();
			PAN_CtlPoint nextBuffer = pointPool.acquire();
			PAN_CtlPoint offsetPoint = pointPool.acquire();
			PAN_CtlPoint direction = pointPool.acquire();
			PAN_CtlPoint planePoint = pointPool.acquire();
			PAN_CtlPoint scratch = pointPool.acquire();
			while (contourIndices.hasNext()) {
				int index = contourIndices.next();
				boolean havePrevPoint = false;
				Enumerator items = p.getIndexRange(index);
				if (!items.hasNext()) {
					continue;
				}
				int prevIndex = items.next();
				PAN_CtlPoint prevPoint = items == null ? null : p.getPoint(prevIndex, prevBuffer);
				while (items.hasNext()) {
					PAN_CtlPoint nextPoint = p.getPoint(items.next(), nextBuffer);
					lineDelta.setPoint(nextPoint);
					lineDelta.subtract(prevPoint);
					double lineSize = lineDelta.norm();
					// coaxial is the cross product of the segment's direction with the ray
					// direction; a length below 1e-09 means the two are parallel.
					PAN_CtlPoint coaxial = lineDelta.scale(1.0 / lineSize).cross(endPoint, crossBuffer);
					if (coaxial.norm() < 1e-09) {
						// the segment is parallel to the ray
						if (havePrevPoint) {
							offsetPoint.setPoint(prevPoint);
							direction.setPoint(endPoint);
							double depth = offsetPoint.subtract(startPoint).dot(direction);
							if (offsetPoint.subtract(direction.scale(depth)).norm() < scale) {
								// For primitives of type 5 only the record at baseLevel is added;
								// other types also get one at sweepLevel.
								if (p.getPrimitiveType() != 5) {
									hits.addElement(new RayHit(depth, direction.translate(startPoint), 0, sweepLevel, 8, prevPoint));
								}
								hits.addElement(new RayHit(depth, direction.translate(startPoint), 0, getBaseLevel(), 5, prevPoint));
								found = true;
								return;
							}
						}
					} else {
						// Otherwise the ray is intersected with the plane through prevPoint that
						// contains the segment and coaxial; pointDepth is the parameter along the
						// ray and pointPos the intersection point.
						planePoint.setPoint(prevPoint);
						PAN_CtlPoint normal = lineDelta.cross(coaxial, scratch);
						double pointDepth = planePoint.subtract(startPoint).dot(normal) / endPoint.dot(normal);
						planePoint.setPoint(endPoint);
						PAN_CtlPoint pointPos = planePoint.scale(pointDepth).translate(startPoint);
						scratch.setPoint(pointPos);
						// The component along coaxial of the intersection's offset from prevPoint
						// measures how far the ray passes from the segment's line; the segment's
						// extent is checked only when that is under scale.
						if (coaxial.scale(scratch.subtract(prevPoint).dot(coaxial)).norm() < scale) {
							//Check whether the hit lies between prevPoint and nextPoint
							PAN_CtlPoint testPoint = scratch.subtract(coaxial);
							// pos is the projection onto lineDelta: above lineSize the point lies
							// past nextPoint and is rejected; below zero it lies before prevPoint
							// and is accepted as prevPoint only when a previous segment exists and
							// it is within scale; otherwise adding prevPoint turns it into an
							// absolute position.
							double pos = testPoint.dot(lineDelta);
							if (pos > lineSize) {
								//No hit, outside range
								testPoint = null;
							} else if (pos < 0.0) {
								testPoint = havePrevPoint && pos > -scale && coaxial.translate(testPoint).norm() < scale ? prevPoint
										: null;
							} else {
								testPoint.translate(prevPoint);
							}
							if (testPoint != null) {
								if (p.getPrimitiveType() != 5) {
									hits.addElement(new RayHit(pointDepth, pointPos, 0, sweepLevel, 8, testPoint));
								}
								hits.addElement(new RayHit(pointDepth, pointPos, 0, getBaseLevel(), 5, testPoint));
								found = true;
								return;
							}
						}
					}
					// prevPoint is copied from nextPoint rather than reassigned because nextBuffer
					// may be filled again by the next getPoint call.
					prevPoint.setPoint(nextPoint);
					havePrevPoint = true;
				}
			}
		} finally {
			pointPool.restoreState(pointPoolState);
		}
	}

	public boolean isFound() {
		return found;
	}
	
	private void addEndpointHit(int shapeType, 
								PAN_CtlPoint startPoint, 
								PAN_CtlPoint endPoint, 
								double scale, 
								PAN_CtlPoint pointPos, 
								Vector hits, 
								int nestLevel) {
		// With endPoint a unit direction, an origin at zero, direction (0,0,1) and point (0.5,0,3)
		// give localDepth 3 and, after removing the part along the ray, planeDistance 0.5; with
		// scale 1 a hit at depth 3 is added unless the shape type is 5.
		int state = pointPool2.getState();
		try {
			PAN_CtlPoint hitOffset = pointPool2.acquire();
			hitOffset.setPoint(pointPos);
			hitOffset.subtract(startPoint);
			PAN_CtlPoint pc3 = pointPool2.acquire();
			pc3.setPoint(endPoint);
			double localDepth = hitOffset.dot(pc3);
			hitOffset.subtract(pc3.scale(localDepth));
			double planeDistance = hitOffset.norm();
			if (planeDistance < scale && shapeType != 5) {
				hits.addElement(new RayHit(localDepth, pc3.translate(startPoint), 0, nestLevel, 9, pointPos));
			}
		} finally {
			pointPool2.restoreState(state);
		}
	}

	/**
	 * Always 1.0 for this finder.
	 */
	protected double getMinScale() {
		return 1.0;
	}
	
	// No minimum scale is kept by this visitor.
	protected void setMinScale(double minScale) {
	}
}
