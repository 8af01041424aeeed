package com.melsanor.geom3d.mesh;

import com.melsanor.core.PAN_CtlOrientedRange;
import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.geom3d.GeometryException;
import com.melsanor.geom3d.ParametricSurface;
import com.melsanor.io.ConvertedInputStream;
import com.melsanor.util.Messages;

import java.io.IOException;

/**
 * The <code>MeshMeasure</code> holds the measured characteristics
 * of a triangle mesh: area, volume, center of gravity, tensor of inertia,
 * oriented bounding range, face areas, edge lengths, edge middles and
 * edge tangents.<br>
 * The measurement object is linked to the mesh which owns it. Measures
 * which have not been cached are taken from the owner or its topology.
 */
class MeshMeasure implements ParametricSurface
{   
// -----------------------------------
// Member Data
// -----------------------------------

	/**
	 * This value corresponds to the current value of the
	 * measured area. Initially set to <b>0.0</b>.
	 */
	private double area;
	
	/**
	 * This value corresponds to the current value of the
	 * measured volume.
	 */	
	private double volume;
	
	/**
	 * This value corresponds to the current value of the
	 * measured center of mass.
	 */
	private PAN_CtlPoint centerOfGravity;
	
	/**
	 * This value corresponds to the current oriented range
	 * bounding box.
	 */
	private PAN_CtlOrientedRange orientedBox;
	
	/**
	 * This value corresponds to the six components of the
	 * symmetric inertia tensor.
	 */
	private double[] inertiaTensor;
	
	/**
	 * This value corresponds to the valid areas of all faces
	 * in the computed mesh.
	 */
	private double[] faceAreas;

	/**
	 * This value corresponds to the valid edge length of
	 * all the edges in the computed face.
	 */
	private double[] edgeLengths;

	/**
	 * This array corresponds to the valid edge middles of
	 * all the edges in the computed face. See <code>getControlPoint</code>.
	 */
	private PAN_CtlPoint[] edgeMiddles;

	/**
	 * This arrays corresponds to edge tangents in groups of
	 * three points: the start tangent, the center tangent, and
	 * the end tangent of an edge. See <code>getPointAt</code>,
	 * <code>getNormal</code> and <code>getTangent</code>.
	 */
	private PAN_CtlPoint[] edgeTangents;
	
	/**
	 * This value corresponds to the mesh object which this
	 * measure object caches.
	 */
	private AbstractMesh owner;
	
	/**
	 * The <code>pending</code> flag is <i>true</i> while the
	 * measurements are not yet available. It is set to <i>false</i>
	 * once the measures have been read from a stream.
	 */
	private boolean pending;
	
	/**
	 * The <code>flags</code> field is used to keep track of the
	 * status of the measurement and corresponding cached values.
	 */
	private short flags;
	
// -------------------------------
// Flags
// -------------------------------
	
	/**
	 * Mask used to check for the VOLUME flag.
	 */
	private static final short VOLUME_FLAG   = 0x0001;
	
	/**
	 * Mask used to check for the EDGE flag.
	 */
	private static final short EDGE_FLAG = 0x0002;
	
	/**
	 * Mask used to check for the AREA flag.
	 */
	private static final short AREA_FLAG = 0x0004;
	
	/**
	 * Mask used to check for the CENTROID flag.
	 */
	private static final short CENTROID_FLAG = 0x0008;
	
	/**
	 * Mask used to check for the VERTEX flag.
	 */
	private static final short VERTEX_FLAG = 0x0010;
	
	/**
	 * Mask used to check for the NORMAL flag.
	 */
	private static final short NORMAL_FLAG   = 0x0020;
	
	/**
	 * Mask used to check for the TENSOR flag.
	 */
	private static final short TENSOR_FLAG   = 0x0040;
	
	/**
	 * Mask used to check for the BOX flag.
	 */
	private static final short BOX_FLAG  = 0x0080;
	
	/**
	 * Mask used to check for unprofitable measures such as
	 * empty tensor or invalid box.
	 */
	private static final short INVALID_FLAG = 0x1000;

// -----------------------------------
// Constructors
// -----------------------------------	

