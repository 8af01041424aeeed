/*
 * Holds the spec for a note entity: the iconic spec fields plus a byte array, which getRTF returns
 * and is stored as given without copying. getEntityClassName names MarkupNote as the class to
 * instantiate.
 */
package com.melsanor.markupbean;

import com.melsanor.core.PAN_CtlPoint;

public class NoteSpec
    extends IconicSpec
{
  private final byte[] data;
  static final long serialVersionUID = -8455048181134358250L;

    public NoteSpec (MarkupBean bean, PAN_CtlPoint insPt,
                     String id, byte[] data )
    {
        super(bean, insPt, id);
        this.data = data;
    }
    public NoteSpec (MarkupEntitySpec spec, PAN_CtlPoint insPt,
                     String id, byte[] data )
    {
      super(spec, insPt, id);
      this.data = data;
    }


    public byte[] getRTF() { return data; }

    public String getEntityClassName() {
        return  "com.melsanor.markupbean.MarkupNote";
    }


}   // End of class
