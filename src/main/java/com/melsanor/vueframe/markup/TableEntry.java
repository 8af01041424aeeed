/*
 * Holds one entry of a MarkupViewState table: an id, a reference count and the ViewState it refers
 * to. An entry is either built directly, starting with a count of one, or read back from a stream.
 * writeTo emits the fields in the order readFrom expects: int id, short count, then the view state
 * through MarkupViewState's static helpers.
 */
package com.melsanor.vueframe.markup;

import com.melsanor.core.NodeModifier;
import com.melsanor.core.ViewState;
import com.melsanor.core.ViewState3D;
import com.melsanor.io.ConvertedInputStream;
import com.melsanor.io.ConvertedOutputStream;
import com.melsanor.util.Messages;

import java.io.IOException;

class TableEntry {
   /**
    * The owning table, fixed for the entry's lifetime.
    */
   private final MarkupViewState table;
   
   private int id;
   private int refCount;
   private ViewState viewState;
   
   public TableEntry(final MarkupViewState table, final int id, final ViewState viewState) {
      this.table = table;
      this.refCount = 0;
      this.id = id;
      this.viewState = viewState;
      // A newly created entry counts as one reference.
      this.refCount = 1;
   }
   
   public TableEntry(final MarkupViewState table, final ConvertedInputStream convertedInputStream) {
      this.table = table;
      this.refCount = 0;
      this.readFrom(convertedInputStream);
   }
   
   public int getId() {
      return this.id;
   }
   
   public ViewState getViewState() {
      return this.viewState;
   }
   
   public int getRefCount() {
      return this.refCount;
   }
   
   public void setRefCount(final int refCount) {
      this.refCount = refCount;
   }
   
   /**
    * A read failure is logged, not thrown, so fields read before the failure keep their new values
    * and later ones keep whatever they held before.
    */
   public void readFrom(final ConvertedInputStream convertedInputStream) {
      try {
         this.id = convertedInputStream.readInt();
         this.refCount = convertedInputStream.readShort();
         this.viewState = MarkupViewState.readViewState(convertedInputStream);
      }
      catch (IOException ex) {
         Messages.debugMsg("Error reading in TableEntry", ex);
      }
   }
   
   public void writeTo(final ConvertedOutputStream convertedOutputStream) throws IOException {
      convertedOutputStream.writeInt(this.id);
      convertedOutputStream.writeShort(this.refCount);
      MarkupViewState.writeViewState(convertedOutputStream, this.viewState);
   }
   
   /**
    * ViewState3D entries also report their modifier count, or "null" when getModifiers returns
    * null, for example "7 ref#: 2 #mods: 3".
    */
   public String toString() {
      Object string = "null";
      if (this.viewState instanceof ViewState3D) {
         final NodeModifier[] modifiers = ((ViewState3D)this.viewState).getModifiers();
         if (modifiers != null) {
            string = new StringBuffer().append("").append(modifiers.length).toString();
         }
         return new StringBuffer().append(this.getId()).append(" ref#: ").append(this.getRefCount()).append(" #mods: ").append(string).toString();
      }
      return new StringBuffer().append(this.getId()).append(" ref#: ").append(this.getRefCount()).toString();
   }
}