	/**
	 * This constructor is used to create a measurement object.
	 *
	 * @param sink The mesh object
	 */
	public MeshMeasure(AbstractMesh sink)
	{
		this(sink, true);
	}

	/**
	 * This constructor is used to create a measurement object
	 * associated to the specified mesh, with the corresponding
	 * pending flag.
	 *
	 * @param sink The mesh object
	 * @param wait <i>true</i> if the measurements are not yet available
	 */
	public MeshMeasure(AbstractMesh sink,
					   boolean wait)
	{		
		this.area 		       = 0.0;
		this.volume			   = 0.0;
		this.owner             = null;
		this.pending 		   = wait;
		this.flags   		   = 0;
				
		this.setOwner(sink);
	}

// --------------------------------------
//		Implementation of ParametricSurface
// --------------------------------------
	
	/**
	 * Gets the measured area.
	 *
	 * @return the measured area or <b>0.0</b> if the measurement
	 * 		has been flagged as invalid
	 * @exception com.melsanor.geom3d.GeometryException whenever the area
	 * 	is not available and the measurement has not been flagged as invalid.
	 * @exception java.lang.IllegalStateException whenever the measurement
	 * 		is still in pending state.
	 */
	public final double getMinParameter()
		throws GeometryException, IllegalStateException
	{
		// Pending is checked first. Until readSurface has run, every measure getter throws
		// IllegalStateException, whatever the flags say.
		if (this.isClosed()) {
			throw new IllegalStateException(
				"Area not yet availble");
		} else if ((AREA_FLAG & this.flags) == 0) {
			// The area is not flagged as present. An invalid measurement yields 0.0; otherwise a
			// GeometryException is thrown.
			if ((this.flags & INVALID_FLAG) == 0) {
				throw new GeometryException(
					"Invalid center of gravity");
			}
			
			return 0.0;
		}
		
		return this.area;
	}
	
	/**
	 * Gets the measured volume.
	 *
	 * @return the measured volume or <b>0.0</b> if the measurement
	 * 		has been flagged as invalid
	 * @exception com.melsanor.geom3d.GeometryException whenever the volume
	 *		is not available and the measurement has not been flagged as invalid
	 * @exception java.lang.IllegalStateException whenever the measurement
	 * 		is still in pending state
	 */
	public final double getMaxParameter()
		throws GeometryException, IllegalStateException
	{
		if (this.isClosed()) {
			throw new IllegalStateException(
				"Volume not yet availble");
		} else if ((VOLUME_FLAG & this.flags) == 0) {
			if ((this.flags & INVALID_FLAG) == 0) {
				throw new GeometryException(
					"Invalid center of gravity");
			}
			
			return 0.0;
		}
		
		return this.volume;
	}

	/**
	 * Gets the measured mass center
	 *
	 * @param buffer A point surface data which can be supplied to be
	 * 		actual carrier of the result. If <b>null</b>, then a new
	 * 		point is created and returned.
	 * @return the input data which holds the measured mass center if
	 * 		successful to do so or a new point
	 * @exception com.melsanor.geom3d.GeometryException whenever the center
	 * 		of gravity is not available and the measurement has not been
	 * 		flagged as invalid
	 * @exception java.lang.IllegalStateException whenever the measurement
	 * 		is still in pending state
	 */
	public final PAN_CtlPoint evaluate(PAN_CtlPoint buffer)
		throws GeometryException, IllegalStateException
	{
		if (this.isClosed()) {
			throw new IllegalStateException(
				"Center of gravity not yet availble");
		} else if ((CENTROID_FLAG & this.flags) == 0) {
			if ((this.flags & INVALID_FLAG) == 0) {
				throw new GeometryException(
					"Invalid center of gravity");
			}
			
			return null;
		}
		
		// The flag can be set while the point is null, for example after reset. Null is then
		// returned and the caller's buffer is left untouched.
		if (this.centerOfGravity == null) {
			return(buffer = null);
		}
		
		if (buffer == null) {			
			buffer = new PAN_CtlPoint(this.centerOfGravity);
		} else {
			buffer.setPoint(this.centerOfGravity);
		}
		
		return buffer;
	}

