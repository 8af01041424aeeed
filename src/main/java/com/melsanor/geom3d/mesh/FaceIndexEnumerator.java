package com.melsanor.geom3d.mesh;

import com.melsanor.util.Enumerator;

import java.util.NoSuchElementException;

/**
 * Enumerates positions below the owner's capacity whose vertex is marked in the topology. Each
 * position is returned 1-based.
 */
class FaceIndexEnumerator implements Enumerator
{
		/**
		 * face index
		 */
		private int index;	
		
		private boolean hasMore;
		
		/**
		 * Parent topology object. Hold the real data
		 */
		private final MeshTopology topology;
		
		/**
		 * This constructor is used to build a <code>FaceIndexEnumerator</code>
		 * object.
		 */
		FaceIndexEnumerator(MeshTopology topology)
		{
			this.topology = topology;
			this.index    = 0;
			
			this.hasMore  = this.advance();
		}
		
		/**
		 * Tells whether elements remain to be enumerated
		 *
		 * @return <b>true</b> if more elements are available in the enumeration
		 */	
		public boolean hasNext()
		{
			return this.hasMore;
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
			
			// advance has already moved index one past the marked slot, so the value returned is
			// 1-based. For example, marked vertex 3 is returned as 4.
			int current   = this.index;
			this.hasMore = this.advance();
			
			return current;
		}
		
		/**
		 * Advance enumerator past the next marked entry
		 */
		private boolean advance() {
			boolean currentMark = false;
			
			while ((this.index < this.topology.getOwner().getCapacity()) && !currentMark) {
				currentMark = this.topology.isVertexMarked(this.index++);
			}
			
			return currentMark;
		}
	}
