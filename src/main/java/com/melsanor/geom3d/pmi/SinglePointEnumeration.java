/*
 * Yields one given point: hasMoreElements turns false after the first nextElement, which does not
 * itself check done.
 */
package com.melsanor.geom3d.pmi;

import com.melsanor.core.PAN_CtlPoint;

import java.util.Enumeration;

class SinglePointEnumeration
   implements Enumeration
{
   boolean done;
   private final PAN_CtlPoint point;
   private final PmiEntity owner;

   SinglePointEnumeration(PmiEntity owner, PAN_CtlPoint point)
   {
      this.owner = owner;
      this.point = point;
      done = false;
   }

   public boolean hasMoreElements()
   {
      return done == false;
   }

   public Object nextElement()
   {
      done = true;
      return point;
   }
}
