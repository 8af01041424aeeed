package com.melsanor.geom3d.mesh;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.geom3d.TriangleFilter;
import com.melsanor.geom3d.TriangleStrip;

import java.util.Hashtable;

/**
 * Walks the faces of a triangle mesh and collects them into triangle strips.
 */
class TriangleStripWalker implements TriangleFilter {

	/**
	 * Face index meaning no face
	 */
	public static final int NO_FACE = 0;
	
	/**
	 * The minimum threshold dot product value to accept one triangle being a neighbor of another
	 */
	private final static double DOT_THRESHOLD = 0.9;
	
	/**
	 * Flag indicating whether to use the original rules, or a modified group-based ordering system
	 */
	private final static boolean USE_LEGACY_ORDER = false;
	
	/**
	 * Flag indicating whether to always prefer the order held in the mesh's
	 * attribute data instead of the stored user group number.
	 */
	private final static boolean PREFER_ATTRIBUTES = true;
	
	/**
	 * Flag indicating whether to check triangle normals or not. Default behavior requires normals checked.
	 */
	private final static boolean STRICT_NORMALS = true; 
	
	/**
	 * The number of faces to allocate when creating strip space
	 */
	private final static int BATCH_SIZE = 1000;
	
	/**
	 * The owning mesh for this walker
	 */
	private TriangleMesh mesh = null;
	
	/**
	 * Attribute tables used to map faces to groups.
	 */
	private Hashtable attributeTable = null;
	
	/**
	 * Array of booleans flagging whether the corresponding face (by index) has been 
	 * visited in building the current triangle list
	 */
	private boolean[] visited = null;
	
	/**
	 * The current "first" unvisited face.
	 */
	private int scanStart = 0;
	
	private int pendingCount = 0;
	
	private int lastFace = NO_FACE;
	
	/**
	 * The number of faces in the mesh
	 */
	private int faceCount = 0;
	
	/**
	 * Keeps track of the faces visited so far.
	 */
	private int visitedCount = 0;
	
	/**
	 * Reusable array for neighbors search. This array must always have exactly 3 elements.
	 */
	private int[] neighborBuffer = new int[] {0, 0, 0};
	
	/**
	 * Vector for use in finding face and edge normals
	 */
	private PAN_CtlPoint normalA = new PAN_CtlPoint();
	
	/**
	 * Vector for use in finding face and edge normals
	 */
	private PAN_CtlPoint normalB = new PAN_CtlPoint();
	
	/**
	 * A reusable strip instance
	 */
	private TriangleStrip cachedStrip;;
	
	/**
	 * Flag indicating whether we are dealing with an attribute-aware mesh
	 */
	private boolean attributeAware = true;
	
	/**
	 * A constructor used to pair this class with an owner mesh.
	 * 
	 * @param mesh the mesh filter
	 */
	public TriangleStripWalker(TriangleMesh mesh) {
		this.mesh = mesh;
	}

	/* 
	 * @see com.melsanor.geom3d.TriangleFilter#start(java.util.Hashtable)
	 */
	public void start(Hashtable attrib) {
		attributeTable = attrib;
		faceCount = mesh.getShellCount();
		visitedCount = 0;
		scanStart = 0;
		// Attribute-aware ordering needs the constants to allow it, the mesh to have attributes,
		// and a topology that has been read and has edges.
		attributeAware = !USE_LEGACY_ORDER && PREFER_ATTRIBUTES;
		if (attributeAware && mesh.hasAttributes()) {
			MeshTopology topology = mesh.getTopology2();
			attributeAware = topology != null && !topology.isUnread()
					&& topology.getEdgeCount() > 0;
		}
		else {
			attributeAware = false;
		}
		
		// The array is reused when the face count is unchanged, but it is always reset to
		// unvisited.
		if (visited == null || visited.length != faceCount) {
			visited = new boolean[faceCount];
		}
		int i = 0;
		while (i < faceCount) {
			visited[i++] = false;
		}
		// findNeighbor reads adjacency, so it must exist before any filter call.
		if (!mesh.hasAdjacency()) {
			mesh.buildAdjacency();
		}
	}

