package com.melsanor.geom3d.mesh;

import com.melsanor.util.Enumerator;

import java.util.NoSuchElementException;

/**
 * This is an internal <code>Enumerator</code> which walks through the
 * entity enumerators of the neighbors of a topology and returns the
 * entries whose vertex is marked.
 * It implements the <code>com.melsanor.util.Enumerator</code> interface.
 */
class AdjacentEnumerator implements Enumerator
{
	/**
	 * Current neighborhood
	 */
	private Enumerator outerEnumerator;

	/**
	 * Current entity enumerator
	 */
	private Enumerator innerEnumerator;
	
	/**
	 * Next returnable value, <b>0</b> when exhausted
	 */
	private int nextIndex;
	
	/**
	 * Owner topology
	 */
	private final MeshTopology topology;
	
	/**
	 * This constructor is used to build a <code>AdjacentEnumerator</code>
	 * object.
	 */
	AdjacentEnumerator(MeshTopology topology)
	{
		this.topology = topology;
		this.outerEnumerator  = this.topology.getNeighbors(8);
		// Built before the first advance, which draws entries from it. Null here means no boundary
		// neighbor supplied an enumerator, so the enumeration is empty from the start.
		this.innerEnumerator  = this.nextSubEnumerator();

		// first element
		this.nextIndex = this.advance();
	}
	
	/**
	 * Tells whether elements remain to be enumerated
	 *
	 * @return <b>true</b> if more elements are available in the enumeration
	 */	
	public boolean hasNext()
	{
		return this.nextIndex != 0;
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
		
		int current = this.nextIndex;
		
		// ensure that following call will succeed (or not)
		this.nextIndex = advance();
		
		return current;
	}
	
	/**
	 * Move enumerator location pointer to next entry whose
	 * vertex is marked in the topology
	 */
	private int advance()
	{
		int adjacentIndex;
		
		// Raw entries are 1-based and a raw 0 ends the walk, so the mark is tested at entry minus
		// one. For example, entry 5 is kept only when vertex 4 is marked.
		do {
			adjacentIndex = this.nextRaw();
		} while ((adjacentIndex != 0) &&
			!this.topology.isVertexMarked(adjacentIndex-1));
		
		return adjacentIndex;
	}
	
	/**
	 * Move enumerator location pointer to next valid entry
	 */
	private int nextRaw()
	{
		if (this.innerEnumerator == null) {
			return 0;
		} else if (this.innerEnumerator.hasNext()) {
			return this.innerEnumerator.next();
		}
		
		// The current sub-enumerator is exhausted, so move to the next boundary neighbor and
		// retry. Each empty sub-enumerator in a row adds one level of recursion.
		this.innerEnumerator = this.nextSubEnumerator();
			
		return this.nextRaw();
	}
	
	/**
	 * Grabs the next edge enumerator
	 */
	private Enumerator nextSubEnumerator()
	{
		Enumerator edgeEnumerator;
		int currentIndex;
		
		while ((this.outerEnumerator != null) &&
			this.outerEnumerator.hasNext()) {
			currentIndex = this.outerEnumerator.next();
			
			// Only neighbors on the boundary contribute. A boundary neighbor for which the owner
			// returns no enumerator is skipped.
			if (this.topology.isOnBoundary(currentIndex)) {
				edgeEnumerator = (this.topology.getOwner()).
					enumerateByType(currentIndex);
				
				if (edgeEnumerator != null) {
					return(edgeEnumerator);
				}
			}
		}
		
		return(null);
	}
}
