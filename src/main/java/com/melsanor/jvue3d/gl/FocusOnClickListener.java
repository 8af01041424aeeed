package com.melsanor.jvue3d.gl;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**A listener that requests the focus on mousePressed()
 * so keyboard data input can be detected by the object selected.
 */
class FocusOnClickListener extends MouseAdapter
{
    /**
     * The panel is taken on a mouse press, so it can receive keyboard input after being clicked.
     */
    private final PaintableGLPanel panel;
    
    FocusOnClickListener(PaintableGLPanel panel)
    {
        this.panel = panel;
    }
    
    public void mousePressed(MouseEvent me)
    {
        panel.requestFocus();
    }
    
}
