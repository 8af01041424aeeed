/*
 * Holds one section edge as an array of vertex indexes plus a type code, and turns it into mesh
 * edges when asked. addEdge looks up the curve type for this edge's type in the owner's topology.
 * That curve type decides whether the indexes go to the owner's sphere, cylinder, cone or torus
 * builder or are added to the given topology as a plain typed edge. The array is kept as passed,
 * not copied, so reverse changes the caller's array in place.
 */
package com.melsanor.geom3d.mesh;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.util.Messages;

/**
 * Describe a section curve as a set of vertex indexes describing a multi-
 * segment linear section edge.
 */
class SectionEdge {
   /**
    * Type code passed to the owner's curve-type lookup and on to the shaped edge builders.
    */
   private int type;

   private int[] indices;

   /**
    * Performer whose topology and edge builders addEdge calls.
    */
   private final MeshSectionPerformer owner;

   SectionEdge(MeshSectionPerformer owner, int[] indices, int type) {
      this.owner = owner;
      this.type = 0;
      this.indices = null;
      // A null index array is rejected, but an empty one is accepted.
      if (indices == null) {
         throw new IllegalArgumentException("Failed to create section edge: arguments not valid");
      }
      this.indices = indices;
      this.type = type;
   }

   void clear() {
      indices = null;
   }

   boolean addEdge(MeshTopology topology, PAN_CtlPoint point) {
      if (topology == null) {
         Messages.debugMsg("Failed to add true edge: Topology not valid");
         return false;
      }
      else {
         // If the owner has no topology, the curve type falls back to 0, which selects the plain
         // typed edge below.
         int curveType =
            (MeshSectionPerformer.getTopologyOf(owner) == null ? 0 : MeshSectionPerformer.getTopologyOf(owner).getCurveType(type));

         // Curve types 4 to 7 go to shaped builders. Any other type is added as a plain typed edge
         // and counts as a success when that call returns nonzero.
         return curveType == 4
            ? MeshSectionPerformer.addSphereEdgeOf(owner, topology, indices, type, point)
            : curveType == 5
               ? MeshSectionPerformer.addCylinderEdgeOf(owner, topology, indices, type, point)
               : curveType == 6
                  ? MeshSectionPerformer.addConeEdgeOf(owner, topology, indices, type, point)
                  : curveType == 7
                     ? MeshSectionPerformer.addTorusEdgeOf(owner, topology, indices, type, point)
                     : topology.addTypedEdge(indices, true, false) != 0;
      }
   }

   void reverse() {
      // Swaps mirrored pairs up to the midpoint. For example, length 5 swaps 0 with 4 and 1 with 3
      // and leaves 2 in place. The indexes must not be null.
      for (int i = 0; i < (indices.length) / 2; i++) {
         int swap = indices[i];

         indices[i] = indices[indices.length - i - 1];
         indices[indices.length - i - 1] = swap;
      }
   }

   int getType() {
      return type;
   }

   int getIndex(int i) {
      return indices[i];
   }

   static int[] indicesOf(SectionEdge edge) {
      return edge.indices;
   }
}
