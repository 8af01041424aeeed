package com.melsanor.view;

/** The component showing a 3D model's view: it draws overlays over the model and reports view changes. */
public interface ViewContainer
{
    /**
     * The overlay is drawn at each paint until removeOverlay.
     */
    void addOverlay(OverlayRenderer overlay);

    void removeOverlay(OverlayRenderer overlay);

    /** Redraws the model and the overlays at the next paint. */
    void invalidateView();

    void addViewChangeListener(ViewChangeListener listener);

    void removeViewChangeListener(ViewChangeListener listener);
}
