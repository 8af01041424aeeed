package com.melsanor.geom3d.mesh;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.geom3d.ElementAdjacency;
import com.melsanor.geom3d.GeomEntity;
import com.melsanor.geom3d.RayHit;
import com.melsanor.geom3d.Solid;
import com.melsanor.io.ConvertedInputStream;
import com.melsanor.jvue3d.VueArcInfo;
import com.melsanor.util.BitArray;
import com.melsanor.util.Enumerator;
import com.melsanor.util.Maths;
import com.melsanor.util.Messages;
import com.melsanor.util.Util;

import java.io.IOException;
import java.io.Serializable;
import java.util.BitSet;

/**
* A mesh topology contains information
* about neighboring vertices, faces and edges.
* <p>This implementation adopts indexed sets.
* Vertex IDs are part of edge arrays.</p>
*/
public class MeshTopology implements ElementAdjacency ,Serializable {

	/** <code>true</code> to enable topological consistence checks */
	private static final boolean CHECKS_ENABLED = false;

	/** Unused entity type. */
	protected static final int NO_ENTITY_TYPE =  0;

	/** Triangle vertex ID flag. */
	protected static final int VERTEX_TYPE    =  9;

	/** Mesh edge ID flag. */
	protected static final int EDGE_TYPE      =  8;

	/** Mesh face ID flag. */
	protected static final int FACE_TYPE      =  7;

	// Topological edge curve types

	protected static final int KIND_NONE   = 0;

	protected static final int KIND_LINE   = 2;

	/** Arc curve type. */
	protected static final int KIND_ARC    = 3;

	// Topological face curve types

	protected static final int KIND_ZERO   = 0;

	protected static final int KIND_FOUR   = 4;

	protected static final int KIND_FIVE   = 5;

	protected static final int KIND_SIX    = 6;

	protected static final int KIND_SEVEN  = 7;

	protected static final int KIND_EIGHT  = 8;

	/** Mesh I/O flag. */
	private static final int  FLAG_ONE =         0x0001;

	/** Mesh I/O flag. */
	private static final int  FLAG_TWO =         0x0002;

	/** Mesh I/O flag. */
	private static final int  FLAG_FOUR =        0x0004;

	/** Mesh I/O flag. */
	private static final int  FLAG_EIGHT =        0x0008;

	/** Mesh I/O flag. */
	private static final int  FLAG_SIXTEEN =     0x0010;

	/** Topological informations flag. */
	private static final short SHORT_FLAG_16      = 0x0010;

	/** Topological edge flag. */
	private static final short SHORT_FLAG_32      = 0x0020;

	/** Topological edge flag. */
	private static final short SHORT_FLAG_64      = 0x0040;

	/** Topological edge flag. */
	private static final short SHORT_FLAG_128     = 0x0080;

	/** Topological edge flag. */
	private static final short SHORT_FLAG_256	 = 0x0100;

	/** Topological edge flag. */
	private static final short SHORT_FLAG_512	 = 0x0200;

	/** Topological edge flag. */
	private static final short SHORT_FLAG_1024	 = 0x0400;

	/** Topological face flag. */
	private static final short SHORT_FLAG_16384       = 0x4000;

	/** Mesh I/O flag. */
	private static final short SHORT_FLAG_4096        = 0x1000;

	/** Mesh I/O mask. */
	private static final short SHORT_MASK_10240       = 0x2800;

	/** Mesh I/O flag. */
	private static final short SHORT_FLAG_8192      = 0x2000;

	/** Mesh I/O flag. */
	private static final short SHORT_TYPE_1      	= 0x0001;

	/** Mesh I/O flag. */
	private static final short SHORT_TYPE_2       	= 0x0002;

	/** Mesh I/O mask. */
	private static final short SHORT_TYPE_MASK_6  	 = 0x0006;

	/** Mesh I/O flag. */
	private static final short SHORT_FLAG_256_ALT	 = 0x0100;

	/** Mesh I/O flag. */
	private static final short SHORT_FLAG_512_ALT	 = 0x0200;

	/** Mesh I/O flag. */
	private static final short SHORT_FLAG_1024_ALT	 = 0x0400;

	/** Mesh I/O flag. */
	private static final short SHORT_FLAG_2048	         = 0x0800;

	/** Mesh I/O flag. */
	private static final short  SHORT_ORIENT_1 =        0x0001;

	/** Mesh I/O flag. */
	private static final short  SHORT_ORIENT_2 =        0x0002;

	/** Mesh I/O flag. */
	private static final short  SHORT_ORIENT_4 =        0x0004;

	/** Mesh I/O flag. */
	private static final short  SHORT_ORIENT_8 =        0x0008;

	/** Mesh I/O flag. */
	private static final short  SHORT_ORIENT_16 =        0x0010;

	/** Input data not available. */
	private static final int TOPO_NONE = 0;

	/** Input data format flag. */
	private static final int TOPO_ONE  = 1;

	/** Input data format flag. */
	private static final int TOPO_TWO  = 2;

	/** Input data format flag. */
	private static final int TYPE_ONE  = 1;

	/** Input data format flag. */
	private static final int TYPE_TWO  = 2;

	/** Input data format flag. */
	private static final int TYPE_FOUR = 4;

	/** Input data format flag. */
	private static final int TYPE_EIGHT = 8;

	/** Input data format flag. */
	private static final int TYPE_SIX = 6;

	/**
	* Array of two vertex IDs.
	* It is allocated at object creation, and
	* used to compute edge shared vertices.
	*/
	private int[] tmpVertexIds = new int[2];

	/**
	* Array of three points.
	* It is allocated at object creation, and
	* used to compute edge geometry.
	*/
	private PAN_CtlPoint[] tmpPoints = new PAN_CtlPoint[3];

	/** Topological number of vertices with some entity attached. */
	private int  vertexCount = 0;

	/** Topological number of edges.*/
	private int  edgeCount = 0;

	/** Topological number of faces. */
	private int  faceCount = 0;

	/** Default number of entities to preallocate. */
	private int	expectedEntityCount = 0;

	/** Array of topological faces. */
	private ShapedFace[] faces = null;

	/** Array of topological edges. */
	private MeshCurve[] edges = null;

	/** Bit set of boundary vertices. */
	private BitSet boundaryVertices = null;

	/** Edge IDs attached to mesh vertices. */
	private BitArray vertexEdgeIds = null;

	/** Face IDs. */
	private BitArray faceIds = null;

	/** The mesh geometry. */
	private transient AbstractMesh	owner = null;

	/** Tells if this topology has not been modified. */
	private boolean		unmodified = true;

	/** Mesh format flags. */
	private int	topologyFlags = 0;

	/** Edge IDs encoded on 32 bits have negative values. */
	private static final int ENCODED_LIMIT = encodeId(1,1);

	// BEGIN PUBLIC

	/**
	* Class constructor.
	* @param own the owner mesh
	*/
	public MeshTopology(AbstractMesh own) {

		// Initializes
		this.setOwner(own);
	}

	/**
	* Class constructor.
	* @param own the owner mesh
	* @param expectedEdges the number of preallocated topological edges
	* @param expectedFaces the number of preallocated faces
	*/
	public MeshTopology(AbstractMesh own, int expectedEdges, int expectedFaces) {

		// Delegates
		this(own);

		// Initializes
		this.edges = expectedEdges > 0 ? new MeshCurve[expectedEdges] : null;
		// A Solid sizes its entity ID preallocation by faces, and other meshes size it by edges.
		// That count later fixes the face ID bit width.
		this.faces = expectedFaces > 0 ? new ShapedFace[expectedFaces] : null;
		if (own instanceof Solid) {

			// Preallocates the whole set of entity IDs
			this.expectedEntityCount = expectedFaces;
		}
		else {

			// Preallocates the whole set of entity IDs
			this.expectedEntityCount = expectedEdges;
		}
	}

	/**
	 * Class constructor.
	 * @param own the owner mesh
	 * @param expectedEdges the number of preallocated topological edges
	 */
	 public MeshTopology(AbstractMesh own, int expectedEdges) {

	 	// Delegates
	 	this(own);

	 	// Initializes
	 	if (own instanceof Solid) {

	 		// Inherits face constructor
	 		this.faces = expectedEdges > 0 ? new ShapedFace[expectedEdges] : null;
	 	}
	 	else {

	 		// Inherits edge constructor
			this.edges = expectedEdges > 0 ? new MeshCurve[expectedEdges] : null;
	 	}

		// Preallocates the whole set of entity IDs
		this.expectedEntityCount = expectedEdges;
	 }

