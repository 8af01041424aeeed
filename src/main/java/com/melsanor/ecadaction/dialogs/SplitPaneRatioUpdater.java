/*
 * Sets the split pane's resize weight and divider position from which panels are visible, using
 * the dialog's stored ratio only when both panels are shown.
 */
package com.melsanor.ecadaction.dialogs;

class SplitPaneRatioUpdater implements Runnable {
    
    private final LayerDialog dialog;
    
    SplitPaneRatioUpdater(LayerDialog dialog){
        this.dialog = dialog;
    }
    
    public void run() {
        boolean top = LayerDialog.getTopPanel(dialog).isVisible();
        boolean bottom = LayerDialog.getBottomPanel(dialog).isVisible();
        
        double ratio;
        // A lone top panel gets weight 1.0 and a lone bottom panel gets 0.0, so the visible side
        // takes all extra space; with neither panel visible, the weight is 0.5.
        if (top && bottom)
            ratio = LayerDialog.getSplitRatio(dialog);
        else if (top)
            ratio = 1.0;
        else if (bottom)
            ratio = 0.0;
        else
            ratio = 0.5;
        
        LayerDialog.getSplitPane(dialog).setResizeWeight(ratio);
        if (top && bottom)
            LayerDialog.getSplitPane(dialog).setDividerLocation(ratio);
        else
            LayerDialog.getSplitPane(dialog).resetToPreferredSizes();
    }
}