	/**
	 * @return true if there are more polys to traverse
	 */
	public boolean isValid() {
		return visitedCount < faceCount;
	}
	
	/**
	 * @return the strip built, or an empty strip if all faces have been visited
	 */
	public TriangleStrip filter(TriangleStrip strip, boolean reverse) {
		
		TriangleStrip out = strip;
		TriangleStrip test;
		int startFace, k;
		
		if (out == null) {
			// The initial strip capacity is the remaining face count, capped at BATCH_SIZE.
			out = new TriangleStrip(Math.min(faceCount - visitedCount, BATCH_SIZE));
		}
		startFace = findUnvisited();
		if (startFace == NO_FACE) {
			out.clear();
			return out;
		}
		k = collectNeighbors(startFace, neighborBuffer);
		// With no neighbours, neighborBuffer[0] holds the face's first edge, so a one-face strip
		// is still built.
		if (k < 2) {
			return buildStrip(startFace, neighborBuffer[0], out, reverse);
		}
		out = buildStrip(startFace, neighborBuffer[1], out, reverse);
		if (!isValid()) {
			return out;
		}
		// A strip with fewer than 4 entries along the second edge is replaced by a build along the
		// first edge.
		if (out.getSize() < 4) {
			out = buildStrip(startFace, neighborBuffer[0], out, reverse);
		}
		else  {
			if (cachedStrip == null) {
				cachedStrip = new TriangleStrip(Math.min(faceCount - visitedCount, BATCH_SIZE));
			}
			test = cachedStrip;
			// Try the other edge
			unmark(startFace); 
			test = buildStrip(startFace, neighborBuffer[0], test, !reverse);
			// An even-sized test strip drops its last entry, and that face is unmarked so a later
			// strip can take it. This keeps test odd-sized before it is reversed and joined.
			if ((test.getSize() & 1) == 0) {
				unmark(test.removeLast());
			}
			if (test.getSize() < 4) {
				return out;
			}
			test.reverse();
			test.append2(out);
			// The buffers swap roles: out becomes the scratch strip for the next call, and the
			// joined test strip is returned.
			cachedStrip = out;
			return test;
		}
		return out;
	}
	
	/**
	 * @return true if the filtering is attribute aware
	 */
	public boolean isAttributeAware() {
		return attributeAware;
	}
	