	/** Gets this surface oriented bounding box
	 *
	 * @param buffer An oriented range which can be supplied to be
	 * 		actual carrier of the result. If <b>null</b>, then a new
	 * 		range is created and returned.
	 * @return the input data which holds the measured oriented range or
	 * 		a new range object which stores the measured range
	 * @exception com.melsanor.geom3d.GeometryException whenever the box
	 * 		is not available and the measurement has not been flagged as invalid
	 * @exception java.lang.IllegalStateException whenever the measurement
	 * 		is still in pending state
	 */
	public PAN_CtlOrientedRange computeBounds(PAN_CtlOrientedRange buffer)
		throws GeometryException, IllegalStateException
	{
		if (this.isClosed()) {
			throw new IllegalStateException(
				"Oriented Bounding box not yet availble");
		} else if ((BOX_FLAG & this.flags) == 0) {
			if ((this.flags & INVALID_FLAG) == 0) {
				throw new GeometryException(
					"Invalid Oriented Bounding Box");
			}
			
           	// An invalid measurement returns a cleared range rather than null, reusing the
           	// caller's buffer when one is given.
           	if (buffer == null) {
           		buffer = new PAN_CtlOrientedRange();
           	} else {
           		buffer.clear();
           	}
           	
			return buffer;
		}
		
		if (this.orientedBox == null) {
			return(buffer = null);
		}
		
		if (buffer == null) {			
			buffer = new PAN_CtlOrientedRange(this.orientedBox);
		} else {
			buffer.setRange(this.orientedBox);
		}
		
		return buffer;
	}
	
	/**
	 * Gets the middle point of the given edge.
	 *
	 * @param index The 1-based edge offset
	 * @param buffer A point which can be supplied to be
	 * 		actual carrier of the result. If <b>null</b>, then a new
	 * 		point is created and returned.
	 * @return the input data which holds the edge middle if
	 * 		successful to do so, a new point, or <b>null</b> on failure
	 */	
	public final PAN_CtlPoint getControlPoint(int index, PAN_CtlPoint buffer)
		throws IllegalStateException
	{
		if (this.isClosed()) {
			throw new IllegalStateException(
				"Edge tangent not yet availble");
		} else if (this.edgeMiddles == null) {
			// With no cached middles the topology answers, using the same 1-based index.
			return this.getOwner().getTopology2().getLeftPoint(index, buffer);
		}
		
		try {	
			// Converts the 1-based offset to an array slot. Offset 0, or one past the edge count,
			// falls outside the array; this is logged and yields null.
			--index;
			
			if (buffer == null) {			
				buffer = new PAN_CtlPoint(this.edgeMiddles[index]);
			} else {
				buffer.setPoint(this.edgeMiddles[index]);
			}
		} catch (Exception e) {
			Messages.error("Failed to get edge middle", e);
			buffer = null;
		}
		
		return buffer;
	}
	
	/**
	 * Gets the start tangent of the given edge.
	 *
	 * @param index The 1-based edge offset
	 * @param buffer A point which can be supplied to be
	 * 		actual carrier of the result. If <b>null</b>, then a new
	 * 		point is created and returned.
	 * @return the input data which holds the start tangent if
	 * 		successful to do so, a new point, or <b>null</b> on failure
	 */	
	public final PAN_CtlPoint getPointAt(int index, PAN_CtlPoint buffer)
		throws IllegalStateException
	{
		if (this.isClosed()) {
			throw new IllegalStateException(
				"Edge tangent not yet availble");
		} else if (this.edgeTangents == null) {
			return this.getOwner().getTopology2().getRightPoint(index, buffer);
		}
		
		try {
			--index;
			
			if (buffer == null) {			
				// Tangents are stored three per edge: start at 3*(index-1), middle at +1 and end
				// at +2. For example, edge 2 uses slots 3, 4 and 5.
				buffer = new PAN_CtlPoint(this.edgeTangents[3*index]);
			} else {
				buffer.setPoint(this.edgeTangents[3*index]);
			}
		} catch (Exception e) {
			Messages.error("Failed to get edge start tangent", e);
			buffer = null;
		}
		
		return buffer;
	}
	
