package com.melsanor.geom3d.mesh;

import com.melsanor.io.ConvertedInputStream;

/**
 * This interface provides support for reading a mesh from a stream.
 */
interface MeshStreamReader2 {

	/**
	 * Value indicating that we are dealing with polygon related stuff
	 */
	public final static int KIND_POLYGON = 1;

	/**
	 * Value indicating that we are dealing with vertex related stuff
	 */
	public final static int KIND_VERTEX = 2;

	/**
	 * Reads a mesh object starting from the current position in the stream.
	 * 
	 * @param in the input stream
	 * @return true if the read succeeded
	 * @throws MeshFormatException if the stream could not be read
	 */
	public boolean read2(ConvertedInputStream in) throws MeshFormatException;

	/**
	 * Sets the object to read polygon attributes from the input stream.
	 * 
	 * @param reader the polygon attribute reader
	 * @exception IllegalArgumentException if the reader is not valid
	 */
	public void setPolygonAttributes(MeshStreamReader reader)
			throws IllegalArgumentException;

	/**
	 * Clears this object of data
	 */
	public void clear();
}