	/**
	* Invalidates the topological structure.
	*/
	public void clear() {

		this.tmpVertexIds = null;

		this.tmpPoints = null;

		this.faces = null;

		this.edges = null;

		this.boundaryVertices = null;

		this.vertexEdgeIds = null;

		this.faceIds = null;

		this.owner = null;
	}

	/**
	* Gets the current number of neighbor elements.
	* This is the current number of neighbors of desired type.
	* @param type the neighbor entity type
	* @return the number of neighbors of given type
	*/
	public int getNeighborCount(int type) {

		// The vertex count is built on first demand. Unknown types give 0.
		return type == FACE_TYPE ? this.faceCount :
			   type == EDGE_TYPE ? this.edgeCount :
			   type == VERTEX_TYPE ? this.boundaryVertices == null ?
			   						this.computeVertexCount() :
			   						this.vertexCount : 0;
	}

	/**
	* Retrieves a list of IDs of adjacent objects to this one.
	* @param neighborType entity type to search for
	* @return the neighborhood enumeration
	*/
	public Enumerator getNeighbors(int neighborType) {

		return neighborType == VERTEX_TYPE ? this.createVertexEnumerator() :
											 Util.succession(1, this.getNeighborCount(neighborType));
	}

	/**
	* For a face, returns its number of edges.
	* For an edge, tells if it is closed:
	* <ul>
	* <li>- a return value of <code>0</code> indicates an invalid edge</li>
	* <li>- a return value of <code>1</code> indicates a closed edge</li>
	* <li>- a return value of <code>2</code> indicates an open edge</li>
	* </ul>
	* @param entitytype type of entity
	* @param entityIndex ID of entity
	* @return an integer result
	*/
	public int getSharedEdge(int entitytype, int entityIndex) {

		switch (entitytype) {

		case FACE_TYPE:
			return this.faces[--entityIndex].getEdgeCount();

		case EDGE_TYPE:
			MeshCurve edge = this.edges[--entityIndex];

			// Check if edge is still valid
			int result = edge.getEdgeCount();

			// Gives 0 when the edge has no vertices, 1 when its first and last vertex IDs match,
			// and 2 otherwise.
			return result > 0 ? edge.getEdge(result - 1) !=
								edge.getEdge(0) ? 2 : 1 : 0;

		default:
			return 0;
		}
	}

	/**
	 * Enumerates the IDs of edges belonging to given entity.
	 * @param entitytype the type of element to enumerate
	 * @param entityId the ID of element to enumerate
	 * @return a numeric enumerator
	 */
	public Enumerator getSharedEdges(int entitytype, int entityId) {

		// Retrieves the desired entity array
		MeshEntity	list = this.getEntityArray(entitytype)[entityId - 1];

		return list == null ? null : new TopologyEnumerator(this, entitytype, entityId, list);
	}

	/**
	* Gives the attributes of specified topological entity.
	* Entity IDs follow a one-based numbering.
	* @param entitytype the type of entity
	* @param entityIndex the ID of current entity
	* @return an integer result
	*/
	public synchronized int countShared(int entitytype, int entityIndex) {

		switch (entitytype) {

			case FACE_TYPE:
				return this.faces[--entityIndex].getAttributes();

			case EDGE_TYPE:
				return this.edges[--entityIndex].getAttributes();

			default:
				return 0;
		}
	}

	/**
	 * Gives a vertex of specified ID.
	 * @param vertexId ID of topological vertex
	 * @param p position buffer
	 * @return the vertex point, or <code>null</code> if not found
	 */
	public synchronized PAN_CtlPoint getPoint(int vertexId, PAN_CtlPoint p) {
		return this.getOwner().getPoint(vertexId, p);
	}

	/**
	* Retrieves a point of an arc edge.
	* @param entityId the sub-entity ID. It is encoded so that the ID carries the
	* index of the edge and the location on it
	* @param pos input point
	* @return an edge point, or <code>null</code> in case of error
	*/
	public final PAN_CtlPoint getEdgePoint(int entityId, PAN_CtlPoint pos) {

		// Only IDs at or below encodeId(1,1) = -257 are decoded. Any larger ID, including every
		// non-negative one, yields null. The decoded type serves as the one-based edge ID.
		if (entityId <= ENCODED_LIMIT) {

			// Extracts sub-entity type
			int	type = decodeEntityType(entityId);

			// Retrieves the edge
			MeshCurve	edge = this.edges[--type];

			if (edge != null) {

				// Extracts sub-entity index
				int	index = decodeEntityIndex(entityId);

				return ((MeshArc)edge).pointAtIndex(index, pos);
			}
		}

		return null;
	}

	/**
	* The frequency of an edge in the edge array of the face.
	* @param edge the edge
	* @param faceId the face index
	* @return the absolute frequency, or <code>0</code> if undefined
	*/
	int getEdgeColor(Object edge, int faceId) {

		try {

			// faceId is used as a one-based index into the edge array. A bad ID logs and gives 0.
			return this.edges[faceId - 1].indexOf(edge);
		}
		catch (ArrayIndexOutOfBoundsException aioob) {

			// Traces
			Messages.error("Failed to get edge color: Id not valid", aioob);
		}

		return 0;
	}

	/**
	* The frequency of an edge in the shared edge array of the shell.
	* @param face the edge
	* @param shellId the face index
	* @return the absolute frequency, or <code>0</code> if undefined
	*/
	int getFaceColor(Object face, int shellId) {

		try {

			return this.faces[shellId - 1].indexOf(face);
		}
		catch (ArrayIndexOutOfBoundsException aioob) {

			// Traces
			Messages.error("Failed to get face color: Id not valid", aioob);
		}

		return 0;
	}

	/**
	 * Gives the kind of given edge.
	 * Kind is one of the supported primitive types.
	 * @param edgeId ID of edge
	 */
	public synchronized int getValence(int edgeId) {

		// The pre-decrement turns the one-based ID into an array index, and the second access
		// reuses the decremented value. An empty slot gives 0.
		return this.edges[--edgeId] == null ? 0 : this.edges[edgeId].getKind();
	}

	/**
	* Gives the middle point of given edge.
	* @param edgeId the ID of the edge
	* @param pos the point variable
	* @return the middle point, or <code>null</code> in case of error
	*/
	public synchronized PAN_CtlPoint getLeftPoint(int edgeId,
												  PAN_CtlPoint pos) {

		try {

			// Delegates
			pos = this.edges[--edgeId].getMidpoint(pos);
		}
		catch (Exception e) {

			// Traces
			Messages.error("Failed to compute edge middle", e);

			pos = null;
		}

		return pos;
	}

	/**
	* Gives the tangent at the start of given edge.
	* @param edgeId the ID of the edge
	* @param pos the point variable
	* @return the start tangent, or <code>null</code> in case of error
	*/
	public synchronized PAN_CtlPoint getRightPoint(int edgeId, PAN_CtlPoint pos) {

		try {

			pos = this.edges[--edgeId].getStartTangent(pos);
		}
		catch (Exception e) {

			// Traces
			Messages.error("Failed to compute start tangent", e);

			pos = null;
		}

		return pos;
	}

	/**
	* Gives the tangent at the end of given edge.
	* @param edgeId the ID of the edge
	* @param pos the point variable
	* @return the end tangent, or <code>null</code> in case of error
	*/
	public synchronized PAN_CtlPoint getTopPoint(int edgeId,
												 PAN_CtlPoint pos) {

		try {

			pos = this.edges[--edgeId].getEndTangent(pos);
		}
		catch (Exception e) {

			// Traces
			Messages.error("Failed to compute end tangent", e);

			pos = null;
		}

		return pos;
	}

	/**
	* Gives the tangent at the middle of given edge.
	* @param edgeId the ID of the edge
	* @param pos the point variable
	* @return the middle tangent, or <code>null</code> in case of error
	*/
	public synchronized PAN_CtlPoint getBottomPoint(int edgeId,
													PAN_CtlPoint pos) {

		try {

			pos = this.edges[--edgeId].getMidTangent(pos);
		}
		catch (Exception e) {

			// Traces
			Messages.error("Failed to compute middle tangent", e);

			pos = null;
		}

		return pos;
	}

	/**
	* Gives the arc information associated with given edge.
	* @param edgeId the edge identifier
	* @return an arc information container
	*/
	public synchronized VueArcInfo getArcInfo(int edgeId) {

		// The slot is checked before getValence so a missing edge returns null without logging.
		if (this.edges[edgeId - 1] == null) {
			return null;
		}
		if (this.getValence(edgeId) != KIND_ARC) {
			Messages.error("Failed to get edge arc info: provided edge is not elliptical");
			return null;
		}
		return (MeshArc)this.edges[--edgeId];
	}

