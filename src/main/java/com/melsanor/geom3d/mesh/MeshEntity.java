/*
 * Holds the state shared by mesh entities: an id, flags, an owner id, attributes and an array of
 * edge indices into the owning geometry. read fills the owner id and attributes from the stream.
 * Unless option bit 0 is set, it also reads a count-prefixed list of edge indices, which goes
 * through the overridable setEdgeIndices so subclasses can reshape it. Vertex values are looked up
 * in the owner's FaceAttributes by key and owner id.
 */
package com.melsanor.geom3d.mesh;

import com.melsanor.io.ConvertedInputStream;

import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;

class MeshEntity implements Serializable{
	private final MeshTopology mesh;
	private int id;
	private int attributes = 0;
	private int[] edgeIndices = null;
	private int flags = 0;
	private int ownerId = 0;

	MeshEntity(MeshTopology mesh, int id) {
	this(mesh, id, null);
  }

	MeshEntity(MeshTopology mesh, int id, int[] edgeIndices) {
	this(mesh, id, edgeIndices, 0);
  }

	MeshEntity(MeshTopology mesh, int id, int flags) {
	this(mesh, id, null, flags);
  }

	MeshEntity(MeshTopology mesh, int id, int[] edgeIndices, int flags) {
	  this.mesh = mesh;
	  this.id = id;
	  this.edgeIndices = edgeIndices;
	  this.flags = flags;
  }

	int getId() {
	return id;
  }

	int getAttributes() {
	return attributes;
  }

	int getFlags() {
	return flags;
  }

	Object getVertex(Object key) {
		FaceAttributes attrs = mesh.getOwner().getAttributes();
		// Returns null when the owner has no attributes.
		return attrs != null ? attrs.getValue(indexOf(key)) : null;
  }

	int indexOf(Object key) {
	FaceAttributes attrs = mesh.getOwner().getAttributes();
	  // Without attributes the index is 0.
	  return attrs != null ? attrs.indexOf(key, ownerId) : 0;
  }

	int getEdgeCount() {
	// Unset indices count as zero edges.
	return edgeIndices == null ? 0 : edgeIndices.length;
  }

	int[] getEdgeIndices() {
	return edgeIndices;
  }

	int getEdge(int index) throws ArrayIndexOutOfBoundsException {
	// Unset indices throw the same exception type as an out-of-range index.
	if(getEdgeIndices() == null)
	  throw new ArrayIndexOutOfBoundsException(
	      "Failed to get face edge: Faces edges not set");
	return (getEdgeIndices())[index];
  }

	void setEdgeIndices(int[] indices) {
	edgeIndices = indices;
  }

	void read(ConvertedInputStream stream, byte options) throws IOException {
	ownerId = stream.readInt();
	attributes = stream.readInt();
	// edge indices are only stored when bit 0 of the options is clear
	if((options & 1) == 0) {
	  int[] indices = null;
	  int count = stream.readInt();
	  // A zero or negative count leaves the entity with null indices.
	  if(count > 0)
	    indices = readIndices(stream, count);
	  // Dispatches to the subclass override; MeshCurve, for example, collapses two equal indices
	  // into one.
	  setEdgeIndices(indices);
  }
  }

	private static int[] readIndices(ConvertedInputStream stream, int count) throws IOException {
	// Starts with at most 1024 slots and doubles, capped at count, only as values arrive, so a
	// large count allocates no more than what is read. For example, a count of 3000 grows through
	// 1024, 2048 and 3000.
	int[] indices = new int[Math.min(count, 1024)];
	for(int i = 0; i < count; i++) {
	  if(i == indices.length)
	    indices = Arrays.copyOf(indices, (int)Math.min((long)count, 2L * indices.length));
	  indices[i] = stream.readInt();
  }
	return indices;
  }
}
