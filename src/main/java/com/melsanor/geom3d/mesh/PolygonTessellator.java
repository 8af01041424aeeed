package com.melsanor.geom3d.mesh;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.geom3d.TessListener;
import com.melsanor.geom3d.Tessellator;
import com.melsanor.util.Messages;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Feeds polygon contours to a Tessellator and builds TriangleMesh triangles from its callbacks.
 * onEdgeFlag sets the mode, onBegin collects each vertex index, and onEnd turns the collected
 * indices into triangles.
 */
class PolygonTessellator implements TessListener
{	
	/**
	 * This value corresponds to the internal geometry
	 * object that will be associated to this tessellation
	 * process.
	 */
	private TriangleMesh geometry = null;
	
	/**
	 * This value corresponds to the internal builder used
	 * for this tessellation process.
	 */
	private Tessellator builder = null;
	
	/**
	 * This value corresponds to the hash table mapping a
	 * polygon offset to the number of shells created for it.
	 */
	private Hashtable contourCounts = new Hashtable();
	
	/**
	 * This value corresponds to the vertex indices collector.
	 */
	private Vector pendingIndices = null;

	/**
	 * This value corresponds to the current tessellated
	 * polygon normal.
	 */
	private PAN_CtlPoint normal = null;
	
	/**
	 * This value corresponds to the primitive mode which
	 * selects how the collected indices are grouped.
	 */
	private int type;
	
// ------------------------------------------------
// Class constructor
// ------------------------------------------------
		
	/**
	 * Constructs a new polygon tessellator.
	 *
	 * @param geometry The geometry used with this
	 *                 builder
	 * @param builder The builder to interact with.
	 */
	public PolygonTessellator(TriangleMesh geometry,
							  Tessellator builder)
	{
		this.geometry   	   = geometry;
		this.builder    	   = builder;
	}
	
// ------------------------------------------------
// Tessellation process
// ------------------------------------------------
	
	/**
	 * Tesselates a polygon.
	 *
	 * @param contours The contours to add to the tesselation.
	 * @param normal The front normal of the input contour, if any.
	 * @return The 1-based offset of the first shell created for this
	 *         polygon or <b>0</b> if no shell has been created.
	 */
	int tessellatePolygon(int[][] contours,
		                  PAN_CtlPoint normal)
	{		
		// Registering before beginPolygon routes the builder's callbacks here. pendingIndices must
		// exist before the first onBegin arrives.
		this.builder.register(this);
		this.normal = normal;
		this.pendingIndices = new Vector();
		
		// remember the shell count before tessellation
		int offset             = this.geometry.getShellCount();
		PAN_CtlPoint buffer = new PAN_CtlPoint();
		
		// Prepare to build the polygon
		this.builder.beginPolygon();
		
		// fill in the given contours
		for (int i = 0; i < contours.length; i++) {
			// Prepare to build the contour
			this.builder.beginContour();
			
			// Fill in the current contour
			for (int j = 0; j < contours[i].length; j++) {
				buffer = this.geometry.getPoint(contours[i][j], buffer);
				
				this.builder.addVertex(buffer, contours[i][j]);
				this.builder.addNormal(normal);
			}
			
			// Finish the current contour
			this.builder.endContour();
		}
		
		// Output the polygons
		this.builder.endPolygon();
		
		// offset becomes the 1-based index of the first new shell. For example, 4 shells before
		// and 7 after gives offset 5 and count 3.
		offset += 1;
		
		// number of shells added by the tessellation
		int count = this.geometry.getShellCount() - (offset - 1);
		// When no shell was added, nothing is recorded and 0 tells the caller there is nothing to
		// attach.
		if (count == 0) {
			return 0;
		}
				
		// store the results for the given polygon before
		// returning them to the caller
		this.contourCounts.put(new Integer(offset), new Integer(count));
		
		// no more pending indices
		this.pendingIndices = null;
		
		return offset;
	}

