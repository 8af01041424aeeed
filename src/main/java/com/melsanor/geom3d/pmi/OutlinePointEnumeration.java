/*
 * Yields successive point pairs across a run of primitives. Each nextElement returns the same
 * two-element array: the previous point and the next indexed point of the current primitive, both
 * taken from the entity. When the current index run is spent, or the current primitive's type is
 * not in filter, hasMoreElements steps outlines forward, takes a fresh index run from
 * entity.enumerate() and preloads its first point, so a pair never mixes points of two primitives.
 * Callers must copy the array contents before the next call.
 */
package com.melsanor.geom3d.pmi;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.util.Enumerator;

import java.util.Enumeration;
import java.util.NoSuchElementException;

class OutlinePointEnumeration
   implements Enumeration
{
   private Enumeration outlines;
   private Enumerator chars;
   private int currentChar;
   private PAN_CtlPoint[] pair;
   private final Enumeration outlineSource;
   private final Enumerator charSource;
   private final int[] filter;
   private final PmiEntity entity;

   OutlinePointEnumeration(PmiEntity entity, Enumeration outlineSource, Enumerator charSource, int[] filter)
   {
      this.entity = entity;
      this.outlineSource = outlineSource;
      this.charSource = charSource;
      this.filter = filter;
      outlines = this.outlineSource;
      chars = this.charSource;
      currentChar = chars.next();
      // pair[1] starts as the first point so the first nextElement pairs it with the second;
      // pair[0] is a fresh point whose contents setPoint overwrites.
      pair = new PAN_CtlPoint[] { new PAN_CtlPoint(), this.entity.getPoint(currentChar, null)};
   }

   public boolean hasMoreElements()
   {
      if (PmiEntity.containsIndexOf(entity,PmiEntity.getPrimitiveOf(entity).getPrimitiveType(), filter) && chars.hasNext()) {
         return true;
      }

      while (chars.hasNext() == false || PmiEntity.containsIndexOf(entity,PmiEntity.getPrimitiveOf(entity).getPrimitiveType(), filter) == false) {
         if (outlines.hasMoreElements() == false) {
            return false;
         } else {
            outlines.nextElement();
            chars = entity.enumerate();
            if (chars.hasNext() && PmiEntity.containsIndexOf(entity,PmiEntity.getPrimitiveOf(entity).getPrimitiveType(), filter)) {
               currentChar = chars.next();
               pair[1] = entity.getPoint(currentChar, pair[1]);
            }
         }
      }
      return true;
   }

   public Object nextElement()
      throws NoSuchElementException
   {
      if (hasMoreElements() == false) {
         throw new NoSuchElementException("Out of enumeration scoop");
      }
      pair[0].setPoint(pair[1]);
      currentChar = chars.next();
      pair[1] = entity.getPoint(currentChar, pair[1]);
      return pair;
   }
}