	/**
	 * Gets the middle tangent of the given edge.
	 *
	 * @param index The 1-based edge offset
	 * @param buffer A point which can be supplied to be
	 * 		actual carrier of the result. If <b>null</b>, then a new
	 * 		point is created and returned.
	 * @return the input data which holds the middle tangent if
	 * 		successful to do so, a new point, or <b>null</b> on failure
	 */	
	public final PAN_CtlPoint getNormal(int index, PAN_CtlPoint buffer)
		throws IllegalStateException
	{
		if (this.isClosed()) {
			throw new IllegalStateException(
				"Edge tangent not yet available");
		} else if (this.edgeTangents == null) {
			return this.getOwner().getTopology2().getBottomPoint(index, buffer);
		}
		
		try {
			--index;
				
			if (buffer == null) {			
				buffer = new PAN_CtlPoint(this.edgeTangents[3*index+1]);
			} else {
				buffer.setPoint(this.edgeTangents[3*index+1]);
			}
		} catch (Exception e) {
			Messages.error("Failed to get edge middle tangent", e);
			buffer = null;
		}
		
		return buffer;
	}
	
	/**
	 * Gets the end tangent of the given edge.
	 *
	 * @param index The 1-based edge offset
	 * @param buffer A point which can be supplied to be
	 * 		actual carrier of the result. If <b>null</b>, then a new
	 * 		point is created and returned.
	 * @return the input data which holds the end tangent if
	 * 		successful to do so, a new point, or <b>null</b> on failure
	 */	
	public final PAN_CtlPoint getTangent(int index, PAN_CtlPoint buffer)
		throws IllegalStateException
	{
		if (this.isClosed()) {
			throw new IllegalStateException(
				"Edge tangent not yet available");
		} else if (this.edgeTangents == null) {
			return this.getOwner().getTopology2().getTopPoint(index, buffer);
		}
		
		try {
			--index;
				
			if (buffer == null) {			
				buffer = new PAN_CtlPoint(this.edgeTangents[3*index+2]);
			} else {
				buffer.setPoint(this.edgeTangents[3*index+2]);
			}
		} catch (Exception e) {
			Messages.error("Failed to get edge end tangent", e);
			buffer = null;
		}
		
		return buffer;
	}

	/**
	 * Gets this surface inertia tensor.
	 *
	 * @param buffer A 3x3 matrix which can be supplied to be
	 * 		actual carrier of the result. If <b>null</b>, then a new
	 * 		matrix is created and returned.
	 * @return the input data which holds the surface inertia tensor if
	 * 		successful to do so or a new 3x3 matrix
	 * @exception com.melsanor.geom3d.GeometryException whenever the tensor
	 * 		is not available and the measurement has not been flagged as invalid
	 * @exception java.lang.IllegalStateException whenever the measurement
	 * 		is still in pending state
	 */	
	public final double[][] transform(double[][] buffer)
		throws GeometryException, IllegalStateException
	{
		if (this.isClosed()) {
			throw new IllegalStateException(
				"Inertia tensor not yet available");
		} else if ((TENSOR_FLAG & this.flags) == 0) {
			if ((this.flags & INVALID_FLAG) == 0) {
				throw new GeometryException(
					"Invalid tensor");
			}
			
			return (buffer = null);
		}
		
		if (this.inertiaTensor == null) {
			return null;
		}
		
		// A caller matrix smaller than 3x3 is not rejected. The index error is logged and the
		// matrix is returned partly filled.
		if (buffer == null) {
			buffer = new double[3][3];
		}
		
		try {	
			// the tensor is stored as its upper triangle: xx, xy, xz, yy, yz, zz
			buffer[0][0] = this.inertiaTensor[0];
			buffer[1][1] = this.inertiaTensor[3];
			buffer[2][2] = this.inertiaTensor[5];

			buffer[0][1] = buffer[1][0] = this.inertiaTensor[1];
			buffer[0][2] = buffer[2][0] = this.inertiaTensor[2];
			buffer[2][1] = buffer[1][2] = this.inertiaTensor[4];
		} catch (ArrayIndexOutOfBoundsException e) {
			Messages.error("Failed to get inertia tensor: " +
					  "provided return array size is not consistent", e);
		}
		
		return buffer;
	}