	/**
	 * Assigns the shells created for a tessellated polygon
	 * to the given face of the mesh topology.
	 *
	 * @param currentPolygon The polygon offset returned by
	 * 	  <code>tessellatePolygon</code>
	 * @param faceOffset The face to which the shells must be
	 * 	  attached
	 * @return <code>true</code> if the operation could be performed
	 * 	  with success, <code>false</code> in error conditions.
	 */
	boolean attachFace(int currentPolygon, int faceOffset)
	{
		MeshTopology topology = this.geometry.getTopology2();
		
		if (topology == null) {
			Messages.debugMsg("AttachFace called on a mesh without topology.");
			return false;
		}
		
		// Face id storage is sized to the current shell count before any id is written.
		if (!topology.ensureFaceIds(this.geometry.getShellCount(),
									this.geometry.getFlags())) {
			Messages.debugMsg("AttachFace: could not allocate space " +
							  "for topology.");
			return false;
		}
		
		Integer integerValue = (Integer)contourCounts.get(new Integer(currentPolygon));				
		int contourCount = 0;
		int indexOffset  = 0;
			
		if (integerValue != null) {
			contourCount = integerValue.intValue();
			indexOffset  = 0;
			// Converts the 1-based polygon offset to the 0-based slot of its first shell. The
			// recorded count is at least 1, so the loop writes exactly that many ids; for example,
			// offset 5 with count 3 sets slots 4, 5 and 6.
			indexOffset += (currentPolygon-1);
			
			// assign every shell created for the polygon to the face
			do {										
				topology.setFaceId(indexOffset++, faceOffset);	
			} while (--contourCount > 0);
		} else {
			Messages.debugMsg("Invalid ID given to attachFace.");
			return false;
		}
				
		return true;
	}
	
// -----------------------------------------------------
// Implementation of Tessellator listener specifications
// -----------------------------------------------------	
	
	/**
	 * Handles errors thrown during tessellation.
	 *
	 * @param errorCode The code for the error that has occurred.
	 * @param message A message describing the error.
	 */
	public void onError(int errorCode, String message)
	{
		Messages.debugMsg("Error during tessellation: " +
		 				  message + " (#" + 
		 				  errorCode + ")");
	}
	
	/**
	 * Records the primitive mode used by <code>onEnd</code>.
	 *
	 * @param type The primitive mode.
	 */
	public void onEdgeFlag(int type)
	{
		this.type = type;
	}

	/**
	 * Collects a vertex index of the current primitive.
	 *
	 * @param type The vertex index.
	 */
	public void onBegin(int type)
	{	
		this.pendingIndices.addElement(new Integer(type));
	}
	
	/**
	 * Output the combined point. Combining is not supported.
	 *
	 * @param combined The result of the request to combine the given vertices
	 * @return <b>-1</b>
	 */
	public int combineVertex(PAN_CtlPoint combined)
	{
		Messages.error("outputCombine not supported in " + this);
		return(-1);
	}