	/**
	* Tells whether the edge specified by given ID is isolated or not.
	*/
	public synchronized boolean isOnBoundary(int edgeId) {

		try {

			return this.edges[--edgeId].isConic();
		}
		catch (Exception e) {

			// Traces
			Messages.error("Failed to test if edge is isolated", e);
		}

		return false;
	}

	/**
	* Tells whether the edge specified by given ID is a seam or not.
	*/
	public synchronized boolean isFlagged(int edgeId) {

		try {

			return this.edges[--edgeId].isSpline();
		}
		catch (Exception e) {

			// Traces
			Messages.error("Failed to test if edge is seam", e);
		}

		return false;
	}

	/**
	 * Gives the kind of given face.
	 * @param faceIndex ID of face
	 */
	public synchronized int getCurveType(int faceIndex) {

		return this.faces[--faceIndex] == null ? 0 : this.faces[faceIndex].getShapeType();
	}

	/**
	* Gets the starting vertex of given face.
	* @param spotId the face index
	* @param start the starting point coordinates
	* @return the input point
	*/
	public synchronized PAN_CtlPoint getStartVertex(int spotId, PAN_CtlPoint start) {

		if (this.faces[--spotId] == null) {
			return null;
		}
		// A KIND_EIGHT face takes its start vertex from its first geometric face, passed back as a
		// one-based ID. Other faces copy their center into the buffer.
		if (this.faces[spotId].getShapeType() == KIND_EIGHT) {

			// Enumerates boundary curves
			Enumerator enumerator = this.getGeometry().enumerateFaces(spotId + 1);

			// Evaluates first edge point
			if (enumerator.hasNext()) {

				// Retrieve geometry
				TriangleMesh mesh = this.getGeometry();

				// Delegates
				start = mesh.getStartVertex(enumerator.next(), start);
			}
		}
		else {

			// A null center gives null even when a buffer was passed.
			PAN_CtlPoint center = this.faces[spotId].getCenter();
			if (center == null) {
				start = null;
			}
			else {

				// Allocates buffer
				if (start == null) {
					start = new PAN_CtlPoint();
				}

				// Attaches geometry
				start.setPoint(center);
			}
		}

		return start;
	}

	/**
	* Gets the ending vertex of given face.
	* @param spotId the face index
	* @param end the ending point coordinates
	* @return the input point
	*/
	public synchronized PAN_CtlPoint getEndVertex(int spotId, PAN_CtlPoint end) {

		if (this.faces[--spotId] == null) {
			return null;
		}
		if (this.faces[spotId].getShapeType() == KIND_EIGHT) {

			// Enumerates boundary curves
			Enumerator enumerator = this.getGeometry().enumerateFaces(spotId + 1);

			// Evaluates last edge point
			if (enumerator.hasNext()) {

				// Retrieve geometry
				TriangleMesh mesh = this.getGeometry();

				// Enumerate
				end = mesh.getEndVertex(enumerator.next(), end);
			}
		}
		else {

			// A null axis gives null even when a buffer was passed.
			PAN_CtlPoint axis = this.faces[spotId].getAxis();
			if (axis == null) {
				end = null;
			}
			else {

				// Allocates buffer
				if (end == null) {
					end = new PAN_CtlPoint();
				}

				// Attaches geometry
				end.setPoint(axis);
			}
		}

		return end;
	}

	/**
	* Returns the radius associated with a face.
	* @param faceIndex ID of face
	*/
	public synchronized double getFaceWeight(int faceIndex) {

		return this.faces[--faceIndex] == null ? 0.0 : this.faces[faceIndex].getRadius();
	}

	/**
	* Restores topological information from given input stream.
	* @param in stream to read data from
	* @return <code>true</code> if restore is successful
	*/
	public synchronized boolean read(ConvertedInputStream in) {

		// Initializes
		byte	indexLen = 0;
		byte	neighborLen = 0;
		BitArray code = null;
		byte	flags = 0;
		boolean encoded = false;


		try {

			// Reads flag
			flags = (byte) in.readInt();
			// The flag int is truncated to its low byte. FLAG_EIGHT announces an encoded bit
			// section after the edges and forces FLAG_ONE into the flags handed to each face and
			// edge.
			encoded = (flags & FLAG_EIGHT) != 0;
			if (encoded) {

				// Add two byte format
				flags |= FLAG_ONE;
			}

			// Skips unused value
			in.readInt();

			// Consistency check
			int	expectedEdgeCount = in.readInt();
			if (expectedEdgeCount < 0) {
				throw new MeshFormatException("Invalid topological edge count");
			}
			// A count set before reading must equal the stream's count, or the read is rejected.
			if (this.edgeCount > 0 && this.edgeCount != expectedEdgeCount) {
				throw new MeshFormatException("Inconsistence in topological edge count");
			}
			this.edgeCount = expectedEdgeCount;
			// A zero-length array makes the first read extend it through extendEdgeList.
			if (this.edges == null && this.edgeCount > 0) {

				// Allocates edge list, extended while edges are read
				this.edges = new MeshCurve[0];
			}

			// Consistency check
			int	expectedFaceCount = in.readInt();
			if (expectedFaceCount < 0) {
				throw new MeshFormatException("Invalid topological face count");
			}
			if (this.faceCount > 0 && this.faceCount != expectedFaceCount) {
				throw new MeshFormatException("Inconsistence in topological face count");
			}
			this.faceCount = expectedFaceCount;
			if (this.faces == null && this.faceCount > 0) {

				// Allocates topological faces, extended while faces are read
				this.faces = new ShapedFace[0];
			}

			// Reads faces
			ShapedFace[] faceList = this.faces;
			for (int i=0; i<this.faceCount; i++) {

				// Initializes
				short shift = 0;

				// Without FLAG_SIXTEEN, each face is preceded by a short of geometric attributes;
				// otherwise it is 0.
				if ((flags & FLAG_SIXTEEN) == 0) {

					// Reads geometric attributes
					shift = in.readShort();
				}

				// Creates topological face
				ShapedFace f = new ShapedFace(this, i+1, shift);

				// Delegates
				f.read(in, flags);

				// Extends list if needed
				if (i >= faceList.length) {
					// Both the local view and the field are replaced so later iterations write
					// into the grown array.
					faceList = this.faces = extendFaceList(faceList, this.faceCount);
				}

				// Add to list
				faceList[i] = f;
			}

			// Reads edges
			MeshCurve[] edgeList = this.edges;
			for (int i = 0; i < this.edgeCount; i++) {

				// Initializes
				short shift = 0;

				// Without FLAG_TWO, each edge carries a leading short whose bits choose the class
				// below: 0x2 gives CircleEdge, then 0x4 gives MeshArc, then 0x1 gives LineEdge,
				// else MeshCurve. With FLAG_TWO the short is 0, and every edge is a plain
				// MeshCurve.
				if ((flags & FLAG_TWO) == 0) {

					// Reads geometric attributes
					shift = in.readShort();
				}

				// Creates geometric edge
				MeshCurve edge = (shift & SHORT_TYPE_2) != 0 ? new CircleEdge(this, i+1, shift) :
																	((shift & SHORT_TYPE_MASK_6) != 0 ? new MeshArc(this, i+1, shift) :
																									(shift & SHORT_TYPE_1) != 0 ? new LineEdge(this, i+1, shift) :
																																					new MeshCurve(this, i+1, shift));

				// Delegates
				edge.read(in, flags);

				// Extends list if needed
				if (i >= edgeList.length) {
					edgeList = this.edges = extendEdgeList(edgeList, this.edgeCount);
				}

				// Adds to list
				edgeList[i] = edge;
			}

			// Reads
			this.topologyFlags = in.readInt();

			if (encoded) {

				// Reads
				indexLen = in.readByte();
				neighborLen = in.readByte();

				// Creates bit image
				code = new BitArray();

				// Restores bits
				code.restore(in, true);
			}
		}
		catch (IOException ie) {

			// Traces
			Messages.error("IO eror while restoring mesh topology", ie);

			// The finally block still marks the topology as modified on this path.
			return false;
		}
		finally {

			// Marks object as modified
			this.unmodified = false;
		}

		// Restores encoded topology, if any
		boolean result = true;

		// Decoding runs only after both arrays are sized to the counts read above.
		if (encoded) {

			// Restores given format
			result = this.restoreTopology(code, indexLen, neighborLen);
		}

		// Retrieves associated mesh
		Object geom = this.getGeometry();
		if (geom != null) {
			((TriangleMesh)geom).clearHelpers();
		}

		// Checks if need to set boundary vertices count
		if (this.boundaryVertices != null) {

			// Computes count regarding loaded information
			this.computeVertexCount();
		}

		return result;
	}

