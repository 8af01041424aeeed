/*
 * Returns the start and end points of primitives in turn as the entity's edge enumeration
 * advances. The first call steps onto a primitive and reads its start point. The next call reads
 * its end point, or repeats the start when the primitive has a single point, and then steps on.
 * The same PAN_CtlPoint instance is refilled and returned every time, so callers must copy it.
 */
package com.melsanor.geom3d.pmi;

import com.melsanor.core.PAN_CtlPoint;

import java.util.Enumeration;
import java.util.NoSuchElementException;

class ScoopEnumeration
   implements Enumeration
{
   private PAN_CtlPoint pMemory;
   private boolean store1; // true when the start point is returned next
   private boolean more; // true if this is the first request
   private Enumeration collect0;
   private final PmiEntity owner;

   ScoopEnumeration(PmiEntity owner)
   {
      this.owner = owner;
      pMemory = new PAN_CtlPoint();
      store1 = true;
      more = true;
      collect0 = this.owner.getEdgesOf(new PrimitiveFactory());
   }

   public boolean hasMoreElements()
   {
      return collect0.hasMoreElements();
   }

   public Object nextElement()
   throws NoSuchElementException
   {
      if (hasMoreElements() == false) {
         throw new NoSuchElementException("Out of enumeration scoop");
      }
      if (store1) {
         if (more) {
            collect0.nextElement(); // advance to the next primitive
            more = false;
         }
         pMemory = PmiEntity.readPointAOf(owner, pMemory);
         store1 = false;
      } else {
         if (PmiEntity.getPrimitiveOf(owner).getPointCount() > 1) {
            pMemory = PmiEntity.readPointBOf(owner, pMemory);
         }
         collect0.nextElement(); // advance to the next primitive
         store1 = true;
      }
      return pMemory;
   }
}
