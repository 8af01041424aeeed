/*
 * Walks an EdgeLoop and yields SectionEdge objects, each a run of vertex indexes taken from the
 * loop's two sides, numbered 0 and 1. The constructor reads the loop's two marks, picks a starting
 * side, position and direction, and builds the first edge. nextElement then returns the stored
 * edge and builds the next one, so the enumerator always holds one edge ahead. For a closed loop
 * the first edge joins both sides into one array, and later edges run from the current position to
 * the next flagged position. Each stored index is the loop's edge value plus one.
 */
package com.melsanor.geom3d.mesh;

import com.melsanor.util.Messages;

import java.util.Enumeration;
import java.util.NoSuchElementException;

class SectionEdgeEnumerator implements Enumeration {
   /**
    * Edge that the next nextElement call returns; null ends the enumeration.
    */
   SectionEdge next;
   int side;
   int index;
   int step;
   int startIndex;
   int endIndex;
   int edgeIndex;

   private final EdgeLoop table;

   SectionEdgeEnumerator(EdgeLoop table) {
      this.table = table;
      next = firstEdge();
   }

   public boolean hasMoreElements() {
      return next != null;
   }

   public Object nextElement() throws NoSuchElementException {
      if (!hasMoreElements()) {
         throw new NoSuchElementException("Out of enumeration scoop");
      }
      SectionEdge edge = next;
      next = nextEdge();
      return edge;
   }

   private SectionEdge firstEdge() {
      startIndex = EdgeLoop.getMarks(table)[0];
      endIndex = EdgeLoop.getMarks(table)[1];
      // A positive start mark walks side 0 downward, and zero or a negative mark walks side 1
      // upward. For example, startIndex 3 gives step -1, side 0, index 2, while startIndex -2
      // gives step 1, side 1, index 1.
      step = (startIndex > 0 ? -1 : 1) ;
      side = step < 0 ? 0 : 1;
      index = -1 - (step * startIndex);
      // nextEdge advances edgeIndex by step before reading the history, so the first read lands at
      // 0 on side 1 or at extCounts[0] - 1 on side 0.
      edgeIndex = (side > 0 ? -1 : EdgeLoop.getExtCounts(table)[side]);
      // Copies tag slot 1 into slot 0, so the closed-loop first edge takes that type.
      EdgeLoop.getTags(table)[0] = EdgeLoop.getTags(table)[1];

      if (!table.isClosed()) {
         return nextEdge();
      }
      else {
         int n = 0;
         // Length of the joined first edge: the edge count minus both marks, plus 2, or plus 1 if
         // either mark is negative. If fewer indexes get filled, null is returned.
         int replen =
            table.edgeCount()
            - (startIndex + endIndex)
            + ((startIndex < 0) || (endIndex < 0) ? 1 : 2);
         int[] newEdge = new int[replen];
         int limit;
         int c2 = endIndex;

         // A negative end mark first appends side 0 entries counting down to 0. For example,
         // endIndex -2 appends entries 1 then 0 and leaves c2 at 1, so the decrement below starts
         // side 1 at 0. A non-negative mark starts side 1 at endIndex - 1.
         if (endIndex < 0) {
            while (c2++ < 0) {
               newEdge[n++] = EdgeLoop.getEdges(table)[0][-c2] + 1;
            }
         }

         c2--;
         limit = EdgeLoop.countSideOf(table, 1);
         while (c2 < limit) {
            newEdge[n++] = EdgeLoop.getEdges(table)[1][c2++] + 1;
         }

         // Appends side 0 from its last entry down to the start position, or down to 0 when
         // walking side 1. On side 1 this leaves c2 at -1.
         for (c2 = EdgeLoop.countSideOf(table, 0), limit = startIndex > 0 ? index : 0; c2-- > limit;) {
            newEdge[n++] = EdgeLoop.getEdges(table)[0][c2] + 1;
         }

         // When walking side 1, the run ends with side 1 entries from 0 up to the start position.
         if (side > 0) {
            for (;;) {
               newEdge[n++] = EdgeLoop.getEdges(table)[1][++c2] + 1;

               if (c2 >= index) {
                  break;
               }
            }
         }

         if (n < replen) {
            Messages.debugMsg("Failed to get first section edge: Inner error");
            return null;
         }
         return new SectionEdge(EdgeLoop.getMesh(table), newEdge, EdgeLoop.getTags(table)[0]);
      }
   }

   private SectionEdge nextEdge() {
      SectionEdge edge = null;
      // Edges remain while the marks sum to a positive value. Each appended index lowers
      // startIndex, which ends the walk.
      if ((startIndex + endIndex) > 0) {
         int c = 1;
         int s = side;
         int i = index;
         int st = step;

         // Counts ahead without moving. c ends as the number of indexes from the current position
         // up to and including the next flagged one. When walking down, crossing below 0 continues
         // on side 1 at position 0.
         do {
            c++;

            if ((i += st) < 0) {
               i = 0;
               st = 1;
               s = 1;
            }
         }
         while (!EdgeLoop.getFlips(table)[s].get(i));
         int[] newEdge = new int[c];
         // Sets this edge's type in tag slot 0 from the history row of the current side.
         EdgeLoop.getTags(table)[0] = EdgeLoop.getHistory(table)[side][side][edgeIndex += step];
         newEdge[0] = EdgeLoop.getEdges(table)[side][index] + 1;

         for (int n = 1; n < c; n++) {
            // Repeats the counting walk. Dropping below 0 switches to side 1 at position 0,
            // walking up, and lowers startIndex and edgeIndex once more at the switch.
            if ((index += step) < 0) {
               index = 0;
               step = 1;
               side = 1;
               startIndex--;
               edgeIndex--;
            }
            newEdge[n] = EdgeLoop.getEdges(table)[side][index] + 1;
            startIndex--;
         }
         edge = new SectionEdge(EdgeLoop.getMesh(table), newEdge, EdgeLoop.getTags(table)[0]);
      }
      return edge;
   }
}