	/**
	* Extends an edge list, up to given count.
	*/
	private static MeshCurve[] extendEdgeList(MeshCurve[] list, int count) {

		// The list doubles from at least 1 until it reaches half of count, then jumps straight to
		// count. For example, with count 10 the lengths go 0, 1, 2, 4, 8, 10.
		int length = list.length >= count / 2 ? count : Math.max(2 * list.length, 1);
		MeshCurve[] result = new MeshCurve[length];
		System.arraycopy(list, 0, result, 0, list.length);
		return result;
	}

	/**
	* Extends a face list, up to given count.
	*/
	private static ShapedFace[] extendFaceList(ShapedFace[] list, int count) {

		// Same growth rule as extendEdgeList.
		int length = list.length >= count / 2 ? count : Math.max(2 * list.length, 1);
		ShapedFace[] result = new ShapedFace[length];
		System.arraycopy(list, 0, result, 0, list.length);
		return result;
	}

	/**
	* Tells if this topology has not been read or modified yet.
	*/
	public synchronized boolean isUnread() {

		return this.unmodified;
	}

	// BEGIN PACKAGE

	/**
	* Retrieves attached mesh.
	*/
	synchronized AbstractMesh getOwner() {

		return this.owner;
	}

	/**
	* Sets owner mesh.
	* @param own the mesh to attach
	*/
	private void setOwner(AbstractMesh own) {

		this.owner = own;
	}

	/**
	* Attached mesh geometry to this topological structure.
	* @param geom the triangle mesh geometry
	* @return <code>true</code> if attached
	*/
	boolean attachOwner(AbstractMesh geom) {

		// Checks
		if (geom == null) {
			return false;
		}

		// Clears previous one
		this.getOwner().setTopology((MeshTopology) null);

		// Sets field
		this.setOwner(geom);

		// Attaches topology to geometry
		return geom.setTopology(this);
	}

	/**
	* Retrieves attached mesh.
	*/
	private TriangleMesh getGeometry() {

		// Only Solid owners are used as TriangleMesh geometry; any other owner gives null.
		return this.getOwner() instanceof Solid ? (TriangleMesh)this.getOwner() :
											null;
	}

	/**
	 * Tells if a vertex is currently connected.
	 * @param vertexIndex index of input vertex
	 * @return <code>true</code> if there is no attached vertex
	 */
	synchronized boolean hasNoVertex(int vertexIndex) {

		return false;
	}

	/**
	 * Tells if some entity is attached to a vertex.
	 * @param vertexIndex index of input vertex
	 * @return <code>true</code> if vertex is actually attached
	 */
	synchronized boolean isVertexMarked(int vertexIndex) {


		if (vertexIndex >= 0) {

			if (this.boundaryVertices == null) {

				// Retrieves once and for all
				this.computeVertexCount();
			}

			try {

				// Finds out from topology bitset
				return this.boundaryVertices.get(vertexIndex);
			}
			catch (ArrayIndexOutOfBoundsException aioob) {

				Messages.debugMsg("Unable to Check if vertex is true", aioob);

				return false;
			}
			catch (NullPointerException npe) {

				// Reached when the topology is not loaded, because computeVertexCount then returns
				// early and leaves the bit set null.
				return false;
			}
		}
		else {

			// Increments id
			vertexIndex ++;

			// Callers pass the encoded ID minus one, so the increment above restores it before the
			// same -257 bound is applied as in getEdgePoint.
			if (vertexIndex <= ENCODED_LIMIT) {

				// Extracts sub-entity type
				int	type = decodeEntityType(vertexIndex);
	
				// Retrieves the edge
				MeshCurve	edge = this.edges[--type];
	
				if (edge != null) {
	
					// Extracts sub-entity index
					int	index = decodeEntityIndex(vertexIndex);
	
					// The decoded index is one-based, while isFirstIndex is given it zero-based.
					return ((MeshArc)edge).isFirstIndex(index - 1);
				}
			}

			return false;
		}
	}

	/**
	* Gives the number of vertex IDs of given edge.
	* @param edgeId the ID of the edge
	* @return an integer result
	*/
	synchronized int getEdgeSegmentCount(int edgeId) {

		return this.edges[--edgeId] != null ? this.edges[edgeId].getEdgeCount() : 0;
	}

	/**
	* Gives the vertex IDs of specified topological edge.
	* @param edgeId index of topological edge
	* @return the vertex IDs, or <code>null</code> if edge is missing
	*/
	synchronized int[] getEdgeVertexIds(int edgeId) {

		return this.edges[--edgeId] == null ? null : this.edges[edgeId].getEdgeIndices();
	}

	/**
	* Gets the polygonal face ID attached to given polygon edge.
	* @param edgeIndex index of edge
	* @return polygonal face index
	*/
	public synchronized int getOrientation(int edgeIndex) {

		// edgeIndex is a zero-based polygon index. An index beyond the loaded polygons, an unset
		// array, or missing geometry gives 0.
		try {

			// Consistency check
			if (edgeIndex >= this.getGeometry().getEdgeCount()) {

				Messages.error("Unable to get polygon face ID, Needed polygon still not loaded");

				return 0;
			}

			// Directly finds polygon face ID
			return this.faceIds.get(edgeIndex);
		}
		catch (ArrayIndexOutOfBoundsException aioob) {

			Messages.debugMsg("Unable to get polygon face ID", aioob);

			return 0;
		}
		catch (NullPointerException npe) {

			return 0;
		}
	}

	/**
	* Sets face ID of face that includes given polygonal edge.
	* @param edgeIndex index of edge
	* @param id the face ID
	*/
	synchronized void setFaceId(int edgeIndex, int id) throws ArrayIndexOutOfBoundsException {

		// Retrieve geometry
		TriangleMesh tm = this.getGeometry();

		if (tm == null) {
			Messages.debugMsg("Failed to set face ID: Geometry without have face support");
			return;
		}

		// The array is created lazily, sized from the vertex count, and its stream is rewound
		// before the first write.
		if(this.faceIds == null){

			// Clear
			this.ensureFaceIds(this.getGeometry().getVertexCount(), 0);
			this.resetFaceIdStream();
		}

		// Consistence check
		if (edgeIndex >= tm.getEdgeCount()) {

			// Non-existing surface
			throw new ArrayIndexOutOfBoundsException(edgeIndex);
		}

		// Directly set face id
		if (this.faceIds != null) {
			// The guard is needed because ensureFaceIds leaves the array null when
			// expectedEntityCount is 0. BitArray.set takes the value first and the position
			// second, as in computeVertexCount.
			this.faceIds.set(id, edgeIndex);
		}
	}

