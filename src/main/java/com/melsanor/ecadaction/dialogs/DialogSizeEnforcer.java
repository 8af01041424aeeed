/*
 * Keeps a LayerDialog at or above its minimum size: on each resize it raises width and height to
 * getMinimumSize where they fall short, resizes the dialog, and resets the split pane if there is
 * one.
 */
package com.melsanor.ecadaction.dialogs;

import java.awt.Dimension;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

class DialogSizeEnforcer implements ComponentListener {
    
    private boolean ignoreResize;
    private final LayerDialog dialog;
    
    DialogSizeEnforcer(LayerDialog dialog) {
        this.dialog = dialog;
        this.ignoreResize = true;
    }
    
    /**
     * keeps the dialog within a minimum size
     */
    public void componentResized(ComponentEvent e) {
        // When ignoreResize is false, the event comes from the setSize below, so it is skipped and
        // the flag is set back to true; this stops the correction from triggering itself again.
        if (!ignoreResize) {
            ignoreResize = true;
            return;
        }
        
        Dimension size = dialog.getSize();
        Dimension minSize = dialog.getMinimumSize();
        
        int width = size.width;
        int height = size.height;
        // Example: a size of 300x200 with a minimum of 400x150 becomes 400x200, because only a
        // dimension below its minimum changes.
        if (width < minSize.width)
            width = minSize.width;
        if (height < minSize.height)
            height = minSize.height;
        if ((width != size.width) || (height != size.height)) {
            ignoreResize = false;
            dialog.setSize(width, height);
            if (LayerDialog.getSplitPane(dialog) != null)
                LayerDialog.getSplitPane(dialog).resetToPreferredSizes();
        }
    }
    
    public void componentMoved(ComponentEvent e) {
    }
    public void componentShown(ComponentEvent e) {
    }
    public void componentHidden(ComponentEvent e) {
    }
}