	/**
	 * Builds a strip starting with the input face, going in the direction prescribed by
	 * the input edge. As faces are added, they are flagged as visited by the filter.
	 * 
	 * @param startFace the face to start from
	 * @param firstEdge the edge to follow off of the first face
	 * @param out the triangle strip to start with
	 * @param reverse the direction orientation
	 * @return the new strip
	 */
	private TriangleStrip buildStrip(int startFace, int firstEdge, TriangleStrip out, boolean reverse) {
		
		int index1, index2, k, nextFace, edge, v1, nv1, v2, v3, saved, lastVertex, lastNormal;
		int prevFace = NO_FACE;
		boolean reverseFlag = false;
		int group = groupOf(startFace);
		
		index1 = index2 = -1;
		// The two countEntities values are compared with vertex ids here, so they serve as the
		// edge's end vertices.
		v1 = mesh.countEntities(firstEdge, 0);
		v2 = mesh.countEntities(firstEdge, 1);
		// index2 is the corner holding the edge's first vertex, and index1 is the corner off the
		// edge. They are swapped when not reversed.
		for (k = 0; k < 3; k++) {
			v3 = mesh.getPolygonVertexId(startFace, k); 
			if (v3 == v1) {
				index2 = k;
			}
			else if (v3 != v2) {
				index1 = k;
			}
		}
		if (!reverse) {
			k = index1;
			index1 = index2;
			index2 = k;
		}
		v1 = mesh.getPolygonVertexId(startFace, index1);
		nv1 = mesh.getPolygonNormalId(startFace, index1);
		v2 = mesh.getPolygonVertexId(startFace, index2);
		out.init(reverse, v1, nv1, v2, mesh.getPolygonNormalId(startFace, index2), group);
		
		k = 0; nextFace = startFace;
		// Each step appends the vertex of nextFace that is not on the current edge (v1, v2).
		while (nextFace != NO_FACE) {
			v3 = NO_FACE;
			for (index1 = 0; index1 < 3; index1++) { 
				v3 = mesh.getPolygonVertexId(nextFace, index1);
				if (v3 != v1 && v3 != v2) {
					out.append(nextFace, v3, mesh.getPolygonNormalId(nextFace, index1));
					break;
				}
			}
			mark(nextFace);
			// Replace one vertex of the current edge with the new one, alternating sides
			if (k != 0) {
				reverseFlag = true;
				saved = v2;
				v2 = v3;
			}
			else {
				reverseFlag = false;
				saved = v1;
				v1 = v3;
			}
			k = k == 0 ? 1 : 0;
			edge = findFaceWithVertices(nextFace, v1, v2);
			prevFace = nextFace;
			nextFace = findNeighbor(nextFace, edge);
			// When the walk stops, the replaced vertex is restored and the other edge of the last
			// face is tried. If a face lies across it, the saved vertex is inserted before the
			// last one so the strip turns into that face.
			if (nextFace == NO_FACE && out.getSize() > 3) {
				if (reverseFlag) {
					v1 = saved;
				}
				else {
					v2 = saved;
				}
				nextFace = findFaceWithVertices(prevFace, v1, v2);
				nextFace = findNeighbor(prevFace, nextFace);
				if (nextFace != NO_FACE) {
					lastVertex = out.getComponent1(out.getSize() - 1);
					lastNormal = out.getComponent2(out.getSize() - 1);
					out.removeLast();
					out.append(nextFace, saved, out.getComponent2(out.getSize() - 2));
					out.append(nextFace, lastVertex, lastNormal);
				}
			}
		}
		return out;
	}
	
	/**
	 * Unmarks a face as being visited.
	 * 
	 * @param face the face to flag as unvisited
	 */
	private void unmark(int face) {
		if (isMarked(face)) {
			// Faces are numbered from 1, while visited is indexed from 0.
			visited[face - 1] = false;
			visitedCount--;
			// scanStart moves back so findUnvisited can find this face again.
			if (face - 1 <= scanStart) {
				scanStart = face - 1;
			}
		}
	}
	
	/**
	 * Unmarks all faces referred to in the input strip as being visited.
	 * 
	 * @param strip the strip to unmark in the mesh
	 */
	private void unmarkStrip(TriangleStrip strip) {
		int i = 0;
		while (i < strip.getSize() - 2) {
			unmark(strip.getComponent0(i++));
		}
	}
	
	/**
	 * Marks the given face as being visited
	 * 
	 * @param face the face to flag as visited
	 */
	private void mark(int face) {
		if (!isMarked(face)) {
			visited[face - 1] = true;
			visitedCount++;
		}
	}
	
	/**
	 * Checks whether the given face is marked as being visited
	 * 
	 * @param face the face to check
	 * @return true if the face is marked
	 */
	private boolean isMarked(int face) {
		return visited[face - 1];
	}
	
	/**
	 * Looks for the next unvisited face. 
	 * 
	 * @return the first unvisited face, or NO_FACE if all faces are visited 
	 */
	private int findUnvisited() {
		int face = NO_FACE;
		for (int i = scanStart; face == NO_FACE && i < visited.length; i++) {
			if (!visited[i]) {
				face = i + 1;
				// The next scan resumes after the found face, which buildStrip marks on its first
				// step.
				scanStart = face;
			}
		}
		return face;
	}
	
	/**
	 * Collects the first two edges that have a neighbor into the array provided.
	 * If a face has only 1 neighbor, the return value will be 1 and the
	 * first entry of the buffer will be filled.
	 * 
	 * @param face the face to find neighbors on
	 * @param buff the storage array
	 * @return the number of edges found
	 */
	private int collectNeighbors(int face, int[] buff) {
		int i, j, edge;
		
		i = 0;
		// At most two edges are collected, which matches the two directions filter can try.
		for (j = 0; i < 2 && j < 3; j++) {
			edge = mesh.getEdgeId(face, j);
			if (findNeighbor(face, edge) != NO_FACE) {
				buff[i++] = edge;
			}
		}
		// Get first edge if there are no neighbors
		if (i == 0) {
			buff[0] = mesh.getEdgeId(face, 0);
		}
		return i;
	}
	
