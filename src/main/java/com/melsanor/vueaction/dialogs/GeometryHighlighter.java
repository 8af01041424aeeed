package com.melsanor.vueaction.dialogs;

import com.melsanor.common.EcadConfiguration;
import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.Pan2DGeometry;
import com.melsanor.graphics2d.CBasicStroke;
import com.melsanor.graphics2d.CGraphics2D;
import com.melsanor.graphics2d.Graphics2DFactory;
import com.melsanor.vuebean.VueBean;

import java.awt.Color;
import java.awt.Point;
import java.util.Vector;

/**
 * <p>
 * Class responsible for highlighting markers/geometry in details
 * panels.
 * </p>
 *
 */
public class GeometryHighlighter {
    /*
     * Arc divisions (basis for vector approximation) are 0.08726646259971647 'rad
     * (5 degree steps).
     */
    protected static final double ARC_STEP_ANGLE = 0.08726646259971647;

    /**
     * Points in world coordinates
     */
    private Vector points = new Vector();
    private PAN_CtlPoint activePoint = null;
    private Pan2DGeometry highlightedGeometry = null;
    private Pan2DGeometry selectedGeometry = null;

    private VueBean vueBean = null;
    private CBasicStroke thickStroke = Graphics2DFactory.createBasicStroke(3f);
    private CBasicStroke thinStroke = Graphics2DFactory.createBasicStroke(1f);

    /**
     * Instantiate the highlighter with a {@link VueBean} instance.
     * @param vueBean the vueBean
     */
    public GeometryHighlighter(VueBean vueBean) {
        this.vueBean = vueBean;
    }

    private VueBean getVueBean() {
        return vueBean;
    }

    /**
     * Paints a point marker (XOR mode) directly on the client area.
     *
     * @param point the point in world coordinates
     * @param filled true for a filled marker, false for an outline
     */
    public void paintPoint(PAN_CtlPoint point, boolean filled) {
        CGraphics2D graphics = Graphics2DFactory.createGraphics2D(getVueBean()
                .getClientArea().getGraphics());
        try {
            drawPointMarker(graphics, point, filled);
        } finally {
            graphics.dispose();
        }

    }

    /**
     * Draws a point marker in XOR mode with the given graphics.
     *
     * @param graphics the graphics to draw with
     * @param point the point in world coordinates
     * @param filled true for a filled marker, false for an outline
     */
    public void drawPointMarker(CGraphics2D graphics, PAN_CtlPoint point,
            boolean filled) {
        // Copied before conversion so the caller's world-coordinate point is not changed in place.
        PAN_CtlPoint pointClient = new PAN_CtlPoint(point);
        getVueBean().worldToClient(pointClient);
        Point cp = new Point((int) (pointClient.x), (int) (pointClient.y));
        graphics.setStroke(thinStroke);
        graphics.setColor(getHighlightColor());
        // XOR mode means drawing the same marker twice restores the background; every erase in
        // this class relies on repainting with the same filled flag.
        graphics.setXORMode(getVueBean().getBackground());
        if (filled) {
            // A 7x7 fill starting 3 pixels up and left is centred on the point: x from cp.x-3 to
            // cp.x+3.
            graphics.fillRect(cp.x - 3, cp.y - 3, 7.0, 7.0);
        } else {
            final int size = 8;
            int half = size / 2;
            // With size 8, half is 4: the outline spans cp-4 to cp+4, and the second rectangle,
            // inset by one pixel, gives a two-pixel border.
            graphics.drawRect(cp.x - half, cp.y - half, half * 2, half * 2);
            graphics.drawRect(cp.x - half + 1, cp.y - half + 1, half * 2 - 2,
                    half * 2 - 2);
        }
    }

    /**
     * Selects a point, either adding it to the multi-selection or making it
     * the active point.
     *
     * @param point the point
     * @param multiselect true to add to the multi-selection
     */
    public void selectPoint(PAN_CtlPoint point, boolean multiselect) {
        if (multiselect) {
            addPoint(point);
        } else {
            setActivePoint(point);
        }
    }