	/**
	 * Gets a single measure of a face or an edge of this mesh object.
	 *
	 * @param measure The measure type to query: <b>7</b> for the area
	 * 		of a face, <b>8</b> for the length of an edge.
	 * @param offset This value, which can either be a face or an edge,
	 * 		specifies the context for the measure to be carried.
	 * @return the desired measurement or <b>0.0</b> if the measure
	 * 		type is not supported
	 */		
	public final double getValue(int measure, int offset)
		throws IllegalStateException
	{
		switch(measure) {
			case 7:
				return this.getFaceArea(offset);
			case 8:
				return this.getEdgeLength(offset);
			default:
				Messages.error("Failed to get entity measure: Bad type");
				break;
		}

		return 0.0;
	}

// -----------------------------------
//		Specific methods
// -----------------------------------
	/**
	 * Reads the evaluations and updates the cache table with the
	 * appropriate findings.
	 *
	 * @param in An input stream to read the mesh measures from
	 * @return <code>true</code> whenever the mesh measures has been read
	 * 		in an orderly manner, <code>false</code> otherwise
	 */
	public boolean readSurface(ConvertedInputStream in)
	{
		try {
			// leading value is not used
			in.readInt();
			
			// The basic block follows a flag byte of 1 and is read in this order: area, volume,
			// centroid xyz, six tensor values, flags, the extrememum point, the temporary point,
			// then three vectors.
			if (in.readByte() == 1) {
				// read surface stats normally
				this.area 		   = in.readDouble();
				this.volume  	   = in.readDouble();
				
				this.centerOfGravity = new PAN_CtlPoint
					(in.readDouble(), in.readDouble(), in.readDouble());
				
				this.inertiaTensor = new double[6];
				for (int i = 0; i < 6; i++) {
					this.inertiaTensor[i] = in.readDouble();
				}
				
				// The stored flags replace those held so far. BOX_FLAG is added below only when
				// the range built from the stream is not cleared.
				this.flags = in.readShort();

				// The read order must match the stream: extrememum comes before temporary,
				// although the range constructor takes temporary first and extrememum last.
				PAN_CtlPoint temporary  = new PAN_CtlPoint();
				PAN_CtlPoint[] vectors  = new PAN_CtlPoint[3];
				PAN_CtlPoint extrememum = new PAN_CtlPoint();

				vectors[0]  = new PAN_CtlPoint();
				vectors[1]  = new PAN_CtlPoint();
				vectors[2]  = new PAN_CtlPoint();
				extrememum.x = in.readDouble();
				extrememum.y = in.readDouble();
				extrememum.z = in.readDouble();
				temporary.x  = in.readDouble();
				temporary.y  = in.readDouble();
				temporary.z  = in.readDouble();

				for (int i = 0; i < 3; i++) {
					vectors[i].x  = in.readDouble();
					vectors[i].y  = in.readDouble();
					vectors[i].z  = in.readDouble();
				}

				this.orientedBox = new PAN_CtlOrientedRange(temporary,
						vectors[0],vectors[1],vectors[2],extrememum);

				if (!this.orientedBox.isCleared()) {
					this.flags |= BOX_FLAG;
				}
			} else {
				// Without the basic block only INVALID_FLAG is added. Getters whose flag is
				// missing then return 0.0, null or a cleared range instead of throwing
				// GeometryException.
				this.flags |= INVALID_FLAG;
			}

			// Read the extended mesh statistics
			if (in.readByte() == 1) {
				int fsize = in.readInt(); // face count
				int esize = in.readInt(); // edge count
				int i;

				// Sizes are checked before any allocation. Counts must be non-negative and 3*esize
				// must fit in an int. Arrays already present are reused in place, so their lengths
				// must match; for example, esize 10 needs an edgeTangents of length 30.
				if (fsize >= 0 && esize >= 0 && esize <= Integer.MAX_VALUE / 3 &&
						!(faceAreas 	!= null && faceAreas.length 	   != fsize) &&
						!(edgeLengths	!= null && edgeLengths.length	   != esize) &&
						!(edgeMiddles	!= null && edgeMiddles.length 	!= esize) &&
						!(edgeTangents  != null && edgeTangents.length != 3*esize)) {
					if (faceAreas == null) {
						faceAreas   = new double[fsize];
					}

					if (edgeLengths == null) {
						edgeLengths = new double[esize];
					}

					if (edgeMiddles == null) {
						edgeMiddles = new PAN_CtlPoint[esize];
					}

					if (edgeTangents == null) {
						edgeTangents = new PAN_CtlPoint[3*esize];
					}

					// Face areas and edge values are stored as floats and widened to double.
					for (i = 0; i < fsize; ++i)
						faceAreas[i] = in.readFloat();

					for (i = 0; i < esize; ++i) {
						// An edge flagged false keeps its previous length and middle, which are
						// 0.0 and null in a freshly allocated array. Its three tangents are read
						// either way.
						if (in.readBoolean()) {
							edgeLengths[i] = in.readFloat();

							edgeMiddles[i]   = new PAN_CtlPoint();
							edgeMiddles[i].x = in.readFloat();
							edgeMiddles[i].y = in.readFloat();
							edgeMiddles[i].z = in.readFloat();
						}
						// else continue with tangents

						// entity start tangent
						edgeTangents[3*i] = new PAN_CtlPoint();
						// entity middle tangent
						edgeTangents[3*i+1] = new PAN_CtlPoint();
						// entity end tangent
						edgeTangents[3*i+2] = new PAN_CtlPoint();

						edgeTangents[3*i].x = in.readFloat();
						edgeTangents[3*i].y = in.readFloat();
						edgeTangents[3*i].z = in.readFloat();
						edgeTangents[3*i+1].x = in.readFloat();
						edgeTangents[3*i+1].y = in.readFloat();
						edgeTangents[3*i+1].z = in.readFloat();
						edgeTangents[3*i+2].x = in.readFloat();
						edgeTangents[3*i+2].y = in.readFloat();
						edgeTangents[3*i+2].z = in.readFloat();
					}

					return true;
				} else {
					Messages.error("Failed to restore mesh measurment: Inconsistent size");
				}
			} else {
				// A stream without the extended block still counts as a successful read.
				return true;
			}
		} catch (IOException e) {
			Messages.error("Failed to restore mesh measurement", e);
		} finally {
			// Pending is cleared even after an I/O error or a size mismatch. Getters then stop
			// throwing IllegalStateException and rely on the flags and cached arrays.
			this.pending = false;
		}

		return false;
	}

// -----------------------------------
// Housekeeping
// -----------------------------------
	/**
	 * Tells whether the mesh measurement is still pending.
	 *
	 * @return <code>true</code> if the measurements are not yet available;
	 * 		<code>false</code> otherwise
	 */
	public final boolean isClosed()
	{
		return this.pending;
	}
	