	/**
	 * Gives the topological edge attached to a mesh vertex or a mesh edge.
	 * @param entitytype entity mode
	 * @param entityId ID of vertex or edge
	 */
	int getVertexEdgeId(int entitytype, int entityId) {

		if (this.boundaryVertices == null) {

			// Retrieves once and for all
			this.computeVertexCount();
		}

		if (entitytype == VERTEX_TYPE) {

			try {

				// Directly retrieves
				return this.vertexEdgeIds.get(entityId - 1);
			}
			catch (ArrayIndexOutOfBoundsException aioob) {

				Messages.debugMsg("Unable to get topological edge from mesh vertex", aioob);

				return 0;
			}
			catch (NullPointerException npe) {

				// Fails and clears
				return 0;
			}
		}
		else if (entitytype == EDGE_TYPE) {

			// Gather indices
			for (int i=2; i>0; i--) {
				this.tmpVertexIds[i-1] = this.getOwner().countEntities(entityId, i-1);
			}

			// Walk to first unmarked vertex
			int	i=-1;
			// Finds the first endpoint that is not a boundary vertex. isVertexMarked takes
			// zero-based indices, hence the -1. i ends at 2 when both endpoints are boundary
			// vertices.
			while (++i<2 &&
				   this.isVertexMarked(this.tmpVertexIds[i]-1));

			// With both endpoints on the boundary, the search falls back to scanning candidate
			// edges that have exactly two vertices and match the pair in either order.
			if (i > 1) {

				// Initializes
				Enumerator enumerator = null;

				// Without TriangleMesh geometry, every topological edge is a candidate. Otherwise
				// only the edges of the face that owns the polygon are candidates, and a face ID
				// of 0 means no search.
				if(this.getGeometry() == null){
					enumerator = this.getNeighbors(EDGE_TYPE);
				}
				else {
					int ptId = this.getGeometry().getPolygonIdFromEdge(entityId);

					// getOrientation takes a zero-based polygon index.
					int faceId = this.getOrientation(ptId - 1);

					enumerator = faceId == 0 ? null : this.getSharedEdges(FACE_TYPE, faceId);
				}

				// Walks over all faces
				while (enumerator != null && enumerator.hasNext()) {

					// Point to current edge
					entityId = enumerator.next();
	
					// Checks shared edges
					if (this.getEdgeSegmentCount(entityId) == 2) {
	
						if (this.getEdgeVertex(entityId, 0) == this.tmpVertexIds[0] &&
							this.getEdgeVertex(entityId, 1) == this.tmpVertexIds[1] ||
							this.getEdgeVertex(entityId, 0) == this.tmpVertexIds[1] &&
							this.getEdgeVertex(entityId, 1) == this.tmpVertexIds[0]) {
	
							// Found one
							return entityId;
						}
					}
				}
			}
			else {

				// Initializes
				int index1 = this.tmpVertexIds[i++];
				// i is post-incremented, so index2 is the other endpoint. For example, if i was 1,
				// index1 is tmpVertexIds[1] and index2 is tmpVertexIds[2 % 2 = 0].
				int index2 = this.tmpVertexIds[i % 2];

				// Retrieve shared vertex edge
				entityId = this.getVertexEdgeId(VERTEX_TYPE, index1);
				if (entityId != 0) {

					// Retrieves
					int segmentCount = this.getEdgeSegmentCount(entityId);
					 
					for (int j=0; j<segmentCount; j++) {

						// Check if vertex matches
						if (this.getEdgeVertex(entityId, j) != index1) {
							continue;
						}
						// The mesh edge belongs to the topological edge when index2 sits right
						// before or right after index1 in that edge's vertex list.
						if (j > 0 &&
						    this.getEdgeVertex(entityId, j - 1) == index2 ||
							j < segmentCount - 1 &&
							this.getEdgeVertex(entityId, j + 1) == index2) {

							// Found it
							return entityId;
						}
					}
				}
			}
		}

		return 0;
	}

	/**
	* Adds a new edge to topological edge array.
	* @param shape the vertex IDs
	* @return the new edge ID, or <code>0</code> on failure
	*/
	int addEdge(int[] shape) {

		return addTypedEdge(shape, false, false);
	}

	/**
	* Adds a new edge to topological edge array.
	* @param shape the vertex IDs
	* @return the new edge ID, or <code>0</code> on failure
	*/
	int addTypedEdge(int[] shape, boolean checkLine, boolean checkArc) {

		// Create new topological edge
		try {

			// Determines type to create
			MeshCurve edge;
			// The line test runs before the arc test, so a shape passing both becomes a LineEdge.
			if(checkLine && this.isStraightEdge(shape)) {
				// Straight edge
				edge = new LineEdge(this, this.edgeCount + 1, shape);
			}
			else if(checkArc && this.isCircularEdge(shape)) {
				// Circular edge
				edge = new CircleEdge(this, this.edgeCount + 1, shape);
			}
			else {
				// Generic edge
				edge = new MeshCurve(this, this.edgeCount + 1, shape);
			}

			// The store precedes the increment, so an array without room throws before edgeCount
			// changes and 0 is returned. The returned value is the new one-based edge ID.
			this.edges[this.edgeCount] = edge;
			this.edgeCount++;
		}
		catch (RuntimeException e) {

			// Traces
			Messages.debugMsg("Failed to add section edge", e);

			return 0;
		}

		// Updates flag
		this.unmodified = false;

		return this.edgeCount;
	}

	/**
	 * Adds a new arc edge to topological mesh.
	 * @param shape the vertex IDs
	 * @param center the center
	 * @param radius the radius
	 * @return <code>true</code> on success
	 */
	boolean addSimpleArcEdge(int[] shape, PAN_CtlPoint center, double radius) {

		return this.addArcEdge(shape, center, radius, 1.0, 0.0);
	}

	/**
	* Adds a new arc edge to topological mesh.
	* @param shape the vertex IDs
	* @param center the center
	* @param radius the radius
	* @param axisRatio ratio between minor and major axes
	* @param rotation orientation angle
	* @return <code>true</code> on success
	*/
	boolean addArcEdge(int[] shape, PAN_CtlPoint center, double radius, double axisRatio,
			double rotation) {

		// Sanitize axis ratio
		axisRatio = Math.abs(1 - axisRatio) < 1.0e-9 ? 1.0 :
													   axisRatio;

		// Create new topological edge
		try {
			
			// Checks if point set is closed
			int lastPos = shape == null ? 0 : shape.length - 1;

			// A shape with at least two entries whose first and last vertex IDs match is flagged
			// closed. A null or single-entry shape never is.
			int attr = lastPos > 0 && shape[0] == shape[lastPos] ? SHORT_FLAG_4096 : 0;

			// Creates new element
			MeshArc edge = axisRatio == 1.0 ? new CircleEdge(this, ++this.edgeCount, shape, (short)attr) : 
															new MeshArc(this, ++this.edgeCount, shape, (short)attr);

			// Attach geometry
			this.edges[this.edgeCount - 1] = edge;

			// Sets arc geometry
			edge.setCenter(center == null ? null : new PAN_CtlPoint(center));
			edge.setRadius(radius);
			// axisRatio was already snapped to exactly 1.0 when within 1e-9 of it, so 0.9999999999
			// becomes 1.0. That snap is also what selected CircleEdge above.
			edge.setAxisRatio(axisRatio);
			edge.setAngle(0, rotation);
		}
		catch (RuntimeException e) {

			// Traces
			Messages.debugMsg("Failed to add section arc", e);

			return false;
		}

		// Updates flag
		this.unmodified = false;

		return true;
	}

	/**
	* Adds a new arc edge to topological mesh.
	* @param shape the vertex IDs
	* @param center the center
	* @param radius the radius
	* @param axisRatio ratio between minor and major axes
	* @param rotation orientation angle
	* @param majorAxis the major axis
	* @param minorAxis the minor axis
	* @return <code>true</code> on success
	*/
	boolean addArcEdgeWithTangents(int[] shape, PAN_CtlPoint center, double radius, double axisRatio,
			 					   double rotation, PAN_CtlPoint majorAxis, PAN_CtlPoint minorAxis) {

		// Sanitize axis ratio
		axisRatio = Math.abs(1 - axisRatio) < 1.0e-9 ? 1.0 :
													   axisRatio;

		// Create new topological edge
		try {
			
			// Checks if point set is closed
			int lastPos = shape == null ? 0 : shape.length - 1;

			int attr = lastPos > 0 && shape[0] == shape[lastPos] ? SHORT_FLAG_4096 : 0;

			// Creates new element
			MeshArc edge = axisRatio == 1.0 ? new CircleEdge(this, ++this.edgeCount, shape, (short)attr) : 
															new MeshArc(this, ++this.edgeCount, shape, (short)attr);

			// Attach geometry
			this.edges[this.edgeCount - 1] = edge;

			// Sets arc geometry
			edge.setCenter(center == null ? null : new PAN_CtlPoint(center));
			edge.setRadius(radius);
			edge.setAxisRatio(axisRatio);
			edge.setAngle(0, rotation);
			edge.setMajorAxis(majorAxis == null ? null : new PAN_CtlPoint(majorAxis));
			edge.setMinorAxis(minorAxis == null ? null : new PAN_CtlPoint(minorAxis));
		}
		catch (RuntimeException e) {

			// Traces
			Messages.debugMsg("Failed to add section arc", e);

			return false;
		}

		// Updates flag
		this.unmodified = false;

		return true;
	}

	/**
	* Adds a new line edge to topological mesh.
	* @param shape the vertex IDs
	* @return <code>true</code> on success
	*/
	boolean addLineEdge(int[] shape) {

		// Create new topological edge
		LineEdge edge = new LineEdge(this, this.edgeCount + 1, shape);

		// Attach geometry
		this.edges[this.edgeCount] = edge;
		// Unlike addTypedEdge, an array without room lets the ArrayIndexOutOfBoundsException reach
		// the caller.
		this.edgeCount++;

		// Updates flag
		this.unmodified = false;

		return true;
	}

