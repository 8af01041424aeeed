package com.melsanor.geom3d.mesh;

import com.melsanor.io.ConvertedInputStream;

import java.io.IOException;

/**
 * Reads a progressive mesh from a stream into its owner mesh.
 */
class ProgressiveMeshReader implements MeshStreamReader2 {

	/**
	 * Mesh being read in
	 */
	TriangleMesh owner = null;

	/**
	 * Reader for polygon attributes
	 */
	MeshStreamReader polygonAttributes = null;

	/**
	 * Creates a reader
	 * 
	 * @param owner the mesh to read into
	 */
	ProgressiveMeshReader(TriangleMesh owner) throws IllegalArgumentException {
		super();
		if (owner == null) {
			throw new IllegalArgumentException(
					"Unable to create JetScream progressive mesh reader: invalid owner mesh");
		}
		this.owner = owner;
	}

	/* @see com.melsanor.geom3d.mesh.MeshStreamReader2#clear() */
	public void clear() {
		// After clear the owner is null, so this reader can't be used for another read2.
		owner = null;
		polygonAttributes = null;
	}

	/**
	 * @return the mesh being filled out
	 */
	private TriangleMesh getOwner() {
		return owner;
	}

	/**
	 * @return the current polygon attributes reader. May be null.
	 */
	MeshStreamReader getPolygonAttributes() {
		return polygonAttributes;
	}

	/**
	 * Sets the object to read polygon attributes from the input stream.
	 * 
	 * @param polygonAttributes the reader
	 * @throws IllegalArgumentException if the reader is null
	 */
	public void setPolygonAttributes(MeshStreamReader polygonAttributes)
			throws IllegalArgumentException {
		if (polygonAttributes == null) {
			throw new IllegalArgumentException(
					"Unable to set polygon attribute reader: invalid object");
		}
		this.polygonAttributes = polygonAttributes;
	}

	/**
	 * Reads the vertices, polygons and polygon attributes of a mesh starting
	 * from the current position in the stream.
	 * 
	 * @param in the input stream
	 * @return the polygon attribute reader's result when it is ready,
	 *         otherwise true
	 * @throws MeshFormatException if the stream could not be read
	 */
	public boolean read2(ConvertedInputStream in) throws MeshFormatException {
		int i, j;
		int offset = 0;
		int count;

		// Read vertices
		try {
			count = in.readInt();
		} catch (IOException e) {
			throw new MeshFormatException("Failed to read polygon number");
		}
		// The upper limit keeps count * 3 within int range for the three-values-per-entry buffers.
		if (count < 0 || count > Integer.MAX_VALUE / 3) {
			throw new MeshFormatException("Invalid vertex number");
		}
		try {
			offset = 0;
			getOwner().allocate(count);
			for (j = 0; j < count; j++) {
				for (i = 0; i < 3; i++) {
					// Coordinates are stored as x, y, z per vertex, so vertex j, axis i lands at
					// offset 3 * j + i.
					getOwner().getCoords()[offset++] = in.readFloat(); // positions go to the point buffer
				}
			}
			// The vertex count is set only after every coordinate has been read.
			getOwner().setVertexCount(count);
			offset = 0;
		} catch (IOException e) {
			throw new MeshFormatException("Failed to read vertices");
		}

		// Read polygons
		try {
			count = in.readInt();
		} catch (IOException e) {
			throw new MeshFormatException("Failed to read polygon number");
		}
		if (count < 0 || count > Integer.MAX_VALUE / 3) {
			throw new MeshFormatException("Invalid polygon number");
		}
		try {
			offset = 0;
			getOwner().ensureConnectivityCapacity(count);
			for (j = 0; j < count; j++) {
				for (i = 0; i < 3; i++) {
					// Each polygon stores three vertex ids in row 0 of the connectivity.
					getOwner().getConnectivity()[0][offset++] = in.readInt();
				}
			}
			getOwner().setPolygonCountRaw(count);
		} catch (IOException e) {
			throw new MeshFormatException("Failed to read polygons");
		}

		// Read normals and polygon attributes
		try {
			// setPolygonAttributes must have been called before read2, because the field starts
			// null.
			getPolygonAttributes().readPolygons(in, 0, count);
		} catch (IOException e) {
			throw new MeshFormatException(
					"Failed to read normals and polygon attributes");
		}

		// Init ray tracer
		if (getOwner().getRayTracer() != null) {
			// An existing ray tracer is reinitialised so it reflects the geometry just read. None
			// is created here.
			getOwner().initRayTracer();
		}

		return getPolygonAttributes().isStreamReady() ? getPolygonAttributes()
				.commitCount() : true;
	}
}