    /**
     * Adds a point to the multi-selection.
     *
     * @param point the point
     */
    public void addPoint(PAN_CtlPoint point) {
        // Adding a point already in the list would draw a second filled marker and erase it by
        // XOR, so duplicates are ignored.
        if (points.contains(point)) {
            // Couldn't actually multi-select this point - already there.
            return;
        }
        points.addElement(point);
        // The active point is drawn as an outline; it is XORed once as an outline to erase it,
        // then once filled, so it ends up shown only as filled.
        if ((activePoint != null) && point.equals(activePoint)) {
            // We just multi-selected the active point
            // Fill it to indicate this...
            paintPoint(point, false); // eliminate unfilled version
            paintPoint(point, true); // draw filled version
            activePoint = null;
        } else {
            // Paint this one to indicate its status
            paintPoint(point, true);
        }
        // Selecting points clears any geometry highlight or selection, so the two kinds of
        // highlight are never shown together.
        clearHighlightedGeometry(highlightedGeometry);
        clearSelectedGeometry(selectedGeometry);
    }

    /**
     * Clears all highlights and selects the given geometry.
     *
     * @param geom the geometry
     */
    public void setSelectedGeometry(Pan2DGeometry geom) {
        // Clearing first erases every existing XOR mark while the stored state still matches what
        // is on screen.
        clearAll();
        selectedGeometry = geom;
        drawGeometry(selectedGeometry);
    }

    /**
     * Clears the selected geometry if it equals the given one.
     *
     * @param geom the geometry
     */
    public void clearSelectedGeometry(Pan2DGeometry geom) {
        if ((selectedGeometry == null) || !selectedGeometry.equals(geom)) {
            return;
        }
        // Drawing again in XOR mode erases it; the field must be cleared only after this draw.
        drawGeometry(selectedGeometry);
        selectedGeometry = null;
    }

    /**
     * Makes the given point the active point.
     *
     * @param point the point
     */
    public void setActivePoint(PAN_CtlPoint point) {
        if (activePoint != null) {
            // The previous active point's outline is erased before the new one is drawn; it stays
            // in the multi-selection list if it is there.
            paintPoint(activePoint, false);
        }
        if (highlightedGeometry != null) {
            clearHighlightedGeometry(highlightedGeometry);
        }
        // No check that this point is already active or multi-selected; repeating it would XOR the
        // marker away.
        paintPoint(point, false);
        activePoint = point;
    }

    /**
     * Highlights the given geometry, unless it is already highlighted or
     * selected.
     *
     * @param geom the geometry
     */
    public void setHighlightedGeometry(Pan2DGeometry geom) {
        // Throws on a null geometry. Returning early here avoids drawing an already-visible
        // geometry a second time, which would erase it.
        if (geom.equals(highlightedGeometry)) {
            return;
        }
        if (geom.equals(selectedGeometry)) {
            return;
        }
        clearHighlightedGeometry(highlightedGeometry);
        // A highlighted geometry and an active point are not shown at the same time.
        clearActivePoint(activePoint);

        highlightedGeometry = geom;
        drawGeometry(highlightedGeometry);
    }

    /**
     * Clears the highlighted geometry if it equals the given one.
     *
     * @param geom the geometry
     */
    public void clearHighlightedGeometry(Pan2DGeometry geom) {
        if ((highlightedGeometry == null)
                || !highlightedGeometry.equals(geom)) {
            // Not my highlighted geometry
            return;
        }
        drawGeometry(highlightedGeometry);
        highlightedGeometry = null;
    }

    /**
     * Deselects a point, either from the multi-selection or as active point.
     *
     * @param point the point
     * @param filled true to remove it from the multi-selection
     */
    public void deselectPoint(PAN_CtlPoint point, boolean filled) {
        if (filled) {
            removePoint(point);
        } else {
            clearActivePoint(point);
        }
    }

