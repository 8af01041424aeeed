/*
 * Yields consecutive point pairs along one primitive. Each nextElement copies the last point into
 * slot 0, reads the next indexed point into slot 1 and returns the same array, so callers must
 * copy before calling again. Nothing is yielded at all when the primitive's type is missing from
 * filter.
 */
package com.melsanor.geom3d.pmi;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.util.Enumerator;
import com.melsanor.util.Util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

class PrimitivePointEnumeration
   implements Enumeration
{
   private Enumerator indices;
   private int index;
   private PAN_CtlPoint[] pair;
   private final Primitive primitive;
   private final int[] filter;
   private final PmiEntity entity;

   PrimitivePointEnumeration(PmiEntity entity, Primitive primitive, int[] filter)
   {
      this.entity = entity;
      this.primitive = primitive;
      this.filter = filter;
      indices = Util.succession(0, this.primitive.getPointCount());
      // For a primitive with no points the index is set to -1, instead of asking the empty
      // succession for a value.
      index = this.primitive.getPointCount() == 0 ? -1 : indices.next();
      pair = new PAN_CtlPoint[] { null, this.primitive.getPoint(index, null)};
   }

   public boolean hasMoreElements()
   {
      if (indices.hasNext() && PmiEntity.containsIndexOf(entity, primitive.getPrimitiveType(), filter)) {
         return true;
      } else {
         return false;
      }
   }

   public Object nextElement()
      throws NoSuchElementException
   {
      if (hasMoreElements() == false) {
         throw new NoSuchElementException("Out of enumeration scoop");
      }
      if (pair[0] == null) {
         pair[0] = new PAN_CtlPoint();
      }
      pair[0].setPoint(pair[1]);
      index = indices.next();
      pair[1] = primitive.getPoint(index, pair[1]);
      return pair;
   }
}