	/**
	 * Finds the edge of a face with two given vertex indexes.
	 * 
	 * @param face the face whose edges are searched
	 * @param v1 a vertex index of the edge
	 * @param v2 the other vertex index of the edge
	 * @return the edge, or 0 if none
	 */
	private int findFaceWithVertices(int face, int v1, int v2) {
		int i, e = NO_FACE;
		for (i = 0; i < 3; i++) {
			e = mesh.getEdgeId(face, i);
			if (mesh.countEntities(e, 0) + mesh.countEntities(e, 1) == v1 + v2) {
				return e;
			}
			e = NO_FACE;
		}
		return e;
	}
	
	/**
	 * Finds the opposing edge of a given edge.
	 * 
	 * @param edge marker
	 * @return the opposing edge or 0 if none
	 */
	private int edgeFace(int edge) {
		// Edge ids start at 1, and the adjacency lookup is indexed from 0.
		return mesh.getAdjacencyAbs(edge - 1);
	}
	
	/**
	 * Finds the unvisited face across the given edge of a face, if it belongs
	 * to the same group and faces the same way.
	 * 
	 * @param face the current face
	 * @param edge the edge shared with the neighbor
	 * @return the neighboring face or NO_FACE if none
	 */
	private int findNeighbor(int face, int edge) {
		
		int i, j;
		
		// Find neighbor from edge
		i = edgeFace(edge);
		if (i == NO_FACE) {
			return NO_FACE;
		}
		
		j = mesh.getPolygonIdFromEdge(i);
		// No face on the other side, or already visited
		if (j == 0 || isMarked(j)) {
			return NO_FACE;
		}
		
		// Check if faces really touch
		if (groupOf(face) != groupOf(j)) {
			return NO_FACE;
		}
		
		if (STRICT_NORMALS) {
			// Dot product
			if (attributeAware) {
				// In attribute-aware mode, faces with the same orientation are accepted without
				// the normal test.
				if (mesh.getTopology2().getOrientation(face - 1) == mesh.getTopology2().getOrientation(j - 1)) {
					return j;					
				}
			}
			normalA = mesh.computeFaceNormal(mesh.getPolygonIdFromEdge(edge), normalA);
			normalB = mesh.computeFaceNormal(mesh.getPolygonIdFromEdge(i), normalB);
			double d = normalA.dot(normalB);
			// Reject NaN results and faces bent beyond the threshold
			if (Double.isNaN(d) || d <= DOT_THRESHOLD) { 
				return NO_FACE;
			}
		}
		return j;
	}
	
	/**
	 * @return the group number for the input face
	 */
	private int groupOf(int face) {
		Hashtable fmap = null;
		Hashtable bmap = null;
		if (USE_LEGACY_ORDER) {
			return 0;
		}
		
		if (attributeTable != null) {
			// The lookup order is table 2 keyed by orientation, then table 1 keyed by face count,
			// then the mesh attribute. The group falls back to 0 when none of them match.
			fmap = (Hashtable)attributeTable.get(new Integer(1)); 
			bmap = (Hashtable)attributeTable.get(new Integer(2)); 
		}
		if (bmap != null) {
			MeshTopology topo = mesh.getTopology2();
			Object o = bmap.get(new Integer(topo.countShared(MeshTopology.FACE_TYPE, topo.getOrientation(face - 1))));
			if (o != null) {
				return ((Integer)o).intValue();
			}
		}
		int group = mesh.getFaceCountAt(face);
		if (fmap != null) {
			Object o = fmap.get(new Integer(group));
			if (o != null) {
				return ((Integer)o).intValue();
			}
		}
		Integer i =  group != 0 ? (Integer)mesh.getAttribute(group) : null;
		return i != null ? i.intValue() : 0;
	}
}