	/**
	 * Gets this measurement object owner
	 *
	 * @return this mesh measurement object's owner
	 */
	final AbstractMesh getOwner()
	{
		return this.owner;
	}

	/**
	 * Sets this measurement owner object.
	 */
	private void setOwner(AbstractMesh owner)
	{
		this.owner = owner;
	} 

	/**
	 * Attaches this shadow object to the supplied mesh.
	 * The current mesh measurement object is unlinked from
	 * the mesh it belongs to and linked to the specified
	 * mesh.
	 *
	 * @param newOwner The new owner for this mesh measurement object
	 * @return <code>true</code> if the supplied mesh accepted this
	 * 		measurement object and <code>false</code> otherwise.
	 * 		Failures may occur if the the supplied mesh is <b>null</b>.
	 */
	boolean changeOwner(AbstractMesh newOwner)
	{			
		if (newOwner == null) {
			return false;
		}
		
		// Requires a current owner, which reset sets to null. The old owner is detached before the
		// new one is asked to accept this measure.
		this.getOwner().setMeasurement(null);
		this.setOwner(newOwner);
		
		return newOwner.setMeasurement(this);
	}
		
	/**
	 * This method is used to reset this measurement object
	 * internal buffers.
	 */
	void reset()
	{
		// Scalars, flags and pending are kept. Getters whose flag is still set then return null
		// for the cleared objects.
		this.centerOfGravity = null;
		this.inertiaTensor   = null;
		this.faceAreas       = null;
		this.edgeLengths     = null;
		this.edgeMiddles     = null;
		this.edgeTangents    = null;
		this.owner = null;
		this.orientedBox = null;
	}
	