	/**
	 * Sets topological curve with given index and data.
	 * @param index entity index
	 * @param shape description of points and possibly shape
	 * @return <code>true</code> on success
	 */
	boolean setEdge(int index, int[] shape) {

		try {

			// index is zero-based, and the new edge gets ID index+1.
			if (this.edges[index] == null) {
				this.edges[index] = new MeshCurve(this, index + 1, shape);
			}
			else {
				this.edges[index].setEdgeIndices(shape);
			}
		}
		catch (ArrayIndexOutOfBoundsException aioob) {

			// Traces
			Messages.debugMsg("Failed to set topological edge. Index out of range: " + aioob);

			return false;
		}

		// Checks if last
		if(this.edgeCount < ++index) {
			// edgeCount is only raised, never lowered, to cover the slot. For example setting
			// index 4 with edgeCount 2 gives edgeCount 5, while slots 2 and 3 may stay null.
			this.edgeCount = index;
		}

		return true;
	}

	/** Extends topological edge array. */
	void growEdgeArray() {

		// Retrieves
		MeshCurve[] oldArray = this.edges;

		// Extends edge array
		this.edges = new MeshCurve[oldArray == null ? 1 : oldArray.length + 1];
		if (oldArray != null) {
			// Only the first edgeCount entries are carried over. Each call grows the array by a
			// single slot, starting at length 1 from null.
			System.arraycopy(oldArray, 0, this.edges, 0, this.edgeCount);
		}
	}

	/**
	 * Adds a new face to topological mesh.
	 * @param shape the edge IDs
	 * @param type face type
	 * @return the new face ID, or <code>0</code> on failure
	 */
	int addFace(int[] shape, int type) {

		// Create new topological face
		try {
		
			// The store precedes the increment, so a full array leaves faceCount unchanged and
			// returns 0.
			this.faces[this.faceCount] = new ShapedFace(this, this.faceCount + 1, shape, type);
			this.faceCount ++;
		}
		catch (RuntimeException e) {

			// Traces
			Messages.debugMsg("Failed to add section face", e);

			return 0;
		}

		// Updates flag
		this.unmodified = false;

		return this.faceCount;
	}

	/**
	 * Updates ray tracing hit whith topological informations.
	 * @return a flag signaling if hit is resolved
	 */
	boolean resolveRayHit(RayHit hit) {

		// An unread topology counts as resolved, with the hit reset to no entity.
		if (this.isUnread()) {
			this.clearRayHit(hit);
			return true;
		}
		else if (hit == null) {
			Messages.error("Ray tracing hit not valid");
			return false;
		}

		switch (hit.getSubEntityType()) {

		// Polygon IDs are one-based here, while getOrientation takes them zero-based.
		case FACE_TYPE:
			// Get attached face
			hit.setSubEntityId(this.getOrientation(hit.getSubEntityId() - 1));
			break;

		case EDGE_TYPE:
			// Get attached edge
			int aux = this.getVertexEdgeId(EDGE_TYPE,
									   hit.getSubEntityId());
			// An edge hit with no topological edge is turned into a face hit.
			if (aux == 0) {
				return this.resolveVertexHit(hit);
			}
			hit.setSubEntityId(aux);
			break;

		case VERTEX_TYPE:
			// Get attached edge
			if (!this.isVertexMarked(hit.getSubEntityId()-1)) {
				aux = this.getVertexEdgeId(VERTEX_TYPE,
										   hit.getSubEntityId());
				if (aux == 0) {
					return this.resolveVertexHit(hit);
				}
				hit.setSubEntityId(aux);
				hit.setSubEntityType(EDGE_TYPE);
			}
			break;

		default:
			// Unexpected situation
			Messages.error("Ray tracing hit type not valid");
			return false;
		}

		// Get attached face
		hit.setSnapFaceId(this.getOrientation(hit.getSnapPolygonId() - 1));

		return true;
	}

	/**
	 * Gives the area of given face.
	 */
	double getFaceArea(int faceIndex) {

		try {

			// Initializes
			double result = 0.0;

			// Retrieve geometry
			TriangleMesh tm = this.getGeometry();

			// Enumerate all geometric faces
			Enumerator enumerator = tm.enumerateEdges();

			while (enumerator.hasNext()) {

				// Get
				int	id = enumerator.next();

				// Determine compliance
				if (this.getOrientation(id-1) == faceIndex) {
					// Geometric faces are one-based, so each is looked up zero-based, and the
					// areas of those mapped to faceIndex are summed.
					result += tm.getFaceArea(id);
				}
			}

			return result;
		}
		catch (Exception e) {

			// Traces
			Messages.error("Failed to compute face area", e);

			return 0.0;
		}
	}

	/**
	 * Gives the length of given edge.
	 */
	double getEdgeLength(int edgeId) {

		try {

			return this.edges[--edgeId].getLength();
		}
		catch (Exception e) {

			// Traces
			Messages.error("Failed to compute edge length", e);

			return 0.0;
		}
	}

	// BEGIN DEFAULT

	int getFaceCount() {

		return this.faceCount;
	}

	int getEdgeCount() {

		return this.edgeCount;
	}

	/**
	* Retrieves internal image of face IDs compressed
	* on a minimum number of bits.
	*/
	final BitArray getFaceIds() {
		return this.faceIds;
	}

	synchronized boolean resetFaceIdStream() {

		if (this.faceIds == null) {
			return false;
		}

		this.faceIds.resetStream();

		return true;
	}

	/**
	* Prepare storage for face IDs.
	* @param expectedPolygonCount the default number of elements
	*/
	public boolean ensureFaceIds(int expectedPolygonCount, int availablePolygonCount) {

		if (this.faceIds == null) {

			// With no expected entity count, faceIds stays null, yet true is still returned.
			if (this.expectedEntityCount > 0) {

				int  capacity = this.expectedEntityCount;
				byte  idbits = 0;
				// Counts binary digits of expectedEntityCount. For example 5 gives 3 bits and 8
				// gives 4 bits.
				do {
					// Ceil base 2 logarithm
					idbits ++;
				}
				while ((capacity /= 2) > 0);

				// Preallocate new face ID array
				this.faceIds = new BitArray(idbits, expectedPolygonCount);
			}
		}
		else {

			// Forward count to bit image
			this.faceIds.reserveNumWord(expectedPolygonCount);
		}

		return true;
	}

	/** Optimize face ID array according to this topology. */
	synchronized void trimFaceIds() {

		// Handle dependencies
		if (this.faceIds == null ||
			this.getGeometry() == null) {

			// Unable to trim
			return;
		}

		// Checks if need to recompact
		if (this.faceIds.getWordCount() >
			this.getGeometry().getShellCount()) {

			// Recompacts bit image
			this.faceIds.resizeNumWords(this.getGeometry().getShellCount());
		}
	}

	void clearCaches() {

		this.vertexEdgeIds = null;

		this.boundaryVertices = null;
	}

	/**
	* Creates a copy of this topology for given mesh.
	* This is useful to exactly copy topological information into a new mesh object.
	* @param owner the other mesh
	*/
	synchronized MeshTopology copyWithOwner(AbstractMesh owner) throws OutOfMemoryError {

		// Creates new topology
		MeshTopology	result = new MeshTopology(owner);

		// Copies basic fields
		result.vertexCount = this.vertexCount;
		result.edgeCount = this.edgeCount;
		result.faceCount = this.faceCount;
		result.faces = this.faces; /* Direct usage */
		result.edges = this.edges; /* Direct usage */
		result.boundaryVertices = this.boundaryVertices; /* Direct usage */
		result.vertexEdgeIds = this.vertexEdgeIds; /* Direct usage */
		// This must be copied before the loop below, because setFaceId on result sizes its bit
		// array from expectedEntityCount.
		result.expectedEntityCount = this.expectedEntityCount;
		result.unmodified = this.unmodified;
		result.topologyFlags = this.topologyFlags;

		// Checks dependency
		if (this.faceIds != null &&
			this.getGeometry().getShellCount() > 0) {

			try {

				for (int i=0; i<this.getGeometry().getShellCount(); i++) {
					// Face IDs are rebuilt entry by entry into an array owned by the new topology;
					// faces, edges and vertex caches above are shared.
					result.setFaceId(i, this.getOrientation(i));
				}
			}
			catch (ArrayIndexOutOfBoundsException aioob) {

				// Traces
				Messages.error("Can't set face ID array: inconsistence in array length", aioob);

				// No matching
				return null;
			}
		}

		// Outcome
		return result;
	}

	/** Tells if a given mesh matches basic regression constraints. */
	synchronized boolean matchesMesh(MeshTopology topo, boolean sensitive) {
		return true;
	}

	// BEGIN OVERRIDE