	/**
	 * Indicate the end of a tessellated primitive.
	 */
	public void onEnd()
	{
		int trailing = 0;
		int leading  = 0;
		int last     = 0;
				
		// Vertex and normal storage are grown to the id limit plus one before triangles refer to
		// those vertices.
		last = (this.geometry.getVertexIdLimit() + 1);		
		
		// Ensure enough space for the triangles
		this.geometry.setVertexCapacity(last);
		
		// Ensure enough space for the triangles normal
		this.geometry.ensureNormalCapacity(last);
		
		// Null vector used to detect degenerate triangles
		PAN_CtlPoint degenerateV = new PAN_CtlPoint(0.0, 0.0, 0.0);
		
		switch(type) {
			case 1:
				// separate triangles
				{
					// In mode 1 every three collected indices form one triangle. A remainder of
					// one or two indices is ignored.
					int ptCount = (this.pendingIndices.size()/3);
				
					// Make sure there is enough space in the number of triangles and
					// the mesh is sufficient
					
					last = (this.geometry.getShellCount() + ptCount);
					this.geometry.setMaxVertexCount(last);
					this.geometry.ensureConnectivityCapacity(last);
							

					// Indices to the triangles
					int[] ptIndices  = new int[3];
					int[] pnIndices  = new int[3];
					
					// Fill in the polygon attributes
					pnIndices[0] = this.geometry.setNormal(this.normal)-1;
					pnIndices[1] = pnIndices[0];
					pnIndices[2] = pnIndices[0];		
					
					// Buffers
					PAN_CtlPoint[] points = new PAN_CtlPoint[3];
					
					for (int k = 0; k < ptCount; k++) {
						trailing = 0;
						
						// Collected indices are 1-based. They are kept minus one here and turned
						// back with +1 for getPoint.
						ptIndices[0] = ((Integer)pendingIndices.elementAt(3*k)).intValue()-1;
												
						ptIndices[1] = ((Integer)pendingIndices.elementAt(3*k+1)).intValue()-1;
						
						ptIndices[2] = ((Integer)pendingIndices.elementAt(3*k+2)).intValue()-1;
	
						// get coordinates of the triangle corners
						points[0] = this.geometry.getPoint(ptIndices[0]+1, 
															   points[0]);
						points[1] = this.geometry.getPoint(ptIndices[1]+1, 
															   points[1]);
						points[2] = this.geometry.getPoint(ptIndices[2]+1, 
															   points[2]);
						
						// Skip degenerate triangles (null cross product of the edges)
						points[1].subtract(points[0]);
						points[1] = points[1].cross(points[2].subtract(points[0]));
						
						if (!points[1].equals(degenerateV)) {
							if (trailing != 0) {
								leading = ptIndices[0];
								ptIndices[0] = ptIndices[1];
								ptIndices[1] = leading;
							}
	
							// Add the triangle and assign its normals
							leading  = this.geometry.addPolygon(ptIndices);
							
							this.geometry.setPolygonNormals
								(leading-1, pnIndices);
						}	
					}
				}
				
				break;
				
			case 2:
				// triangles sharing the first vertex
				{
					// In mode 2, n indices give n-2 triangles fanning from the first. For example,
					// 5 indices give (0,1,2), (0,2,3) and (0,3,4).
					int ptCount = (this.pendingIndices.size()-2);
					
					if (ptCount <= 0) {
						break;
					}
				
					
					last = (this.geometry.getShellCount() + ptCount);
					this.geometry.setMaxVertexCount(last);
					this.geometry.ensureConnectivityCapacity(last);
	
					// Otherwise we can now construct our triangles
					int[] ptIndices = new int[3];
					int[] pnIndices  = new int[3];
					
					// Fill in polygon attributes
					pnIndices[0] = this.geometry.setNormal(this.normal)-1;
					pnIndices[1] = pnIndices[0];
					pnIndices[2] = pnIndices[0];
										
					ptIndices[0] = ((Integer)pendingIndices.elementAt(0)).intValue()-1;
					ptIndices[1] = ((Integer)pendingIndices.elementAt(1)).intValue()-1;
					
					// A collected index below 1 ends the fan. Triangles already added remain.
					if ((ptIndices[0] < 0) || (ptIndices[1] < 0)) {
						break;
					}		
	
					// buffers
					PAN_CtlPoint[] points = new PAN_CtlPoint[3];
					
					for (int k = 0; k < ptCount; k++) {
						trailing = 0;
						
						// Update the index of the next point
						ptIndices[2] = 
							((Integer)pendingIndices.elementAt(k+2)).intValue()-1;
						
						if (ptIndices[2] < 0) {
							break;
						}
						
						// get coordinates of the given triangle corners
						points[0] = this.geometry.getPoint
							(ptIndices[0]+1, points[0]);
						points[1] = this.geometry.getPoint
							(ptIndices[1]+1, points[1]);
						points[2] = this.geometry.getPoint
							(ptIndices[2]+1, points[2]);
						
						// Skip degenerate triangles (null cross product of the edges)
						points[1].subtract(points[0]);
						points[1] = points[1].cross(points[2].subtract(points[0]));
						
						if (!points[1].equals(degenerateV)) {
							trailing = 0;
	
					 		if(trailing != 0) {	
								leading = ptIndices[0];
								ptIndices[0] = ptIndices[1];
								ptIndices[1] = leading;
							}					
							
							leading = this.geometry.addPolygon(ptIndices);
							this.geometry.setPolygonNormals(leading-1, pnIndices);
							
							if(trailing != 0) {
								leading = ptIndices[0];
								ptIndices[0] = ptIndices[1];
								ptIndices[1] = leading;
							}	
						}
							
						// The third corner becomes the second corner of the next fan triangle,
						// even when the current triangle was skipped as degenerate.
						ptIndices[1] = ptIndices[2];
					}				
				}
	
				break;
				
			case 3:
				// triangles sharing an edge with the previous one
				{
					// In mode 3, n indices give n-2 triangles, each reusing the last two corners
					// of the previous one. For example, 5 indices give (0,1,2), (1,2,3) and
					// (2,3,4).
					int ptCount = (this.pendingIndices.size()-2);

					if (ptCount <= 0) {
						break;
					}
				
					last = (this.geometry.getShellCount() + ptCount);
					this.geometry.setMaxVertexCount(last);				
					this.geometry.ensureConnectivityCapacity(last);
					
					// Otherwise we can now construct our triangles
					int[] ptIndices  = new int[3];
					int[] pnIndices  = new int[3];
					
					// Fill in polygon attributes
					pnIndices[0] = this.geometry.setNormal(this.normal)-1;
					pnIndices[1] = pnIndices[0];
					pnIndices[2] = pnIndices[0];	
					
					ptIndices[0] = ((Integer)pendingIndices.elementAt(0)).intValue()-1;
					ptIndices[1] = ((Integer)pendingIndices.elementAt(1)).intValue()-1;
					
					// Buffers
					PAN_CtlPoint[] points = new PAN_CtlPoint[3];
					
					for (int k = 0; k < ptCount; k++) {
						// Update the index of the next point
						ptIndices[2] = ((Integer)pendingIndices.
							elementAt(k+2)).intValue()-1;
						
						// get coordinates of the given triangle corners
						points[0] = this.geometry.getPoint
							(ptIndices[0]+1, points[0]);
						points[1] = this.geometry.getPoint
							(ptIndices[1]+1, points[1]);
						points[2] = geometry.getPoint
							(ptIndices[2]+1, points[2]);
						
						// Skip degenerate triangles (null cross product of the edges)
						points[1].subtract(points[0]);
						points[1] = points[1].cross(points[2].subtract(points[0]));
						
						if (!points[1].equals(degenerateV)) {		
							// Swap the triangle orientation when it faces away from the normal
							boolean flipped = this.isFlipped(k, points);
	 
							if(flipped) {								
								// swap the first two edge vertices to change the sign
								leading = ptIndices[0];
								ptIndices[0] = ptIndices[1];
								ptIndices[1] = leading;
							}						
							
							// Add the triangle and assign its normals
							leading = this.geometry.addPolygon(ptIndices);
							this.geometry.setPolygonNormals(leading-1, pnIndices);
														
							if(flipped) {
								leading = ptIndices[0];
								ptIndices[0] = ptIndices[1];
								ptIndices[1] = leading;
							}	
						}
							
						ptIndices[0] = ptIndices[1];
						ptIndices[1] = ptIndices[2];
					}			
				}
	
				break;
			
			default:
				Messages.debugMsg("Unsupported poly-polygon tessellation mode.");
				break;
		}
		
		// Reset onBegin-onEnd index list
		this.pendingIndices.removeAllElements();		
	}
	
