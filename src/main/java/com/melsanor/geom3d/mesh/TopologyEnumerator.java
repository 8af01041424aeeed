package com.melsanor.geom3d.mesh;

import com.melsanor.util.Enumerator;

import java.util.NoSuchElementException;

/**
 * This is an internal <code>Enumerator</code> over the entities
 * adjacent to a topology element. It implements the
 * <code>com.melsanor.util.Enumerator</code> interface.
 */
class TopologyEnumerator implements Enumerator
{
	/**
	 * position of the current entity
	 */
	private int position;

	/**
	 * Remaining elements to enumerate
	 */
	private int remaining;

	/**
	 * type of entity
	 */
	private final int kind;

	/**
	 * Actual origin for this enumerator
	 */
	private final int index;

	/**
	 * entity reference
	 */
	private final MeshEntity adjacency;

	/**
	 * Parent topology object. Hold the real data
	 */
	private final MeshTopology topology;
	
	/**
	 * This constructor is used to build a <code>TopologyEnumerator</code>
	 * object.
	 */
	TopologyEnumerator(MeshTopology topology,
					   int kind,
					   int outerIndex,
					   MeshEntity adjacency)
	{
		this.topology  = topology;
		this.kind      = kind;
		this.index     = outerIndex;
		this.adjacency = adjacency;

		this.position  = 0;
		// The count comes from the topology, not from the adjacency. It bounds the number of next
		// calls, and zero or less gives an empty enumeration.
		this.remaining = this.topology.getSharedEdge(this.kind, this.index);
	}
	
	/**
	 * Tells whether elements remain to be enumerated
	 *
	 * @return <b>true</b> if more elements are available in the enumeration
	 */	
	public boolean hasNext()
	{
		return this.remaining > 0;
	}
	
	/**
	 * Returns the next element of the enumeration
	 *
	 * @return the next element in the enumeration
	 */
	public int next()
		throws NoSuchElementException
	{
		if (!this.hasNext()) {
			throw new NoSuchElementException("Out of enumerator scoop");
		}
		
		final int current = this.adjacency.getEdge(this.position++);

		// kind 8 continues from the last entry
		if (this.kind == 8)
			this.position = this.adjacency.getEdgeCount() -1;
		
		--this.remaining;
		
		return current;
	}
}