    /**
     * Removes a point from the multi-selection.
     *
     * @param point the point
     */
    public void removePoint(PAN_CtlPoint point) {
        for (int i = 0; i < points.size(); i++) {
            PAN_CtlPoint testPoint = (PAN_CtlPoint) points
                    .elementAt(i);
            if (testPoint.equals(point)) {
                // Erase the filled-in point marker.
                paintPoint(testPoint, true);
                points.removeElementAt(i);
                // Only the first equal point is removed.
                return;
            }
        }
    }

    /**
     * Clears the active point if it equals the given one.
     *
     * @param point the point
     */
    public void clearActivePoint(PAN_CtlPoint point) {
        if ((activePoint == null) || !activePoint.equals(point)) {
            // Not my active point
            return;
        }
        paintPoint(activePoint, false);
        activePoint = null;
    }

    /**
     * Clears all point markers and geometry highlights.
     */
    public void clearAll() {
        // Erase the point markers
        for (int i = 0; i < points.size(); i++) {
            paintPoint((PAN_CtlPoint) points
                    .elementAt(i), true);
        }
        // Clear the collections that store things
        points.removeAllElements();
        clearActivePoint(activePoint);
        clearHighlightedGeometry(highlightedGeometry);
        clearSelectedGeometry(selectedGeometry);
    }

    /**
     * Repaints all current highlights with the given graphics.
     *
     * @param graphics the graphics to draw with
     */
    public void paintHighlights(CGraphics2D graphics) {
        // Redraws everything onto a fresh surface, such as after a repaint; unlike the erase
        // paths, this does not change the stored state.
        for (int i = 0; i < points.size(); i++) {
            drawPointMarker(graphics, (PAN_CtlPoint) points
                    .elementAt(i), true);
        }
        if (activePoint != null) {
            drawPointMarker(graphics, activePoint, false);
        }
        if (highlightedGeometry != null) {
            paintGeometry(graphics, highlightedGeometry);
        }
        if (selectedGeometry != null) {
            paintGeometry(graphics, selectedGeometry);
        }
    }

    /**
     * Gets the selection color from the configuration of the vueBean's profile.
     *
     * @return the highlight color
     */
    private Color getHighlightColor() {
        // A new configuration is built on every call, so a change to the profile shows on the next
        // draw; markers drawn earlier in another colour would not XOR away.
        EcadConfiguration config = new EcadConfiguration();
        config.setProfile(getVueBean().getProfile());
        return new Color(config.getSelectionColor());
    }

    /**
     * Draw geometry.
     *
     * @param geom the geometry to draw
     */
    public void drawGeometry(final Pan2DGeometry geom) {
        // The graphics is disposed in finally so it is released even when painting throws.
        final CGraphics2D graphics =
            Graphics2DFactory.createGraphics2D(getVueBean()
                .getClientArea().getGraphics());
        try {
            paintGeometry(graphics, geom);
        } finally {
            graphics.dispose();
        }
    }

    /**
     * Paints the geometry in an XOR mode. Calling the same method twice will
     * cause the geometry to be invisible.
     * @param geom the geometry to paint
     * @param graphics the graphics
     */
    public void paintGeometry(CGraphics2D graphics, Pan2DGeometry geom) {
        geom.accept(new GeometryXorPainter(this, graphics));
    }

    /**
     * Allows inner class to access outer class' instance data.
     *
     * @param owner the highlighter
     * @return the vueBean
     */
    static VueBean vueBeanOf(final GeometryHighlighter owner) {
        return owner.getVueBean();
    }

    /**
     * Allows inner class to access outer class' methid.
     *
     * @param owner the highlighter
     * @return the color
     */
    static Color highlightColorOf(final GeometryHighlighter owner) {
        return owner.getHighlightColor();
    }

    /**
     * Allows inner class to access outer class' instance data.
     *
     * @param owner the highlighter
     * @return the stroke
     */
    static CBasicStroke thickStrokeOf(final GeometryHighlighter owner) {
        return owner.thickStroke;
    }

}