	public synchronized boolean equals(Object o) {

		return o instanceof MeshTopology ? this.getOwner().
										   equals(((MeshTopology)o).getOwner()) :
										   false;
	}

	// BEGIN PROTECTED

	/**
	* Indicates which is the list of target entity IDs.
	* <p>Specified type can either be {@link #FACE_TYPE}
	* or {@link #EDGE_TYPE}.</p>
	* @param entityType the specified entity type
	* @return an eventually <code>null</code> array of entity IDs
	*/
	protected MeshEntity[] getEntityArray(int entityType) {

		return entityType == FACE_TYPE ? (MeshEntity[])this.faces :
					   entityType == EDGE_TYPE ? (MeshEntity[])this.edges : null;
	}

	/**
	* Prints error message and tells if an entity ID is valid.
	* @param entityId the entity ID
	* @param entityType the entity type
	* @param op the operation performed
	* @return <code>true</code> if ID is valid
	*/
	protected boolean checkEntityId(int entityId, int entityType, String op, boolean debug) {

		if (entityType == VERTEX_TYPE) {

			// Vertex IDs are one-based and are valid only when marked as boundary vertices.
			if (!this.isVertexMarked(entityId - 1)) {

				String msg = "Failed to get vertex " + op + ": Vertex ID not valid";

				if (debug) {
					Messages.debugMsg(msg);
				}
				else {
					Messages.error(msg);
				}

				return false;
			}
		}
		else if (entityType == EDGE_TYPE ||
				 entityType == FACE_TYPE) {


			// Edge and face IDs must lie in 1..count.
			if (entityId < 1 ||
				entityId > this.getNeighborCount(entityType)) {

				boolean typeEdge = entityType == EDGE_TYPE;

				String msg = "Failed to get " + (typeEdge ? "edge " :
														   "face ") + op + ": " + (typeEdge ? "Edge" :
																				   "Face") + " ID not valid";
				if (debug) {
					Messages.debugMsg(msg);
				}
				else {
					Messages.error(msg);
				}

				return false;
			}
		}
		else {

			// Fails
			String msg = "Failed to get entity " + op + ": Bad entity type";
			if (debug) {
				Messages.debugMsg(msg);
			}
			else {
				Messages.error(msg);
			}

			return false;
		}

		return true;
	}

	// BEGIN PRIVATE

	/**
	 * Counts the number of boundary vertices.
	 * Only one search is done.
	 * @return the result of count
	 */
	private synchronized int computeVertexCount() {

		if (!this.isTopologyLoaded()) {
			return this.vertexCount;
		}

		// Creates edge bitset index
		int  capacity = this.getNeighborCount(EDGE_TYPE);
		// The bit width is large enough to store the largest one-based edge ID. For example 5
		// edges gives 5 -> 2 -> 1 -> 0, so 3 bits, which hold 0..7. With 0 edges the width is 1.
		byte  idbits = 1; // Ceil base 2 logarithm
		while ((capacity /= 2) > 0) {
			idbits ++;
		}

		// Initializes
		this.vertexEdgeIds = new BitArray(idbits, this.getOwner().getCapacity());
		this.boundaryVertices = new BitSet(this.getOwner().getCapacity());

		// Initializes local views
		BitArray idset = this.vertexEdgeIds;
		BitSet marker = this.boundaryVertices;
		MeshCurve[] idlist = this.edges;

		for (int i=0; i<this.getNeighborCount(EDGE_TYPE); ) {

			// The increment comes first so the body sees one-based edge IDs 1..edgeCount.
			++ i; // One based
		    
		    // A null edge slot reports 0 vertices, so the decrement below makes it negative and
		    // the slot is skipped before isOpen is called on it.
		    int segmentCount = this.getEdgeSegmentCount(i);
		    
		    // After the decrement, segmentCount is the position of the last vertex.
		    if ((--segmentCount) < 0) {
		    	continue;
		    }
		    
		    // Only inner vertices get an edge ID, and endpoints never do. For example with
		    // vertices [4,7,9,12], vertices 7 and 9 map to the edge; if the edge is open, bits 3
		    // and 11 are marked as boundary. The walk stops at the first vertex ID of zero or
		    // less.
		    for (int a=1; a<segmentCount; a++) {

				int aux = this.getEdgeVertex(i, a);
				if(aux <= 0){
					break;
				}

				idset.set(i, aux - 1);
			}

			if (idlist[i-1].isOpen()) {

				// Marks first vertex
				int aux = this.getEdgeVertex(i, 0);
				if(aux > 0){
					
					marker.set(aux - 1);

					// Marks last vertex
					aux = this.getEdgeVertex(i, segmentCount);

					if(aux > 0){
						marker.set(aux - 1);
					}
				}
			}
		}

		// The count is rebuilt from scratch on each call by scanning every vertex bit up to the
		// owner capacity.
		this.vertexCount = 0;

		// Counts vertices in boundaries
		for (int i=0; i<this.getOwner().getCapacity(); i++) {

			if (marker.get(i)) {
			    ++ this.vertexCount;
			}
		}

		return this.vertexCount; // update cached value
	}

	/**
	 * Initializes neighbors enumerator.
	 * @return <code>Enumerator</code>
	 */
	private synchronized Enumerator newVertexEnumerator() {

		return new AdjacentEnumerator(this);
	}

	/**
	 * Extracts open vertices of a mesh.
	 * @return enumeration
	 */
	private synchronized Enumerator createVertexEnumerator() {

		// Initializes
		if (this.boundaryVertices == null) {

			// Retrieves once and for all
			this.computeVertexCount();
		}

		// Creates face index enumerator
		FaceIndexEnumerator indexsource = new FaceIndexEnumerator(this);

		// Creates open vertex enumerator
		Enumerator vertexsource = this.newVertexEnumerator();

		// Creates merged enumerator
		Enumerator result = new MergedEnumerator(this, indexsource, vertexsource);

		return result;
	}

	/**
	 * Gives a vertex of a given edge of shape.
	 * @param edgeIndex topological edge ID
	 * @param subIndex index of inner vertex
	 * @return result
	 */
	private synchronized int getEdgeVertex(int edgeIndex, int subIndex) {

		try {

			// A missing edge or an out-of-range position gives 0, which callers treat as no vertex
			// because vertex IDs are one-based.
			return this.edges[edgeIndex - 1].getEdge(subIndex);
		}
		catch (ArrayIndexOutOfBoundsException aioob) {

			Messages.debugMsg("Unable to get edge vertex", aioob);
		}
		catch (NullPointerException npe) {


		}

		return 0;
	}

	/**
	* Builds topology internal data.
	*/
	private synchronized boolean restoreTopology(BitArray idList, byte indexLen, byte neighborLen) {

		// Initializes
		int	later = this.getOwner().getCapacity()-1;
		// Edge IDs are stored zero-based, so the width is sized for edgeCount-1. For example 8
		// edges gives 7 -> 3 -> 1 -> 0, so 3 bits. Vertex IDs are sized the same way from
		// capacity-1.
		int	earlier = this.getNeighborCount(EDGE_TYPE)-1;
		byte edgeLen = 0;
		byte vertexLen = 0;

		do {
			// Ceil base 2 logarithm
			edgeLen ++;
		}
		while ((earlier /= 2) > 0);

		do {
			// Ceil base 2 logarithm
			vertexLen ++;
		}
		while ((later /= 2) > 0);

		// Initializes
		int	id = 0;
		ShapedFace[] list = this.faces;

		for (int i=0; i<this.getNeighborCount(FACE_TYPE); ) {

			// Get neighbors count
			int	count = idList.getInt(id, indexLen);
			// The bit offset advances through a fixed layout: for each face, a count of indexLen
			// bits and then that many edge IDs of edgeLen bits; after that, for each edge, a count
			// of neighborLen bits and then that many vertex IDs of vertexLen bits. The order must
			// match the stream writer exactly.
			id += indexLen;

			// Initializes
			int[] items = count > 0 ? new int[count] : null;

			// Get neighbors indices
			for (int j=0; j<count; j++) {

				// Get neighbor ID
				items[j] = idList.getInt(id, edgeLen) + 1;
				// Stored IDs are zero-based, and the +1 above makes them one-based. A count of 0
				// leaves the face with null edge indices.
				id += edgeLen;
			}

			// Get face
			if (list[i] == null) {

				// Creates missing face
				list[i] = new ShapedFace(this, i+1);
			}

			// Delegates to face
			list[i].setEdgeIndices(items);

			// Go to next
			++ i;
		}

		// Initializes
		MeshCurve[] elements = this.edges;

		for (int i=0; i<this.getNeighborCount(EDGE_TYPE); ) {

			// Missing edges are created before decoding so every slot holds an object afterwards.
			if (elements[i] == null) {

				// Creates missing edge
				elements[i] = new MeshCurve(this, i+1);
			}
			MeshCurve e = elements[i];

			// Get neighbors count
			int	count = idList.getInt(id, neighborLen);
			id += neighborLen;

			// Initializes
			int[] items = null;

			if (count > 0) {

				// An existing index array of the right length is overwritten in place instead of
				// being reallocated.
				if ((items = e.getEdgeIndices()) == null ||
					count != items.length) {

					// Creates new edge array
					items = new int[count];
				}
			}

			// Get neighbors indices
			for (int j=0; j<count; j++) {

				// Get neighbor ID
				items[j] = idList.getInt(id, vertexLen) + 1;
				id += vertexLen;
			}

			// Delegates to edge
			e.setEdgeIndices(items);

			// Go to next
			++ i;
		}

		return true;
	}

