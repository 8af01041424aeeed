package com.melsanor.jvue3d.gl;

import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLEventListener;

/**A GLEventListener that forwards calls to another PaintableGLCanvas's GLEventListener.
 */
class ForwardingGLListener implements GLEventListener
{
    /**
     * The target canvas's listener is looked up on every event, so a listener swapped on the
     * target is picked up at once.
     */
    private PaintableGLCanvas target;
    private final PaintableGLCanvas owner;
    
    /**Create the GLEventListener.
     * @param owner the GLCanvas that owns this listener
     * @param target the GLCanvas that will be forwarded the events
     */
    public ForwardingGLListener(PaintableGLCanvas owner, PaintableGLCanvas target)
    {
        this.owner = owner;
        this.target = target;
    }
    
    public void init(GLAutoDrawable glad)
    {
        // If the target has no listener at that moment, the event is dropped and nothing is
        // rendered.
        GLEventListener target = PaintableGLCanvas.getListener(this.target);
        if (target != null)
            target.init(glad);
    }

    public void display(GLAutoDrawable glad)
    {
        GLEventListener target = PaintableGLCanvas.getListener(this.target);
        if (target != null)
            target.display(glad);
    }

    public void reshape(GLAutoDrawable glad, int x, int y, int width, int height)
    {
        GLEventListener target = PaintableGLCanvas.getListener(this.target);
        if (target != null)
            target.reshape(glad, x, y, width, height);
    }

    public void displayChanged(GLAutoDrawable glad, boolean deviceChanged, boolean modeChanged)
    {
        GLEventListener target = PaintableGLCanvas.getListener(this.target);
        if (target != null)
            target.displayChanged(glad, deviceChanged, modeChanged);
    }

}
