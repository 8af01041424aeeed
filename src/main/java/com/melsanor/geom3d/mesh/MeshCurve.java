package com.melsanor.geom3d.mesh;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.geom3d.GeomEntity;
import com.melsanor.io.ConvertedInputStream;

import java.io.IOException;
import java.io.Serializable;

/**
 * Class representing mesh curve entity.
 */
class MeshCurve extends MeshEntity implements Serializable {
    private final MeshTopology mesh2;
    MeshCurve(MeshTopology mesh2, int id) {
        super(mesh2, id);
        this.mesh2 = mesh2;
    }
    MeshCurve(MeshTopology mesh2, int id, int[] edgeIndices) {
        super(mesh2, id, edgeIndices);
        this.mesh2 = mesh2;
    }
    MeshCurve(MeshTopology mesh2, int id, short flags) {
        super(mesh2, id, flags);
        this.mesh2 = mesh2;
    }
    MeshCurve(MeshTopology mesh2, int id, int[] edgeIndices, short flags) {
        super(mesh2, id, edgeIndices, flags);
        this.mesh2 = mesh2;
    }

	int getKind() {
	return 0;
  }
	void setEdgeIndices(int[] indices) {
	// Two identical indices collapse to one, so {7, 7} is stored as {7}.
	if(indices != null && indices.length == 2 && indices[0] == indices[1])
		        super.setEdgeIndices(new int[]{indices[0]});
	else
	  super.setEdgeIndices(indices);
  }

	boolean isOpen() {
	// A curve counts as open unless bit 0x1000 is set.
	return (getFlags() & 0x1000) == 0;
  }

	boolean isConic() {
	// True when either bit is set, so a spline also counts as conic.
	return (getFlags() & 0x2800) != 0;
  }

	boolean isSpline() {
	return (getFlags() & 0x2800) == 8192;
  }

	/**
	 * Return the top edge point half way along the edge.
	 * If pDst is null, a new point will be allocated.
	 * @param pDst Edge midpoint
	 * @return Edge midpoint
	 */
	PAN_CtlPoint getMidpoint(PAN_CtlPoint pDst) {
	  PAN_CtlPoint p0 = null;
		PAN_CtlPoint pp = null;
		GeomEntity geomEntity = mesh2.getOwner();
		double dt = 0.0;
		double len0 = 0.0;
		double l = 0.5 * getLength();
		// Stops at the first vertex where the accumulated length reaches half the total. Then it
		// steps back by the overshoot (dt - l) along the last segment.
		for(int i = 0; (p0 == null || dt < l) && i < getEdgeCount(); i++) {
			if(p0 == null) {
				p0 = geomEntity.getPoint(getEdge(i), null);
				pp = new PAN_CtlPoint(p0);
	    }
			else {
				pp.setPoint(p0);
				len0 = pp.subtract(geomEntity.getPoint(getEdge(i), p0)).norm();
				dt += len0;
	    }
	  }
		if(len0 != 0.0)
		p0 = p0.add(pp, (dt - l) / len0);
		if(pDst == null)
		pDst = new PAN_CtlPoint(p0);
		else
		pDst.setPoint(p0);
	return pDst;
  }

	/**
	 * Return the length of the curve.
	 * @return the length of the curve
	 */
	double getLength() {
	// Sum of distances between consecutive edge points. The result is zero with fewer than two
	// points.
	int eIdx = 0;
	PAN_CtlPoint pLast = null;
	PAN_CtlPoint p1Last = null;
		GeomEntity geomEntity = mesh2.getOwner();
	double len = 0.0;
	for(int i = 0; i < getEdgeCount(); i++)
	  if(p1Last == null) {
	    p1Last = geomEntity.getPoint(getEdge(i), null);
	    pLast = new PAN_CtlPoint(p1Last);
	    }
			else {
				pLast.setPoint(p1Last);
				len += pLast.subtract(geomEntity.getPoint(getEdge(i),
				    p1Last)).norm();
	    }
	return len;
  }

	/**
	 * Return the tangent at the start point of the curve.
	 * A new point is always allocated.
	 * @param pDst Not used
	 * @return Starting vertex tangent
	 */
	PAN_CtlPoint getStartTangent(PAN_CtlPoint pDst) {
		PAN_CtlPoint p0 = null;
		PAN_CtlPoint p1 = null;
		GeomEntity geomEntity = mesh2.getOwner();
		// Needs at least two edges, otherwise getEdge throws ArrayIndexOutOfBoundsException. pDst
		// is never written.
		p0 = geomEntity.getPoint(getEdge(0), p0);
		p1 = geomEntity.getPoint(getEdge(1), p1);
		return pDst = new PAN_CtlPoint(p1.subtract(p0).normalize());
  }
	/**
	 * Return the tangent at the midpoint of the curve.
	 * A new point is always allocated.
	 * @return Tangent at the midpoint of the curve
	 */    
	PAN_CtlPoint getMidTangent(PAN_CtlPoint pDst) {
    PAN_CtlPoint p0 = null;
    PAN_CtlPoint pp = null;
		GeomEntity geomEntity = mesh2.getOwner();
    double dt = 0.0;
    double len0 = 0.0;
    double l = 0.5 * getLength();
    for(int i = 0; dt < l && i < getEdgeCount(); i++) {
      if(pp == null) {
        pp = geomEntity.getPoint(getEdge(i), null);
        p0 = new PAN_CtlPoint(pp);
      } else {
        p0.setPoint(pp);
        len0 = p0.subtract(geomEntity.getPoint(getEdge(i), pp)).norm();
        dt += len0;
      }
	  }
    return pDst = new PAN_CtlPoint(p0.scale(-1.0).normalize());
  }
	/**
	 * Return the tangent at the end point of the curve.
	 * A new point is always allocated.
	 * @return Tangent at the end point of the curve
	 */    
	PAN_CtlPoint getEndTangent(PAN_CtlPoint pDst) {
    PAN_CtlPoint p0 = null;
    PAN_CtlPoint pp = null;
		GeomEntity geomEntity = mesh2.getOwner();
		// Needs at least two edges, like getStartTangent.
		p0 = geomEntity.getPoint(getEdge(getEdgeCount() - 2), p0);
		pp = geomEntity.getPoint(getEdge(getEdgeCount() - 1), pp);
    return pDst = new PAN_CtlPoint(pp.subtract(p0).normalize());
  }
	
	void read(ConvertedInputStream cis, byte options) throws IOException {
	  super.read(cis, options);
	}
}