	/**
	 * Synchronization hook for the measurement results;
	 * currently does nothing.
	 */
	synchronized void sync()
	{
	}
	
	/**
	 * Duplicates this mesh measure for use with the specified mesh.
	 * The cached arrays and points are shared with the copy.
	 *
	 * @param skin The parent mesh
	 * @return new mesh measure referencing the supplied mesh
	 * @throws java.lang.OutOfMemoryError if the operation fails because of too
	 * 		large requirements in terms of memory resources
	 */
	MeshMeasure copyFor(AbstractMesh skin)
		throws OutOfMemoryError
	{
		// Arrays and points are shared, not copied. Because readSurface fills existing arrays in
		// place, a read through either measure changes the values both of them see.
		MeshMeasure copy = new MeshMeasure(skin, this.pending);
		copy.flags       = this.flags;
		copy.area        = this.area;
		copy.volume      = this.volume;
		copy.centerOfGravity     = this.centerOfGravity;
		copy.inertiaTensor       = this.inertiaTensor;
		copy.faceAreas           = this.faceAreas;
		copy.edgeLengths         = this.edgeLengths;
		copy.edgeMiddles         = this.edgeMiddles;
		copy.edgeTangents        = this.edgeTangents;
		copy.orientedBox         = this.orientedBox;
		
		return copy;
	}
	
	/**
	 * Tells whether this mesh measurement object fits the supplied
	 * one. Currently always reports compatibility.
	 *
	 * @param compared The value to be compared with
	 * @param complete <code>true</code> if completeness is required
	 * @return <code>true</code>
	 */
	boolean isCompatibleWith(MeshMeasure compared, boolean complete)
	{
		return true;
	}
	
	/**
	 * Two mesh measures are equal when their owners are equal.
	 */
	public boolean equals(Object o)
	{
		if (o instanceof MeshMeasure) {
			// Equality depends on the owners, so this measure must have an owner.
			return this.getOwner().equals(((MeshMeasure) o).getOwner());
		}
		
		return false;
	}

// -----------------------------------
// Private helper methods
// -----------------------------------

	/** Gets this measurement face count.
	  */
	private final int getFaceCount()
	{
		return (faceAreas == null) ? 0 : faceAreas.length;
	}

	/**	Gets this measurement edge count.
	  */
	private final int getEdgeCount()
	{
		return (edgeLengths == null) ? 0 : edgeLengths.length;
	}

	/**
	 * Gets a certain face area.
	 * The owner computes the value if the mesh has no topology; otherwise
	 * stored data is returned, or the topology value if no data is stored.
	 *
	 * @param faceOffset The face for which to get the area
	 */
	private double getFaceArea(int faceOffset)
		throws IllegalStateException
	{
		// Without topology the owner computes the value even while pending. The pending check
		// applies only to meshes with topology.
		if (!this.getOwner().hasTopology()) {
			return this.getOwner().getFaceArea(faceOffset);
		} else if (this.isClosed()) {
			throw new IllegalStateException(
				"Edge length is not yet available");
		} else if (this.faceAreas == null) {
			return this.getOwner().getTopology2().getFaceArea(faceOffset);
		}

		try {
			// Offsets are 1-based, so offset 1 reads slot 0. An offset outside the array is logged
			// and yields 0.0.
			return this.faceAreas[--faceOffset];
		} catch (Exception e) {
			Messages.error("Failed to get face area", e);
		}

		return 0.0;
	}

	/**
	 * Gets a certain edge length.
	 * The owner computes the value if the mesh has no topology; otherwise
	 * stored data is returned, or the topology value if no data is stored.
	 *
	 * @param edgeOffset The edge for which to get the length
	 */
	private double getEdgeLength(int edgeOffset)
		throws IllegalStateException
	{
		if (!this.getOwner().hasTopology()) {
			return this.getOwner().getEdgeLength(edgeOffset);
		} else if (this.isClosed()) {
			throw new IllegalStateException(
				"Edge length is not yet available");
		} else if (this.edgeLengths == null) {
			return this.getOwner().getTopology2().getEdgeLength(edgeOffset);
		}

		try {
			return this.edgeLengths[--edgeOffset];
		} catch (Exception e) {
			Messages.error("Failed to get edge length", e);
		}

		return 0.0;
	}
}