	/**
	 * Tells whether a triangle is misoriented in this polygon
	 *
	 * @param currentIndex The triangle index
	 * @param points The points array in which computation buffers are
	 * 		stored
	 */
	private boolean isFlipped(int currentIndex, PAN_CtlPoint[] points)
	{
		// Flipped means (p[i+1]-p[i]) x (p[i+2]-p[i]) points against the normal. A zero dot
		// product counts as not flipped. Collected indices are passed to getPoint as they are,
		// since they are already 1-based.
		if ((points == null) || (points.length < 3)) {
			points = new PAN_CtlPoint[3];
		}
		
		// i+1 - i
		points[0] = this.geometry.getPoint(((Integer) this.pendingIndices.
			elementAt(currentIndex+1)).intValue(), points[0]);
		points[0].subtract(this.geometry.getPoint(((Integer) this.pendingIndices.
			elementAt(currentIndex)).intValue(), points[1]));
		
		// i+2 - i
		points[1] = this.geometry.getPoint(((Integer) this.pendingIndices.
			elementAt(currentIndex+2)).intValue(), points[1]);
		points[1].subtract(this.geometry.getPoint(((Integer) this.pendingIndices.
			elementAt(currentIndex)).intValue(), points[2]));
		
		return (((points[0].cross(points[1])).dot(normal)) < 0.0);
	}
	
	/**
	 * Tells whether a triangle is misoriented in this polygon
	 *
	 * @param currentIndices The point offsets used in the polygon
	 * @param points The points array in which computation buffers are
	 * 		stored
	 */
	private boolean isFlipped(int[] currentIndices, PAN_CtlPoint[] points)
	{
		if ((points == null) || (points.length < 3)) {
			points = new PAN_CtlPoint[3];
		}
		
		// i+1 - i
		points[0] = this.geometry.getPoint(currentIndices[1], points[0]);
		points[0].subtract(this.geometry.getPoint(currentIndices[0], points[1]));
		
		// i+2 - i
		points[1] = this.geometry.getPoint(currentIndices[2], points[1]);
		points[1].subtract(this.geometry.getPoint(currentIndices[0], points[2]));
		
		return (((points[0].cross(points[1])).dot(normal)) < 0.0);
	}
}
