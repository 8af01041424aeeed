package com.melsanor.jvue3d.gl;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.geom3d.TessListener;
import com.melsanor.geom3d.Tessellator;

import javax.media.opengl.GL;
import javax.media.opengl.glu.GLU;
import javax.media.opengl.glu.GLUtessellator;
import javax.media.opengl.glu.GLUtessellatorCallbackAdapter;

/**
 * Adapts the GLU tessellator to the Tessellator interface; this object is also the callback sink,
 * so GLU results are forwarded to the registered TessListener.
 */
public class TesselatorImpl 
    extends GLUtessellatorCallbackAdapter implements Tessellator
{
    private GLU glu = new GLU();
    private GLUtessellator tessellator;
    private TessListener callback = null;

    public TesselatorImpl () 
        throws InstantiationException
    {
        tessellator = glu.gluNewTess();

        // gluNewTess can return null; failing here keeps every later call from running on a
        // missing tessellator.
        if(tessellator == null)
            throw new InstantiationException(
                "Failed to create Tesseleator object");

        /* Register the GLU callbacks. */
        glu.gluTessCallback(tessellator , GLU.GLU_TESS_BEGIN, this );
        // Every callback is registered on this instance, so the adapter's begin, vertex, end,
        // combine and error methods receive the tessellator output.
        glu.gluTessCallback(tessellator , GLU.GLU_TESS_END , this );
        glu.gluTessCallback(tessellator , GLU.GLU_TESS_VERTEX, this );
        glu.gluTessCallback(tessellator , 
            GLU.GLU_TESS_COMBINE , this );
        glu.gluTessCallback(tessellator , GLU.GLU_TESS_ERROR , this );
    }

    public void register (TessListener listener)
    {
        // Only one listener is held; a later register replaces the earlier one, and null silences
        // all callbacks except combine.
        callback = listener;
    }

    public void setEvenOddFill (boolean evenodd)
    {
        // ODD gives even-odd filling, where overlapping contours make holes; NONZERO fills any
        // region with a nonzero winding number.
        if(evenodd)
            glu.gluTessProperty(tessellator, GLU.GLU_TESS_WINDING_RULE,
                GLU.GLU_TESS_WINDING_ODD);
        else
            glu.gluTessProperty(tessellator, GLU.GLU_TESS_WINDING_RULE,
                GLU.GLU_TESS_WINDING_NONZERO);
    }

    public void beginPolygon ()
    { glu.gluTessBeginPolygon(tessellator, null); }

    public void endPolygon ()
    { glu.gluTessEndPolygon (tessellator); }

    public void beginContour ()
    { glu.gluTessBeginContour (tessellator); }

    public void endContour ()
    { glu.gluTessEndContour (tessellator); }

    public void addVertex (PAN_CtlPoint v, int index)
    { 
        // A fresh array is made per vertex because GLU may keep a reference to the coordinates
        // until endPolygon.
        double[] coords = new double[3];
        coords[0] = v.x;
        coords[1] = v.y;
        coords[2] = v.z;
        // The vertex index is passed as the per-vertex data, so vertex() and combine() see indices
        // rather than coordinates.
        glu.gluTessVertex(tessellator, coords, 0, new Integer (index));
    }
 
    public void addNormal (PAN_CtlPoint v)
    { 
        glu.gluTessNormal (tessellator, v.x, v.y, v.z);
    }

    public void destroy ()
    {
        // After this the tessellator handle must not be used again; no call here checks for that.
        glu.gluDeleteTess (tessellator);
    }

    /*------------------------------------------------------------------*/
    /**  This function is called when the tesselator begins returning
    *    primitive data.  Translates JOGL primitive types to the
    *    listener's mode codes and then calls our listener.
    */
    public void begin (int type) 
    {
        // Unknown primitive types reach the listener as -1.
        int mode = -1;
        
        switch (type)
        {
        case GL.GL_LINE_LOOP:
            mode = 4;
            break;

        case GL.GL_TRIANGLES:
            mode = 1;
            break;

        case GL.GL_TRIANGLE_STRIP:
            mode = 3;
            break;

        case GL.GL_TRIANGLE_FAN:
            mode = 2;
            break;

        default:
            break;
        }

        // The primitive mode is delivered through onEdgeFlag, not onBegin; the listener must read
        // it there.
        if(callback != null)
            callback.onEdgeFlag (mode);
    }

    /*------------------------------------------------------------------*/
    /**  Passes a vertex index on to our listener.
    */
    public void __vertex (int p) 
    { 
        if(callback != null)
            callback.onBegin(p);
    }

    /*------------------------------------------------------------------*/
    /**  Function is called when JOGL tesselator returns point for 
    *   polygon being tesselated.  JOGL only returns the vertex data
    *   we passed in (the index), so we call our listener with that index.
    */
    public void vertex (Object obj) 
    { 
        // Each vertex index arrives through onBegin; the cast holds because addVertex and combine
        // only ever supply Integer data.
        if(callback != null)
            callback.onBegin (((Integer) obj).intValue ());
    }

    /*------------------------------------------------------------------*/
    // Called when the current primitive ends.
    public void end () 
    { 
        if(callback != null)
            callback.onEnd ();
    }

    /*------------------------------------------------------------------*/
    // This function is called when tesselation error occurs.
    public void error (int errnum) 
    { 
        if(callback != null)
            callback.onError (errnum, glu.gluErrorString(errnum));
    }

    /*------------------------------------------------------------------*/
    // We must return the vertex data after combining a group of points.
    // The listener supplies the vertex index for the combined point.

    public void combine (double[] coords, Object []vertexData,
                       float []weight, Object[] pOut ) 
    {
        // The x, y and z coordinates are passed to the listener; vertexData and weight are not used.
        PAN_CtlPoint v = new PAN_CtlPoint (coords[0], coords[1]);
        v.z += coords[2] - v.z;
        // Unlike the other callbacks, this one does not check for null, so a listener must be
        // registered before polygons that need combining.
        pOut[0] = new Integer (callback.combineVertex(v));
    }
}