	/**
	* Updates ray tracing hit whith topological informations.
	* @return a flag signaling if hit is resolved
	*/
	private boolean resolveVertexHit(RayHit hit) {

		if (hit == null) {
			Messages.error("Ray tracing hit not valid");
			return false;
		}
		// Turns the hit into a face hit
		hit.setSubEntityId(hit.getSnapPolygonId());
		hit.setSubEntityType(FACE_TYPE);
		hit.setSnapPoint(hit.getRayIntersectionPoint());

		//Resolve the hit
		return this.resolveRayHit(hit);
	}

	/**
	* Clears resolved hit informations.
	*/
	private void clearRayHit(RayHit hit) {

		// Checks consistence
		if (hit == null) {
			Messages.error("Ray tracing hit not valid");
			return;
		}

		// Clear
		hit.setSubEntityId(0);
		hit.setSubEntityType(NO_ENTITY_TYPE);
		hit.setSnapPoint(null);
	}

	/**
	 * Checks if points of an shape laye on a straight line.
	 * @param shape the vertex IDs
	 * @return <code>true</code>, if it is a straight line
	 */
	private boolean isStraightEdge(int[] shape) {
		
		int	lastIndex = shape == null ? 0 : shape.length;
		if (lastIndex < 2) {
			return false;
		}
		// Two vertices always form a straight edge. Fewer than two never do.
		if (lastIndex == 2) {
			return true;
		}

		GeomEntity owner = this.getOwner();

		// Load first segment
		PAN_CtlPoint origin = this.tmpPoints[0] = owner.getPoint(shape[0], this.tmpPoints[0]);
		PAN_CtlPoint direction = this.tmpPoints[1] = owner.getPoint(shape[lastIndex/2], this.tmpPoints[1]).
										subtract(origin).
										normalize();

		// Check all remaining points
		while(lastIndex-- > 2) {

			// Load new segment
			this.tmpPoints[2] = owner.getPoint(shape[lastIndex], this.tmpPoints[2]).
										subtract(origin).
										normalize();

			// Check cross product
			if (this.tmpPoints[2].cross(direction, this.tmpPoints[2]).norm() > 1.0e-3) {
				// The norm of a unit-vector cross product is the sine of the angle, so 1e-3
				// rejects deviations above about 0.057 degrees. A point on the far side of the
				// origin also gives a zero cross product and passes.
				return false;
			}
		}

		return true;
	}

	/**
	 * Checks if points of an shape laye on a circular.
	 * @param shape the vertex IDs
	 * @return <code>true</code>, if it is a circle/ellipse
	 */
	private boolean isCircularEdge(int[] shape) {
		
		int	lastIndex = shape == null ? 0 : shape.length;
		if (lastIndex < 3) {
			return false;
		}

		GeomEntity owner = this.getOwner();

		// Load three sample points
		this.tmpPoints[0] = owner.getPoint(shape[0], this.tmpPoints[0]);
		// The three samples are the first vertex and those at one third and two thirds of the
		// list. For example 9 vertices gives indices 0, 3 and 6.
		this.tmpPoints[1] = owner.getPoint(shape[lastIndex/3], this.tmpPoints[1]);
		this.tmpPoints[2] = owner.getPoint(shape[(2*lastIndex)/3], this.tmpPoints[2]);

		// Compute circle center
		PAN_CtlPoint center = Maths.computeCircleCenter(this.tmpPoints, null);
		if(center == null) {
			return false;
		}

		// Check all points
		double radius = this.tmpPoints[0].subtract(center).norm();
		// Checks shape[n-1] down to shape[1] against the radius measured at shape[0].
		while(lastIndex-- > 1) {

			// Compute radius
			double newRadius = owner.getPoint(shape[lastIndex], this.tmpPoints[0]).subtract(center).norm();
			// Check variation
			if ((Math.abs(newRadius - radius) / radius) > 1.0e-12) {
				// The tolerance is relative to the radius, so the same test applies to circles of
				// any size.
				return false;
			}
		}

		return true;
	}

	// BEGIN UTILITIES

	/**
	* Checks if a double value is a finite one.
	* @param val the double value to check
	* @return <code>true</code> if value is finite
	*/
	private static final boolean isFiniteValue(double val) {

		return !Double.isNaN(val) && !Double.isInfinite(val);
	}

	/**
	* Checks if a point has finite coordinates.
	* @param p the input point
	* @return <code>true</code> if all fields are either not +/- infinity nor NaN
	*/
	private static final boolean isFinitePoint(PAN_CtlPoint p) {

		return p != null && areFiniteValues(p.x,p.y,p.z);
	}

	/**
	* Checks if given values are all finite.
	* @param x the first value to check
	* @param y the second value to check
	* @param z the third value to check
	* @return <code>true</code> if all values are finite
	*/
	private static final boolean areFiniteValues(double x, double y, double z) {

		return isFiniteValue(x)  && isFiniteValue(y)  && isFiniteValue(z);
	}

	/**
	 * Encodes a topological ID.
	 * @param entityType type of entity topological ID
	 * @param entityId neighbor index
	 * @return a signed, integer topological edge ID
	 */
	private static int encodeId(int entityType, int entityId) {

		// Packs a type and an index into one negative int, with the index in the low 8 bits, so
		// the index must stay within 0..255 or it spills into the type. For example encodeId(3,5)
		// = -(3 << 8) - 5 = -773.
		return -(entityType << 8) - entityId;
	}

	/**
	 * Extracts entity type from given encoded ID.
	 * @param id an encoded topological ID
	 * @return an neighbor entityType
	 */
	private static int decodeEntityType(int id) {

		// Negating restores the packed value, and the shift drops the index byte. For example -773
		// gives 773 >> 8 = 3.
		return (-id) >> 8;
	}

	/**
	 * Extracts entity index from given encoded ID.
	 * @param id an encoded topological ID
	 * @return an neighbor entity index
	 */
	private static int decodeEntityIndex(int id) {

		// Keeps only the low byte of the negated value. For example -773 gives 773 & 0xFF = 5.
		return (-id) & 0xFF;
	}

	Object getSelf() {return this;}
	void copyFrom(Object o) {

		// Arrays and caches are shared, not copied. The owner and topologyFlags of this object are
		// kept.
		if (o != null && o instanceof MeshTopology) {

			MeshTopology that = (MeshTopology)o;
			this.vertexCount = that.vertexCount;
			this.edgeCount = that.edgeCount;
			this.faceCount = that.faceCount;
			this.expectedEntityCount = that.expectedEntityCount;
			this.faces = that.faces; /* Direct usage */
			this.edges = that.edges; /* Direct usage */
			this.boundaryVertices = that.boundaryVertices;
			this.vertexEdgeIds = that.vertexEdgeIds;
			this.faceIds = that.faceIds; /* Direct usage */
			this.unmodified = that.unmodified;
		}
	}

	boolean isTopologyLoaded() {
		// Set from the TOPO_ONE bit of the flags read from the stream. While it is clear, the
		// vertex caches are never built.
		return (this.topologyFlags & TOPO_ONE) != 0;
	}

	static boolean isPointFinite(PAN_CtlPoint p) {
		return isFinitePoint(p);
	}

	static boolean isValueFinite(double v) {
		return isFiniteValue(v);
	}

	/**
	 * Hands out the shared scratch array that isStraightEdge and isCircularEdge overwrite.
	 */
	static PAN_CtlPoint[] getTmpPoints(MeshTopology topo) {
		return topo.tmpPoints;
	}

	static int encodeEntityId(int type, int index) {
		return encodeId(type, index);
	}
};
